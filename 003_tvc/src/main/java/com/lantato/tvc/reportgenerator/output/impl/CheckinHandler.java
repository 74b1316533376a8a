/*
 * Output handler that checks the generated report file into a business object. During
 * initialization it chooses the target, which is the report's source object by default. When
 * checkin.create.object is true, it instead creates a new object through a number generator, built
 * from the settings for type, policy, revision and vault, and may connect that object to the
 * source. The target's identity is written into the UI message and the report settings, and any
 * lookup failure disables the handler. process depends on the target that initialization stored.
 * It streams the report into that object and can then create a CDM version object linked to it.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.SchemaConstants;
import com.lantato.tvc.core.db.VaultUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.SecurityContextUtils;
import com.lantato.tvc.core.db.aef.cdm.CDMUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.numgen.NumberGenerator;
import com.lantato.tvc.core.db.numgen.NumberGenerators;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;

public class CheckinHandler extends OutputHandlerBase {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CheckinHandler.class);

	/**
	 * Setting keys that initImpl and process read from ReportSettings.
	 */
	public static final String CHECKIN_CREATE_OBJECT = "checkin.create.object";
	public static final boolean CHECKIN_CREATE_OBJECT_DEFAULT = false;
	public static final String CHECKIN_CREATE_STRATEGY = "checkin.create.strategy";
	public static final String CHECKIN_CREATE_VERSIONOBJECT = "checkin.create.versionObject";
	public static final String AEFOBJECT_GENERATOR_NAME = "checkin.aef.objectgenerator.name";
	public static final String AEFOBJECT_GENERATOR_REV = "checkin.aef.objectgenerator.revision";
	public static final String AEFOBJECT_CREATE_ADDITIONAL = "checkin.aef.objectgenerator.create-additional";
	public static final String AEFOBJECT_CREATEASSUPERUSER = "checkin.aef.objectgenerator.createAsSuperUser";
	public static final String TVCOBJECT_GENERATOR_NAME = "checkin.tvc.objectgenerator.name";
	public static final String TVCOBJECT_CREATEASSUPERUSER = "checkin.tvc.objectgenerator.createAsSuperUser";
	public static final String CHECKIN_OBJECT_TYPE = "checkin.object.type";
	public static final String CHECKIN_OBJECT_POLICY = "checkin.object.policy";
	public static final String CHECKIN_OBJECT_VAULT = "checkin.object.vault";
	public static final String CHECKIN_OBJECT_REVISION = "checkin.object.revision";
	public static final String CHECKIN_RELATIONSHIP_NAME = "checkin.connect.relationship";
	public static final String CHECKIN_RELATIONSHIP_DIR = "checkin.connect.direction";
	public static final String CHECKIN_USE_DEFAULT_PROJECT_ORGANIZATION = "checkin.useDefaultOrganizationAndProject";

	public static final String CHECKIN_FORMAT = "checkin.format";
	public static final String CHECKIN_STORE = "checkin.store";
	public static final String CHECKIN_UNLOCK = "checkin.unlock";
	public static final String CHECKIN_APPEND = "checkin.append";

	/**
	 * Object id chosen by initImpl. If it is null or blank, process throws instead of checking
	 * anything in.
	 */
	private String targetObject;

	public CheckinHandler() {
		super("checkin", false);
	}

	@Override
	protected void initImpl(Report report) {
		try {
			this.targetObject = getOrCreateTargetObject(report);
			// A null target means either that there is no source object and nothing was created,
			// or that creation was refused. In both cases the handler switches itself off.
			if (targetObject == null) {
				logger.info("Could not get/create the target object for checkin!");
				this.setEnabled(false);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Chekin: " + targetObject);
				}

				// The result array follows the statement order, so index 0 is the type, 1 the name
				// and 2 the revision.
				String[] values = BusinessObjectUtils.select(this.targetObject, new Statement[] {Statement.TYPE, Statement.NAME, Statement.REVISION, Statement.VAULT});
				String type = AEFUtils.getLocalizedTypeName(values[0], report.getLocale());
				// Uses the raw type name when the type has no localized label.
				if (StringUtils.isOnlyWhitespaceOrEmpty(type)) {
					type = values[0];
				}

				this.setUIMessage(MessageUtils.getMessage(report.getLocale(), "tvc.reportgenerator.outputhandler.checkin.message", new Object[] {type, values[1], values[2]}));
				ReportSettings s = report.getSettings();
				s.setSetting("checkin.targetObject.type", values[0]);
				s.setSetting("checkin.targetObject.name", values[1]);
				s.setSetting("checkin.targetObject.revision", values[2]);
				s.setSetting("checkin.targetObject.id", targetObject);
			}
		} catch (TVCException tvce) {
			logger.warn("Problem to get target object for checkin", tvce);
			this.setEnabled(false);
		}
	}

	/**
	 * Returns the id of the object to check into, or null when no usable target exists. Each
	 * validation failure is logged and returns null instead of throwing.
	 */
	private String getOrCreateTargetObject(Report r) throws TVCException {
		ReportSettings s = r.getSettings();

		// default target is the source object
		String objectId = null;
		if (r.hasSourceObject()) {
			objectId = r.getSourceObject().getId();
		}

		// Creation is off when the setting is missing. In that case the source object id is
		// returned, or null when the report has no source.
		if (!StringUtils.isTrueOrYes(s.getSetting(CHECKIN_CREATE_OBJECT), false)) {
			// don't create target
			return objectId;
		}

		String strategy = s.getSetting(CHECKIN_CREATE_STRATEGY);
		// Symbolic names are translated to real schema names. A type that is blank or unknown
		// stops creation.
		String objectType = resolve(s.getSetting(CHECKIN_OBJECT_TYPE));
		if ((objectType == null) || !TypeInfo.exists(objectType)) {
			logger.warn("The type does not exist: " + objectType);
			return null;
		}

		String objectPolicy = resolve(s.getSetting(CHECKIN_OBJECT_POLICY));
		// If the policy setting is missing or unknown, the type's first create policy is used. For
		// example, a type with two create policies gets the first one, and a note is logged.
		if ((objectPolicy == null) || !PolicyInfo.exists(objectPolicy)) {
			TypeInfo typeInfo = TypeInfo.getInstance(objectType);
			List<String> names = typeInfo.getCreatePolicies();
			if (!names.isEmpty()) {
				objectPolicy = names.get(0);
				if ((objectPolicy != null) && (names.size() > 1)) {
					logger.warn(String.format("NOTE: %d policies can be used to create a '%s'. We will use '%s'. To be more specific, use the setting '%s' to specify what policy to be used.",
								names.size(), objectType, objectPolicy, CHECKIN_OBJECT_POLICY));
				}
			}

			// Reached only when the type offers no create policy or its first entry is null.
			if (objectPolicy == null) {
				logger.warn("No policy specified!");
				return null;
			}
		}

		String objectRev = s.getSetting(CHECKIN_OBJECT_REVISION);
		// The revision setting is used as given, without resolving. Without it, the revision
		// defaults to the policy's first revision in sequence, or to an empty string if the policy
		// defines none.
		if (objectRev == null) {
			PolicyInfo pi = PolicyInfo.getInstance(objectPolicy);
			objectRev = pi.getFirstRevisionInSequence();
			if (objectRev == null)
				objectRev = "";
		}

		String objectVault = resolve(s.getSetting(CHECKIN_OBJECT_VAULT));
		// A vault is accepted only if it names an existing vault. Otherwise the source object's
		// vault is used, or the vault_eServiceProduction constant when there is no source object.
		if ((objectVault == null) || !StringUtils.contains(VaultUtils.getVaultNames(), objectVault)) {
			if (objectId != null) {
				objectVault = BusinessObjectUtils.select(objectId, "vault");
			} else {
				objectVault = SchemaConstants.vault_eServiceProduction.get();
			}
			if (objectVault == null) {
				logger.warn("No vault specified!");
				return null;
			}
		}

		// connect
		String relationship = resolve(s.getSetting(CHECKIN_RELATIONSHIP_NAME));
		// An unknown relationship is dropped, so the object is still created but left unconnected.
		if ((relationship != null) && !RelationshipInfo.exists(relationship)) {
			logger.warn(String.format("The relationship '%s' does not exist!", relationship));
			relationship = null;
		}
		// The value "to" puts the source object at the to end and the new object at the from end.
		// Any other value, or none, reverses that.
		boolean to = "to".equalsIgnoreCase(s.getSetting(CHECKIN_RELATIONSHIP_DIR));

		// organization and project
		String organization = null;
		String project = null;
		// Defaults to true. If no default organization and project can be found, both stay null
		// and are passed to the generator as null.
		if (s.getSetting(CHECKIN_USE_DEFAULT_PROJECT_ORGANIZATION, true)) {
			String[] values = SecurityContextUtils.getDefaultOrganizationAndProject();
			if (values != null) {
				organization = values[0];
				project = values[1];
			}
		}

		// AEF strategy: the generator is chosen by name from the AEF generators, using the raw,
		// unresolved type setting when no generator name is configured.
		if ("AEF".equalsIgnoreCase(strategy)) {
			String generatorName = s.getSetting(AEFOBJECT_GENERATOR_NAME);
			if (StringUtils.isOnlyWhitespaceOrEmpty(generatorName)) {
				generatorName = s.getSetting(CHECKIN_OBJECT_TYPE);
				if (logger.isEnabledFor(Level.WARN)) {
					logger.warn(String.format("Setting '%s' not defined. Will use %s as default", AEFOBJECT_GENERATOR_NAME, generatorName));
				}
			}
			String generatorRev = s.getSetting(AEFOBJECT_GENERATOR_REV);
			boolean createAdditional = s.getSetting(AEFOBJECT_CREATE_ADDITIONAL, false);
			boolean createAsSuperUser = s.getSetting(AEFOBJECT_CREATEASSUPERUSER, false);

			NumberGenerators generators = NumberGenerators.getAEFNumberGenerators(generatorName);
			if (generators == null) {
				logger.warn(String.format("No number generator was found [objectType=%s]", generatorName));
				return null;
			}

			// The revision setting picks a named generator. When that setting is absent or matches
			// nothing, findMostSuitable(1) chooses one.
			NumberGenerator generator = null;
			if (generatorRev != null) {
				generator = generators.getByName(generatorRev);
			}

			if (generator == null) {
				generator = generators.findMostSuitable(1);
			}

			if (generator == null) {
				return null;
			}
			// log returns its argument, so the created object can be logged and its id read in one
			// chain.
			String newObjectId = log(generator.allocAndCreate(objectType, objectRev, objectPolicy, objectVault, null, organization, project, createAdditional, createAsSuperUser))
				.getObjectId();
			maybeConnect(objectId, newObjectId, relationship, !to);
			return newObjectId;
		} else {
			// Any other strategy: a blank strategy tries the AEF generators for the resolved type
			// first and falls back to the TVC generators. A non-blank strategy that is not AEF
			// goes straight to the TVC generators.
			NumberGenerators generators = null;
			if (StringUtils.isOnlyWhitespaceOrEmpty(strategy)) {
				generators = NumberGenerators.getAEFNumberGenerators(objectType);
			}

			if (generators == null) {
				generators = NumberGenerators.getTVCNumberGenerators(objectType);
			}

			if (generators == null) {
				logger.warn(String.format("No number generator was found [objectType=%s]", objectType));
				return null;
			}

			NumberGenerator generator = null;
			String generatorName = s.getSetting(TVCOBJECT_GENERATOR_NAME);
			if (generatorName != null) {
				generator = generators.getByName(generatorName);
			}

			if (generator == null) {
				generator = generators.findMostSuitable(1);
			}

			if (generator != null) {
				// On this path createAdditional is always false. Only the super-user flag comes
				// from settings.
				String newObjectId = log(generator.allocAndCreate(objectType, objectRev, objectPolicy, objectVault, null, organization, project, false,
							s.getSetting(TVCOBJECT_CREATEASSUPERUSER, false)))
					.getObjectId();
				maybeConnect(objectId, newObjectId, relationship, !to);
				return newObjectId;
			}
		}

		// no generator available; don't create
		return null;
	}

	/**
	 * Debug-only trace of a newly created object. It hands back the same reference so it can wrap
	 * creation calls.
	 */
	private static BusinessObjectRef log(BusinessObjectRef obj) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Created object '%s' with name '%s' and rev '%s' (id=%s)", obj.getType(), obj.getName(), obj.getRevision(), obj.getObjectId()));
		}

		return obj;
	}

	/**
	 * Blank input becomes null, so a missing setting and a blank setting are treated the same.
	 */
	private static String resolve(String s) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			return null;
		}

		return Naming.getInstance().getRealName(s, s);
	}

	/**
	 * Connects the two objects only when both ids and the relationship are non-null, and returns
	 * the new connection's name or null. from true means objectId1 is the from end.
	 */
	protected String maybeConnect(String objectId1, String objectId2, String relationship, boolean from) throws TVCException {
		if ((objectId1 != null) && (objectId2 != null) && (relationship != null)) {
			String fromId = from ? objectId1 : objectId2;
			String toId = from ? objectId2 : objectId1;
			return BusinessObjectUtils.connect(fromId, toId, relationship, null).getName();
		}

		// no connect done
		return null;
	}

	@Override
	public void process(OutputHandlerCtx ctx) throws IOException, TVCException {

		// process depends on initImpl having found a target.
		if (StringUtils.isOnlyWhitespaceOrEmpty(targetObject)) {
			throw new IOException("No target object");
		}

		ReportSettings s = ctx.getReport().getSettings();
		String fileName = ctx.getReport().getFileName();
		// Falls back to "report" as the checked-in file name.
		if (StringUtils.isOnlyWhitespaceOrEmpty(fileName)) {
			fileName = "report";
		}

		// Format and store come straight from settings. Unlock defaults to false and append
		// defaults to true.
		OutputStream out = BusinessObjectUtils.checkinOutputStream(this.targetObject, fileName, s.getSetting(CHECKIN_FORMAT), s.getSetting(CHECKIN_STORE),
				s.getSetting(CHECKIN_UNLOCK, false), s.getSetting(CHECKIN_APPEND, true));

		ctx.writeTo(out);
		out.close();

		// Defaults to true. A version object is created only for CDM-versionable types.
		if (s.getSetting(CHECKIN_CREATE_VERSIONOBJECT, true)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Will maybe create a CDM version object...");
			}

			// The result array follows the statement order, so index 0 is the type, 2 the vault
			// and 3 the owner.
			String[] data = BusinessObjectUtils.select(this.targetObject, new Statement[] {Statement.TYPE, Statement.NAME, Statement.VAULT, Statement.OWNER});

			if (CDMUtils.isCDMAvailable() && CDMUtils.isTypeVersionable(data[0])) {
				AttributeList attrs = new AttributeList();
				add(attrs, com.lantato.tvc.core.db.aef.cdm.SchemaConstants.attribute_IsVersionObject, "True");
				add(attrs, com.lantato.tvc.core.db.aef.cdm.SchemaConstants.attribute_Title, fileName);
				PolicyInfo policy = PolicyInfo.getInstance(com.lantato.tvc.core.db.aef.cdm.SchemaConstants.policy_Version.get());

				// The version object takes the target's type, vault and owner. Its name is the
				// current time in milliseconds, and its revision is the first in the Version
				// policy's sequence.
				BusinessObject version = BusinessObjectUtils.create(data[0], Long.toString(System.currentTimeMillis()), policy.getFirstRevisionInSequence(), data[2], policy.getName(),
						data[3], attrs);

				// The target is connected to the new version as the from end through both the
				// active-version and latest-version relationships.
				BusinessObjectUtils.connect(this.targetObject, BusinessObjectUtils.getObjectId(version), com.lantato.tvc.core.db.aef.cdm.SchemaConstants.relationship_ActiveVersion.get());
				BusinessObjectUtils.connect(this.targetObject, BusinessObjectUtils.getObjectId(version), com.lantato.tvc.core.db.aef.cdm.SchemaConstants.relationship_LatestVersion.get());
			}
		}
	}

	/**
	 * Wraps a symbolic attribute name and a value into an Attribute and appends it to the list.
	 */
	private static void add(AttributeList attributes, SymbolicName symbolicName, String value) throws TVCException {
		attributes.addElement(new Attribute(new AttributeType(symbolicName.get()), value));
	}

}
