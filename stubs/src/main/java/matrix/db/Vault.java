// Stand-in for the ENOVIA Java API class matrix.db.Vault (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A vault. */
public class Vault {

	private final String name;

	public Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
