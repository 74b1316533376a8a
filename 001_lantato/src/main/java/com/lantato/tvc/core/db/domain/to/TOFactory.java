/*
 * Builds transfer objects from database selects. The statement list from getSelectStatements is
 * sent for one or many object ids, and each returned row becomes a DomainObjectTO carrying basic
 * fields, sorted files, attributes and an access mask. Relationships are read the same way into
 * ConnectionTO. Both paths share create, which turns attribute values into a sorted AttributesTO
 * with localized names. Attribute building reads the locale from the current local transaction
 * context, so that context must be present.
 */
package com.lantato.tvc.core.db.domain.to;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.domain.Attributes;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;

public abstract class TOFactory {

	public static DomainObjectTO createObject(String objectId)
			throws TVCException {
		return createObject(BusinessObjectUtils.select(objectId, Statement
				.toStringList(getSelectStatements())));
	}

	/**
	 * Selects all ids in one call and maps results by index, so ret[i] comes from the i-th row of
	 * the returned list.
	 */
	public static DomainObjectTO[] createObjects(String[] objectId)
			throws TVCException {
		DomainObjectTO[] ret = new DomainObjectTO[objectId.length];
		BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(
				objectId, Statement.toStringList(getSelectStatements()));
		for (int i = 0; i < ret.length; i++) {
			ret[i] = createObject((BusinessObjectWithSelect) bowsl.get(i));
		}
		return ret;
	}

	public static DomainObjectTO[] createObjects(BusinessObjectWithSelectList bowsl)
			throws TVCException {
		DomainObjectTO[] ret = new DomainObjectTO[bowsl.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = createObject((BusinessObjectWithSelect) bowsl.get(i));
		}
		return ret;
	}

	/**
	 * Reads each field by a select string that getSelectStatements lists. A field added here must
	 * also be listed there so that it is selected.
	 */
	private static DomainObjectTO createObject(BusinessObjectWithSelect bows)
			throws TVCException {
		return new DomainObjectTO(
				bows.getSelectData(Statement.ID.getStatement()),
				bows.getSelectData(Statement.TYPE.getStatement()),
				bows.getSelectData(Statement.NAME.getStatement()),
				bows.getSelectData(Statement.REVISION.getStatement()),
				bows.getSelectData(Statement.VAULT.getStatement()),
				bows.getSelectData(Statement.CURRENT.getStatement()),
				bows.getSelectData(Statement.POLICY.getStatement()),
				bows.getSelectData(Statement.DESCRIPTION.getStatement()),
				bows.getSelectData(Statement.OWNER.getStatement()),
				StringUtils.isTrue(bows.getSelectData(Statement.LOCKED.getStatement())),
				bows.getSelectData(Statement.LOCKER.getStatement()), DateUtils
						.parse(bows.getSelectData(Statement.ORIGINATED
								.getStatement())), DateUtils.parse(bows
						.getSelectData(Statement.MODIFIED.getStatement())),
				createFiles(bows), createAttributes(bows), AccessMask.toMask(bows
						.getSelectData(Statement.CURRENT_ACCESS.getStatement())));
	}
	
	/**
	 * Selects only the four file statements, which is all the private createFiles below reads.
	 */
	public static FileTO[] createFiles(String objectId)
		throws TVCException {
		return createFiles(BusinessObjectUtils.select(objectId,
				Statement.toStringList(new Statement[] {
						Statement.FORMAT_FILE_FORMAT, Statement.FORMAT_FILE_NAME,
						Statement.FORMAT_FILE_SIZE, Statement.FORMAT_FILE_STORE
				})));
	}

	/**
	 * Reads four multi-value select lists in parallel, where index i of each list describes the
	 * same file. If any list is null the result is empty. Entries with a blank format are skipped,
	 * and the rest are sorted by file name, then format. For example, format values ["generic",
	 * ""] give one file.
	 */
	private static FileTO[] createFiles(BusinessObjectWithSelect bows) {
		List<FileTO> files = new ArrayList<FileTO>();
		List<String> l1 = bows.getSelectDataList(Statement
				.FORMAT_FILE_FORMAT.getStatement());
		List<String> l2 = bows.getSelectDataList(Statement
				.FORMAT_FILE_NAME.getStatement());
		List<String> l3 = bows.getSelectDataList(Statement
				.FORMAT_FILE_SIZE.getStatement());
		List<String> l4 = bows.getSelectDataList(Statement
				.FORMAT_FILE_STORE.getStatement());
		if (l1 != null && l2 != null && l3 != null && l4 != null) {
			// The format list sets the loop bound; the name, size and store lists are indexed with
			// the same i.
			for (int i = 0; i < l1.size(); i++) {
				String format = l1.get(i);
				if (StringUtils.isOnlyWhitespaceOrEmpty(format))
					continue;
				String name = l2.get(i);
				String size = l3.get(i);
				String store = l4.get(i);
				files.add(new FileTO(store, format, name, new FileSize(size)));
			}
			Collections.sort(files);
		}
		return files.toArray(new FileTO[files.size()]);
	}

