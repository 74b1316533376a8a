/*
 * Collects the documents connected through the relationship named in the column's RelationshipName
 * setting, and decides whether the header drop zone is offered for the current object.
 * prepareEvaluation resolves that relationship into the shared referenceDocumentRel field and
 * registers select statements. populateCell rebuilds the same statements through getStatement and
 * reads their values back, so it depends on prepareEvaluation having run first on this handler.
 * The cell's first value becomes "true" or "false". Only when it is "true" are the upload settings
 * and a list of Document records stored, and the renderer reads them from the cell.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data handler for the reference document field in the top panel. It collects
 * the connected documents and decides whether the file uploader is shown, so
 * that files can be dragged into the header part.
 * 
 */

public class TopPanelReferenceDocumentHandler implements DataHandler {

	/**
	 * Select for the title attribute of each connected document. The title is preferred over the
	 * object name when it is not blank.
	 */
	public static final SymbolicName attribute_Title = new SymbolicName("attribute_Title", "Title");

	/**
	 * Column setting holding a comma-separated list of kind-of names. Objects whose kind-of
	 * appears in it never get the uploader.
	 */
	private static final String EXCLUDE_KINDOFS = "ExcludeFileKindof";

	private static final String EXCLUDE_TYPES = "ExcludeFileTypes";

	/**
	 * Compared with the current object's kind-of; on a match the relationship switches to Active
	 * Version.
	 */
	private static final String DOCUMENTS = "DOCUMENTS";

	/**
	 * Column setting in the form "key:command,key:command", parsed by convertToMap, where the key
	 * "default" gives the fallback command.
	 */
	private static final String COMMANDS = "ReferenceDocumentCommand";

	private static final String FORMAT = "Format";

	private static final String POLICY = "Policy";

	private static final String VAULT = "Vault";

	private static final SymbolicName ACTIVE_VERSION = new SymbolicName("relationship_ActiveVersion",
			"Active Version");

	private static final String RELATIONSHIP = "RelationshipName";

	private static final String DOCUMENT = "Document";

	private static final Logger logger = Logger.getLogger(TopPanelReferenceDocumentHandler.class);

	/**
	 * Resolved relationship name, shared by every statement that getStatement builds and by the
	 * equality check in showFileUploader; it stays null until setReferenceDocumentRel runs.
	 */
	private String referenceDocumentRel;

	public void setReferenceDocumentRel(Column column) {
		referenceDocumentRel = getRealName(column.getSettings().getSetting(
				RELATIONSHIP));
	}

	public String getReferenceDocumentRel() {
		return referenceDocumentRel;
	}

	/**
	 * Holds one connected document as populateCell assembles it: id, display name (title or name),
	 * type and modified value.
	 */
	public static class Document {

		/**
		 * @return the docId
		 */
		public String getDocId() {
			return docId;
		}

		/**
		 * @param docId
		 *            the docId to set
		 */
		public void setDocId(String docId) {
			this.docId = docId;
		}

		/**
		 * @return the docName
		 */
		public String getDocName() {
			return docName;
		}

		/**
		 * @param docName
		 *            the docName to set
		 */
		public void setDocName(String docName) {
			this.docName = docName;
		}

		/**
		 * @return the docType
		 */
		public String getDocType() {
			return docType;
		}

		/**
		 * @param docType
		 *            the docType to set
		 */
		public void setDocType(String docType) {
			this.docType = docType;
		}

		/**
		 * @return the docModified
		 */
		public String getDocModified() {
			return docModified;
		}

		/**
		 * @param docModified
		 *            the docModified to set
		 */
		public void setDocModified(String docModified) {
			this.docModified = docModified;
		}

		private String docId;

		private String docName;

		private String docType;

		private String docModified;

	}

	/**
	 * The first value is the uploader flag; the relationship, command, document type, policy,
	 * format, vault and docList are set only when that flag is true, otherwise they stay null.
	 */
	public static class ReferenceDocumentCell extends StringCell {

