package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Parse the “emxTableRowId” parameter.
 * <p>
 * Currently the format of each value is:<br/>
 * “Relationship ID” + “|” + “Object ID” + “|” + “Parent Object ID”
 * <p>
 * A value without any “|” is interpreted as an object ID only.
 * <p>
 * Example:<br/>
 * 12345678.133880000.24446|12345678.133880000.13686|
 * <p>
 * A row may contain any combination of relationship, object, and parent object IDs.
 * An ID that does not start with a digit is treated as missing.
 * 
 */
public class TableRowIdParam {
	
	private String[] objectIdArray;
	private String[] relationshipIdArray;
	private String[] parentObjectIdArray;
	
	/**
	 * Pass the WebPage request to parse the parameter "emxTableRowId" and set
	 * all getters to return arrays with per-row ID's.
	 * 
	 * @param request the webpage request
	 */
	public TableRowIdParam(final HttpServletRequest request) {
		this(RequestUtils.getParameterValues(request, "emxTableRowId"));
	}
	
	/**
	 * Pass the raw MX parameter value if you have it.
	 * If it's missing, just pass null.
	 * 
	 * @param paramValues the raw MX param value, using "|" as delimiter
	 */
	public TableRowIdParam(final String[] paramValues) {
		parse(paramValues);
	}
	
	/**
	 * Create a new TableRowIdParam object with the passed value arrays.<br/>
	 * No parent object ids are set.
	 * 
	 * @param relId - the array with relationship ids
	 * @param objId - the array with object ids
	 */
	public TableRowIdParam(String[] relId, String[] objId) {
		this(relId, objId, null);
	}
	
	/**
	 * Create a new TableRowIdParam object with the passed value arrays.<br/>
	 * 
	 * @param relId - the array with relationship ids
	 * @param objId - the array with object ids
	 * @param parentObjId - the array with parent object ids
	 */
	public TableRowIdParam(String[] relId, String[] objId, String[] parentObjId) {
		// Both null gives an empty param. With only relId null, objId is kept and the other two
		// arrays stay null.
		if (relId == null) {
			if (objId == null) {
				relId = StringUtils.EMPTY_STRING_ARRAY;
				objId = StringUtils.EMPTY_STRING_ARRAY;
				parentObjId = StringUtils.EMPTY_STRING_ARRAY;
			}
		} else {
			if (objId != null) {
				// Lengths are checked only when both arrays are given; parent ids are checked only
				// against objId.
				if (relId.length != objId.length) {
					throw new IllegalArgumentException();
				}
				if (parentObjId != null) {
					if (parentObjId.length != objId.length) {
						throw new IllegalArgumentException();
					}
				}
			}
		}
		this.objectIdArray = objId;
		this.relationshipIdArray = relId;
		this.parentObjectIdArray = parentObjId;
	}
	
	/**
	 * @return the number of rows in the parsed MX parameter
	 */
	public int getRowCount() {
		// One of the two arrays may be null when the three-array constructor is used, so the row
		// count falls back to the other one.
		return (objectIdArray == null ? relationshipIdArray.length : objectIdArray.length);
	}
	
	/**
	 * @return a <strong>live</strong> array containing the object id's or an
	 *         array of nulls if no such values exist.
	 */
	public String[] getObjectId() {
		if (objectIdArray == null) {
			// This creates and stores an all-null array, so later calls, including getObjectIdAt,
			// see this same array.
			objectIdArray = new String[relationshipIdArray.length];
		}
		return objectIdArray;
	}
	
	/**
	 * Convenience method to return MX param object id at specific row index.
	 * 
	 * @param row the 0-based row index.
	 * @return the object id or null
	 */
	public String getObjectIdAt(int row) {
		return (objectIdArray == null ? null : objectIdArray[row]);
	}
	
	/**
	 * @return a <strong>live</strong> array containing the relationship id's or
	 *         an array of nulls if no such values exist.
	 */
	public String[] getRelationshipId() {
		if (relationshipIdArray == null) {
			relationshipIdArray = new String[objectIdArray.length];
		}
		return relationshipIdArray;
	}
	
	/**
	 * Convenience method to return MX param relationship id at specific row index.
	 * 
	 * @param row the 0-based row index.
	 * @return the relationship id or null
	 */
	public String getRelationshipIdAt(int row) {
		return (relationshipIdArray == null ? null : relationshipIdArray[row]);
	}
	
	/**
	 * @return a <strong>live</strong> array containing the parent object id's or
	 *         an array of nulls if no such values exist.
	 */
	public String[] getParentObjectId() {
		if (parentObjectIdArray == null) {
			parentObjectIdArray = new String[getRowCount()];
		}
		return parentObjectIdArray;
	}
	
	/**
	 * Convenience method to return MX param parent object id at specific row index.
	 * 
	 * @param row the 0-based row index.
	 * @return the parent object id or null
	 */
	public String getParentObjectIdAt(int row) {
		return (parentObjectIdArray == null ? null : parentObjectIdArray[row]);
	}
	
