// Stand-in for the ENOVIA Java API class matrix.db.Format (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A format of a business object. */
public class Format {

	private final String name;

	Format(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