	/**
	 * Serves both single and batch object selects, and each statement here is read back in
	 * createObject.
	 */
	public static Statement[] getSelectStatements() {
		return new Statement[] {
				Statement.ATTRIBUTE_VALUE,
				Statement.FORMAT_FILE_FORMAT,
				Statement.FORMAT_FILE_NAME,
				Statement.FORMAT_FILE_SIZE,
				Statement.FORMAT_FILE_STORE,
				Statement.ID,
				Statement.TYPE,
				Statement.NAME,
				Statement.REVISION,
				Statement.VAULT,
				Statement.CURRENT,
				Statement.POLICY,
				Statement.DESCRIPTION,
				Statement.ORIGINATED,
				Statement.MODIFIED,
				Statement.OWNER,
				Statement.CURRENT_ACCESS,
				Statement.LOCKED,
				Statement.LOCKER
		};
	}

	/**
	 * Like createObjects, this selects the id, type, end ids and attribute values for all
	 * relationships at once and maps row i to relIds[i].
	 */
	public static ConnectionTO[] createConnections(String[] relIds)
			throws TVCException {
		ConnectionTO[] ret = new ConnectionTO[relIds.length];
		RelationshipWithSelectList rwsl = RelationshipUtils.select(relIds,
				Statement.toStringList(new Statement[] {
						Statement.ATTRIBUTE_VALUE, Statement.ID, Statement.TYPE,
						Statement.FROM_ID, Statement.TO_ID }));
		for (int i = 0; i < ret.length; i++) {
			ret[i] = createConnection((RelationshipWithSelect) rwsl.get(i));
		}
		return ret;
	}

	public static ConnectionTO createConnection(RelationshipWithSelect rws)
			throws TVCException {
		return new ConnectionTO(rws.getSelectData(Statement.ID.getStatement()),
				rws.getSelectData(Statement.FROM_ID.getStatement()), rws
						.getSelectData(Statement.TO_ID.getStatement()), rws
						.getSelectData(Statement.TYPE.getStatement()),
				createAttributes(rws));
	}
	
	public static AttributesTO createAttributes(BusinessObjectWithSelect bows)
		throws TVCException {
		return create(new Attributes(bows));
	}
	
	public static AttributesTO createAttributes(RelationshipWithSelect rws)
		throws TVCException {
		return create(new Attributes(rws));
	}
	
	/**
	 * Attributes whose info type is 2 are read with getDateValue and formatted as an ISO 8601
	 * date-time, or as "" when no date is set; all other attributes use the plain value. The
	 * display name comes from the transaction locale and falls back to the raw name when none is
	 * found. The collected entries are sorted before return.
	 */
	public static AttributesTO create(Attributes attributes) throws TVCException {
		AttributesTO ret = new AttributesTO();
		Locale locale = TxManager.getLocalTxContext().getLocale();
		Iterator<String> itr = attributes.getNames();
		while (itr.hasNext()) {
			String name = itr.next();
			String value = null;
			AttributeInfo attributeInfo = attributes.getAttributeInfo(name);
			if (attributeInfo.getType() == 2) {
				Date date = attributes.getDateValue(name);
				if (date != null) {
					value = DateUtils.formatISO8601DateTime(date);
				} else {
					value = "";
				}
			} else {
				value = attributes.getValue(name);
			}
			String localizedName = AEFUtils.getLocalizedAttributeName(name, locale);
			if (localizedName == null) {
				localizedName = name;
			}
			ret.add(new AttributeTO(name, localizedName,
					attributeInfo.getSymbolicName(), value, attributeInfo.getType(),
					attributeInfo.getChoices(), attributeInfo.isHidden()));
		}
		ret.sort();
		return ret;
	}

}
