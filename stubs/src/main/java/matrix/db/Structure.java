// Stand-in for the ENOVIA Java API class matrix.db.Structure (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A saved structure. */
public class Structure {

	private final String name;

	Structure(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The structures of the context user. */
	public static StructureList getStructures(Context ctx, boolean includeHidden) throws MatrixException {
		StructureList list = new StructureList();
		for (String name : Db.get().names(ctx, "structure", includeHidden)) {
			list.add(new Structure(name));
		}
		return list;
	}
}