		private String relationship;

		private String command;

		private String document;

		private String policy;

		private String format;

		private String vault;

		/**
		 * @return the relationship
		 */
		public String getRelationship() {
			return relationship;
		}

		private List<Document> docList;

		/**
		 * @return the docList
		 */
		public List<Document> getDocList() {
			return docList;
		}

		/**
		 * @param docList
		 *            the docList to set
		 */
		public void setDocList(List<Document> docList) {
			this.docList = docList;
		}

		/**
		 * @param relationship
		 *            the relationship to set
		 */
		public void setRelationship(String relationship) {
			this.relationship = relationship;
		}

		/**
		 * @return the command
		 */
		public String getCommand() {
			return command;
		}

		/**
		 * @param command
		 *            the command to set
		 */
		public void setCommand(String command) {
			this.command = command;
		}

		/**
		 * @return the document type
		 */
		public String getDocument() {
			return document;
		}

		/**
		 * @param document
		 *            the document type to set
		 */
		public void setDocument(String document) {
			this.document = document;
		}

		/**
		 * @return the policy
		 */
		public String getPolicy() {
			return policy;
		}

		/**
		 * @param policy
		 *            the policy to set
		 */
		public void setPolicy(String policy) {
			this.policy = policy;
		}

		/**
		 * @return the format
		 */
		public String getFormat() {
			return format;
		}

		/**
		 * @param format
		 *            the format to set
		 */
		public void setFormat(String format) {
			this.format = format;
		}

		/**
		 * @return the vault
		 */
		public String getVault() {
			return vault;
		}

		/**
		 * @param vault
		 *            the vault to set
		 */
		public void setVault(String vault) {
			this.vault = vault;
		}

		public ReferenceDocumentCell(Column column) {
			super(column, null);
		}
	}

