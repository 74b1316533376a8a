// Stand-in for the ENOVIA Java API class matrix.db.BusinessType (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A type of business objects. */
public class BusinessType {

	private final String name;
	private boolean open;
	private byte[] icon = new byte[0];

	public BusinessType(String name, Vault vault) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void open(Context ctx) throws MatrixException {
		icon = Db.get().icon(ctx, name);
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close(Context ctx) throws MatrixException {
		open = false;
	}

	/** The type's icon, read when the type was opened (empty when none is set). */
	public byte[] getIcon() {
		return icon;
	}
}
