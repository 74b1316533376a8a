// Stand-in for the ENOVIA Java API class matrix.db.Expansion (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** The result of an expansion without selects. */
public class Expansion {

	private final ExpandRelationshipList relationships = new ExpandRelationshipList();

	Expansion(RelationshipWithSelectList rels) {
		for (RelationshipWithSelect rel : rels) {
			relationships.add(new ExpandRelationship(rel));
		}
	}

	public ExpandRelationshipList getRelationships() {
		return relationships;
	}
}
