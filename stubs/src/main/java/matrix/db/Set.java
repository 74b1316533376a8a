// Stand-in for the ENOVIA Java API class matrix.db.Set (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A saved set of business objects. */
public class Set {

	private final String name;

	Set(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The sets of the context user. */
	public static SetList getSets(Context ctx, boolean includeHidden) throws MatrixException {
		SetList list = new SetList();
		for (String name : Db.get().names(ctx, "set", includeHidden)) {
			list.add(new Set(name));
		}
		return list;
	}
}