	protected void parse(String[] paramValues) {
		if (paramValues != null) {
			// Null entries are counted out first so that the output arrays hold only real rows, in
			// their original order.
			int count = 0;
			for (String paramValue : paramValues) {
				if (paramValue != null)
				{
					count++;
				}
			}
			String[] oids = new String[count];
			String[] rids = new String[count];
			String[] poids = new String[count];
			int pos = 0;
			for (int i = 0; i < paramValues.length; i++) {
				if (paramValues[i] != null) {
					String parentObjectId = null;
					String relationshipId = null;
					String objectId = null;
					int j = paramValues[i].indexOf('|');
					if (j != -1) {
						// The post-increment moves j past the first '|'. Example: "12|34|56" gives
						// rel "12", object "34", parent "56".
						relationshipId = ss(paramValues[i], 0, j++);
						int len = paramValues[i].length();
						if (j < len) {
							int k = paramValues[i].indexOf('|', j);
							// With no second '|', the rest of the string is the object id. A
							// trailing '|' gives k == len and no parent id.
							objectId = ss(paramValues[i], j, k == -1 ? len : k);
							if (k != -1) {
								int l = paramValues[i].indexOf('|', ++k);
								// Text after a third '|', such as the levels written by format, is
								// ignored.
								parentObjectId = ss(paramValues[i], k, l == -1 ? len : l);
							}
						}
					} else {
						// A value without '|' is kept verbatim, even when it does not start with a
						// digit.
						objectId = paramValues[i];
					}
					oids[pos] = objectId;
					rids[pos] = relationshipId;
					poids[pos++] = parentObjectId;
				}
			}
			objectIdArray = oids;
			relationshipIdArray = rids;
			parentObjectIdArray = poids;
		} else {
			objectIdArray = StringUtils.EMPTY_STRING_ARRAY;
			relationshipIdArray = StringUtils.EMPTY_STRING_ARRAY;
			parentObjectIdArray = StringUtils.EMPTY_STRING_ARRAY;
		}
	}
	
	/**
	 * Returns the substring between start and end, or null if it is empty or
	 * does not start with a digit.
	 */
	private static String ss(String s, int start, int end) {
		// An empty segment such as the one in "|34" yields null rather than an empty string.
		if (end <= start) {
			return null;
		}
		char ch = s.charAt(start);
		if (ch >= '0' && ch <= '9') {
			return s.substring(start, end);
		}
		return null;
	}
	
	/**
	 * Returns whether the specified object is a TableRowIdParam with the same number of rows and the same ID arrays.
	 * 
	 * @return true if the row counts are equal and the ID arrays contain equal elements in the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TableRowIdParam)) {
			return false;
		}
		TableRowIdParam other = (TableRowIdParam) obj;
		
		if (getRowCount() != other.getRowCount()) {
			return false;
		}
		
		// The getters fill null arrays with null entries, so a missing array equals an all-null
		// one of the same length.
		if (!Arrays.equals(getObjectId(), other.getObjectId())) {
			return false;
		}
		if (!Arrays.equals(getRelationshipId(), other.getRelationshipId())) {
			return false;
		}
		if (!Arrays.equals(getParentObjectId(), other.getParentObjectId())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @return the number of rows as the hash code
	 */
	@Override
	public int hashCode() {
		// Only the row count is hashed, which stays consistent with equals because equals requires
		// equal row counts.
		return getRowCount();
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}
	
	protected String paramString() {
		return "rowCount=" + getRowCount();
	}
	
	/**
	 * @param relationshipId
	 * @param objectId
	 * @return MX param String using "|" delimiter
	 */
	public static String format(String relationshipId, String objectId) {
		// Without an objectId this yields "rel|", and with two nulls it yields the empty string.
		String s = "";
		if (relationshipId != null) {
			s = relationshipId + "|";
		}
		if (objectId != null) {
			s += objectId;
		}
		return s;
	}
	
	/**
	 * @param relationshipId
	 * @param objectId
	 * @param parentObjectId
	 * @return MX param String using "|" delimiter
	 */
	public static String format(String relationshipId, String objectId, String parentObjectId) {
		return format(relationshipId, objectId, parentObjectId, null);
	}
	
	/**
	 * @param relationshipId
	 * @param objectId
	 * @param parentObjectId
	 * @param levels
	 * @return MX param String using "|" delimiter (5, 0, 10, etc == |5,0,10)
	 */
	public static String format(String relationshipId, String objectId, String parentObjectId, int ... levels) {
		// Null ids become empty segments, for example (null, "1", null) gives "|1|". Parse reads
		// such empty segments as missing.
		final StringBuilder s = new StringBuilder(100)
			.append((relationshipId == null ? "" : relationshipId))
			.append('|')
			.append((objectId == null ? "" : objectId))
			.append('|')
			.append((parentObjectId == null ? "" : parentObjectId));
		// The one-string overload passes a null array here, so no levels segment is appended.
		if ((levels != null) && (levels.length > 0)) {
			s.append('|');
			for (int i = 0; i < levels.length; i++) {
				if (i > 0) {
					s.append(',');
				}
				s.append(levels[i]);
			}
		}
		return s.toString();
	}
	
}
