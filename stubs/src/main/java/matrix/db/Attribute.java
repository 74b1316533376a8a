// Stand-in for the ENOVIA Java API class matrix.db.Attribute (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** An attribute with its value. */
public class Attribute {

	private final AttributeType type;
	private final String value;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return type.getName();
	}

	public String getValue() {
		return value;
	}
}
