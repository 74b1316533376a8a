// Stand-in for the ENOVIA Java API class matrix.db.ExpansionWithSelect (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** The result of an expansion with selects: the root object and the relationships reached, depth first. */
public class ExpansionWithSelect {

	private final BusinessObjectWithSelect root;
	private final RelationshipWithSelectList relationships;

	ExpansionWithSelect(BusinessObjectWithSelect root, RelationshipWithSelectList relationships) {
		this.root = root;
		this.relationships = relationships;
	}

	public BusinessObjectWithSelect getRootWithSelect() {
		return root;
	}

	public RelationshipWithSelectList getRelationships() {
		return relationships;
	}
}
