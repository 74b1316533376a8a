// Stand-in for the ENOVIA Java API class matrix.db.Filter (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A saved expand filter of the user. */
public class Filter {

	private final String name;
	private boolean active;

	public Filter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Reads the filter (it must exist); the second argument is not used by this database. */
	public void open(Context ctx, boolean unused) throws MatrixException {
		Db.get().admin(ctx, "filter", name);
	}

	public void close(Context ctx) throws MatrixException {
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
