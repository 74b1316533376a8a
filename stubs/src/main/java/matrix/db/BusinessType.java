// Stand-in for the ENOVIA Java API class matrix.db.BusinessType (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A type of business objects. */
public class BusinessType {

	private final String name;
	private boolean open;

	public BusinessType(String name, Vault vault) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void open(Context ctx) throws MatrixException {
		Db.get().admin(ctx, "type", name);
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close(Context ctx) throws MatrixException {
		open = false;
	}

	/** The type's icon; this database keeps no icons. */
	public byte[] getIcon() {
		return new byte[0];
	}
}
