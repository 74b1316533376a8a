// Stand-in for the ENOVIA Java API class matrix.db.RelationshipWithSelect (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.StringList;

/**
 * A relationship with the values of the selects asked for; from an expansion also its level, the
 * direction it was followed in and the object reached (with the object selects).
 */
public class RelationshipWithSelect extends Relationship {

	private final SelectData data;
	final short level;
	final boolean isFrom;
	final BusinessObjectWithSelect target;

	RelationshipWithSelect(String id, SelectData data, short level, boolean isFrom, BusinessObjectWithSelect target) {
		super(id);
		this.data = data;
		this.level = level;
		this.isFrom = isFrom;
		this.target = target;
	}

	public short getLevel() {
		return level;
	}

	/** The object reached through this relationship in an expansion. */
	public BusinessObjectWithSelect getTarget() {
		return target;
	}

	public String getSelectData(String select) {
		return data.first(select);
	}

	public StringList getSelectDataList(String select) {
		return data.list(select);
	}

	public short getSelectDataType(String select) {
		return data.type(select);
	}

	public StringList getSelectKeys() {
		return data.keys();
	}

	public StringList getSelectValues() {
		return data.firstValues();
	}

	public short[] getSelectTypes() {
		return data.types();
	}

	public StringList getTargetSelectDataList(String select) {
		return target.getSelectDataList(select);
	}

	public short getTargetSelectDataType(String select) {
		return target.getSelectDataType(select);
	}
}
