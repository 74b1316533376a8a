// Stand-in for the ENOVIA Java API class matrix.db.Policy (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** A policy. */
public class Policy {

	private final String name;

	public Policy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The first revision of the policy's revision sequence. */
	public String getFirstInSequence(Context ctx) throws MatrixException {
		return Db.get().firstInSequence(ctx, name);
	}
}
