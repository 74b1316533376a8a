// Stand-in for the ENOVIA Java API class matrix.db.Relationship (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** A relationship (connection), named by its id. */
public class Relationship {

	final String id;
	String type;
	BusinessObject from;
	BusinessObject to;

	public Relationship(String id) {
		this.id = id;
	}

	/** The relationship's id. */
	public String getName() {
		return id;
	}

	public String getTypeName() {
		return type;
	}

	public void setRelationshipType(RelationshipType type) {
		this.type = type.getName();
	}

	public BusinessObject getFrom() {
		return from;
	}

	public BusinessObject getTo() {
		return to;
	}

	public void setAttributes(Context ctx, AttributeList attributes) throws MatrixException {
		Db.get().run(ctx, Db.withAttributes(attributes, "modify", "connection", id));
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context ctx, String[] ids, StringList selects)
			throws MatrixException {
		RelationshipWithSelectList list = new RelationshipWithSelectList(ids.length);
		for (String id : ids) {
			list.add(Db.get().selectRel(ctx, id, selects));
		}
		return list;
	}
}
