// Stand-in for the ENOVIA Java API class matrix.db.RelationshipType (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A type of relationships. */
public class RelationshipType {

	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
