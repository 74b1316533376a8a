// Stand-in for the ENOVIA Java API class matrix.db.Page (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A page (a named piece of text held in the database). */
public class Page {

	private final String name;
	private String contents;

	public Page(String name, String description, String contents) {
		this.name = name;
		this.contents = contents;
	}

	public boolean exists(Context ctx) throws MatrixException {
		return Db.get().exists(ctx, "page", name);
	}

	public void open(Context ctx) throws MatrixException {
		contents = Db.get().admin(ctx, "page", name).get("content");
	}

	public String getContents(Context ctx) throws MatrixException {
		return contents;
	}
}