	@Override
	public Cell createCell(Column column, EvaluatedData data) {
		return new ReferenceDocumentCell(column);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void populateCell(Cell baseCell, EvaluatedData data) {

		ReferenceDocumentCell cell = (ReferenceDocumentCell) baseCell;
		Column column = cell.getColumn();

		// Each call rebuilds a statement registered in prepareEvaluation, walking from the object
		// over referenceDocumentRel, so the five iterators are read in the same connection order.
		Iterator<String> docIds = getDocDetails(data, column, Statement.ID,
				false, true);
		Iterator<String> docNames = getDocDetails(data, column, Statement.NAME,
				false, true);
		Iterator<String> docTypes = getDocDetails(data, column, Statement.TYPE,
				false, true);
		Iterator<String> docModifieds = getDocDetails(data, column,
				Statement.MODIFIED, false, true);
		Iterator<String> docTitles = getDocDetails(data, column, new Statement(
				attribute_Title.get()), true, true);

		// The object's kind-of picks a command from the map and decides the Active Version case.
		String kindof = data.getObjectData().getSelectValue(
				Statement.TYPE_KINDOF);

		String docType = getRealName(getColSettingVal(cell, DOCUMENT));

		String policy = getRealName(getColSettingVal(cell, POLICY));

		String format = getRealName(getColSettingVal(cell, FORMAT));

		// Relationship name from the column setting
		String relationship = getReferenceDocumentRel();

		String commandNames = getColSettingVal(cell, COMMANDS);

		Map<String, String> commandMap = convertToMap(commandNames);

		// Fallback command; it stays null when the setting has no "default" entry and no key
		// matches the kind-of.
		String command = commandMap.get("default");

		String vault = getRealName(getColSettingVal(cell, VAULT));

		// A blank Vault setting falls back to the vault of the current transaction context; if
		// that lookup throws, the error is logged and the vault stays blank.
		try {
			if (StringUtils.isBlank(vault)) {
				String userVault = TxManager.getLocalTxContext().getContext()
						.getVault().getName();
				
				vault = userVault;
			}
		} catch (TxException e) {
			logger.error(e.getMessage(), e);
		}

		// The first key whose resolved name equals the kind-of replaces the default command; for
		// example "default:CmdA,DOCUMENTS:CmdB" with kind-of DOCUMENTS gives CmdB.
		for (Iterator<String> comIterator = commandMap.keySet().iterator(); comIterator
				.hasNext();) {

			String comKey = (String) comIterator.next();

			if (getRealName(comKey).equals(kindof)) {

				command = getRealName(commandMap.get(comKey));

				break;
			}

		}

		// Because showFileUploader requires the relationship to equal referenceDocumentRel, a
		// DOCUMENTS object shows the uploader only when the configured relationship resolves to
		// Active Version.
		if (DOCUMENTS.equals(kindof)) {
			relationship = ACTIVE_VERSION.get();
		}

		boolean hasFileUploader = this.showFileUploader(cell, data,
				relationship);

		// The renderer checks this first value before reading any other field of the cell.
		cell.addValue(Boolean.toString(hasFileUploader));

		if (hasFileUploader) {

			cell.setRelationship(relationship);
			cell.setCommand(command);
			cell.setDocument(docType);
			cell.setPolicy(policy);
			cell.setFormat(format);
			cell.setVault(vault);

			List<Document> docList = new ArrayList<Document>();

			// The loop stops when the shortest of the id, name, type and modified lists runs out.
			// The title iterator is advanced only while it still has values.
			while (docIds.hasNext() && docNames.hasNext()
					&& docTypes.hasNext() && docModifieds.hasNext()) {
				Document doc = new Document();

				doc.setDocId((String) docIds.next());

				// Titles are consumed only while present, so a shorter title list leaves later
				// documents with no title.
				String name = docTitles.hasNext() ? docTitles.next() : null;

				// Always advance the names so they stay aligned with the other values
				String docName = docNames.next();

				// A blank or missing title falls back to the object name; for example title "" and
				// name "A-001" give "A-001".
				if (StringUtils.isBlank(name)) {
					name = docName;
				}

				doc.setDocName(name);

				doc.setDocType(docTypes.next());
				doc.setDocModified(docModifieds.next());

				docList.add(doc);
			}

			cell.setDocList(docList);

		}

	}

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {

		// Must run before the statements below are built, because getStatement reads the
		// relationship field it sets.
		setReferenceDocumentRel(column);

		input.addSelectBus(getStatement(column, Statement.ID, false, true));

		input.addSelectBus(getStatement(column, Statement.NAME, false, true));

		input.addSelectBus(getStatement(column, Statement.TYPE, false, true));

		input.addSelectBus(getStatement(column, Statement.MODIFIED, false, true));

		input.addSelectBus(getStatement(column, new Statement(attribute_Title
				.get()), true, true));

		input.addSelectBus(Statement.TYPE_KINDOF);

		input.addSelectBus(getStatement(column, Statement.TYPE, false, false));

	}

	/**
	 * Splits the setting on "," into pairs and each pair on ":" into key and command; a repeated
	 * key keeps the last command.
	 */
	private Map<String, String> convertToMap(String typeToCommandSettingVal) {

		Map<String, String> typeToCommandMap = new HashMap<String, String>();

		String[] typeToCommandPairs = StringUtils.split(
				typeToCommandSettingVal, ",");

		for (String typeToCommandPair : typeToCommandPairs) {
			String[] typeToCommand = StringUtils.split(typeToCommandPair, ":");
			typeToCommandMap.put(typeToCommand[0], typeToCommand[1]);
		}

		return typeToCommandMap;
	}

	/**
	 * This method checks whether the document drag tab to be shown for the
	 * given object.
	 * 
	 * @param cell
	 * @param data
	 * @param relationship
	 *            - to which the objects are added
	 * @return
	 */
	private boolean showFileUploader(Cell cell, EvaluatedData data,
			String relationship) {
		// Exclusions are checked against both the raw and the symbolic names of the type and the
		// kind-of, so the settings may list either form.
		String typeKindOf = data.getObjectData().getSelectValue(
				Statement.TYPE_KINDOF);

		String symKindOf = AEFUtils.getSymbolicNameForAdmin(
				Statement.TYPE.getStatement(), typeKindOf);
		String symType = AEFUtils.getSymbolicNameForAdmin(
				Statement.TYPE.getStatement(), data.getObjectType());
		String types = getColSettingVal(cell, EXCLUDE_TYPES);
		String kindofs = getColSettingVal(cell, EXCLUDE_KINDOFS);

		List<String> excludeKindOfs = StringUtils.splitToList(kindofs, ",");
		List<String> excludeTypes = StringUtils.splitToList(types, ",");

		try {

			// Checking access
			boolean fromConnectAccess = AccessUtils.hasAccess(
					data.getObjectId(), "fromconnect"); 
			// The uploader needs both from-connect and check-in access on the current object.
			boolean checkInAccess = AccessUtils.hasAccess(data.getObjectId(),
					"checkin"); 

			// Exclusion lists win before any access or relationship check matters.
			if (excludeKindOfs.contains(typeKindOf)
					|| excludeKindOfs.contains(symKindOf)
					|| excludeTypes.contains(symType)
					|| excludeTypes.contains(data.getObjectType())) {
				return false;
			}

			// Any one of a missing access right, a changed relationship or a type not allowed on
			// the relationship's from side hides the uploader; a TVCException while checking also
			// hides it.
			if (!(fromConnectAccess && checkInAccess)
					|| !relationship.equals(getReferenceDocumentRel())
					|| !canAttachDocument(data, relationship)) {
				return false;
			}

		} catch (TVCException e) {
			logger.error(e.getMessage(), e);
			return false;
		}

		return true;

	}

	/**
	 * Checks whether the current object is allowed to connect with associated
	 * type as per relationship.
	 * 
	 * @param data
	 * @return
	 */
	private boolean canAttachDocument(EvaluatedData data, String relationship) {

		// Returns true when the object's type or its kind-of is among the relationship's
		// from-types; a lookup failure is logged and counts as false.
		try {
			String typeKindOf = data.getObjectData().getSelectValue(
					Statement.TYPE_KINDOF);

			List<String> fromTypes = RelationshipInfo.getInstance(relationship)
					.getFromTypeNames();

			if (fromTypes.contains(data.getObjectType())
					|| fromTypes.contains(typeKindOf)) {
				return true;
			}
		} catch (TVCException e) {
			logger.error(e.getMessage(), e);
		}

		return false;
	}

	private String getColSettingVal(Cell cell, String settingKey) {
		return cell.getColumn().getSettings().getSetting(settingKey);
	}

	private Statement getStatement(Column col, Statement select,
			boolean isAttribute, boolean isFrom) {

		// For isFrom the path starts from the object over the relationship to the far end,
		// otherwise it goes the opposite way. Attribute selects wrap the statement text as an
		// attribute name, and other selects are appended as they are.
		StatementBuilder sb = new StatementBuilder();

		if (isFrom) {
			sb.from(getReferenceDocumentRel()).to();
		} else {
			sb.to(getReferenceDocumentRel()).from();
		}

		if (isAttribute) {
			return sb.attribute(select.getStatement()).toStatement();
		} else {
			return sb.append(select).toStatement();
		}

	}

	private String getRealName(String symbolicName) {
		// Passes the same text as both arguments of SymbolicName, so settings may hold either a
		// symbolic or a plain name.
		return new SymbolicName(symbolicName, symbolicName).get();
	}

	private Iterator<String> getDocDetails(EvaluatedData data, Column col,
			Statement select, boolean isAttribute, boolean isFrom) {
		Statement selectStatement = getStatement(col, select, isAttribute,
				isFrom);
		// Returns every value of the select, one per connected object.
		return data.getObjectData().getSelectValues(selectStatement);
	}

}
