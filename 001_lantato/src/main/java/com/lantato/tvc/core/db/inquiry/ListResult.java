/*
 * Flattens parsed result lines into two parallel arrays, one of object ids and one of relationship
 * ids.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.inquiry.Format.ParsedLine;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

public class ListResult {
	
	protected String[] objectId;
	protected String[] relationshipId;
	
	public ListResult(final Enumeration<ParsedLine> lines) throws TVCException {
		Collection<String> oidList   = new ArrayList<>();
		Collection<String> relidList = new ArrayList<>();
		
		ParsedLine temp;
		while (lines.hasMoreElements()) {
			temp = lines.nextElement();
			// Invalid lines are skipped; oid and relid are added together, so both arrays always
			// have the same length and index i refers to the same line in each.
			if (temp.isValid()) {
				oidList.add(temp.getOid());
				relidList.add(temp.getRelid());
			}
		}
		
		// With no valid lines, both fields share StringUtils.EMPTY_STRING_ARRAY instead of
		// allocating new arrays.
		if (oidList.isEmpty()) {
			objectId = StringUtils.EMPTY_STRING_ARRAY;
		} else {
			objectId = oidList.toArray(new String[oidList.size()]);
		}
		
		oidList = null;
		
		if (relidList.isEmpty()) {
			relationshipId = StringUtils.EMPTY_STRING_ARRAY;
		} else {
			relationshipId = relidList.toArray(new String[relidList.size()]);
		}
		
		relidList = null;

	}
	
	public String[] getObjectId() {
		return objectId;
	}
	
	public String[] getRelationshipId() {
		return relationshipId;
	}
	
}
