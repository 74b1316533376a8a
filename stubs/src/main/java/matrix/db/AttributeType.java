// Stand-in for the ENOVIA Java API class matrix.db.AttributeType (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** An attribute definition. */
public class AttributeType {

	private final String name;
	private StringList choices;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void open(Context ctx) throws MatrixException {
		choices = new StringList();
		for (String range : Db.get().admin(ctx, "attribute", name).list("range")) {
			if (range.startsWith("= ")) {
				choices.add(range.substring(2));
			}
		}
	}

	public boolean isOpen() {
		return choices != null;
	}

	public void close(Context ctx) throws MatrixException {
		choices = null;
	}

	/** The values of the attribute's "=" ranges; the type must be open. */
	public StringList getChoices() {
		return choices;
	}
}
