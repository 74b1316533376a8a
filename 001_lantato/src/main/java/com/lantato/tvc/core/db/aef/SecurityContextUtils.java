package com.lantato.tvc.core.db.aef;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.MQLCommand;
import com.lantato.tvc.core.util.StringUtils;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * Resolves a user's default security context and the organization and project linked to it.
 */
public class SecurityContextUtils {
	private static final String PIPE = "|";

	private static final MQLCommand DEFAULT_SECURITY_CONTEXT;

	private static final ParsedStatement SECURITY_CONTEXT_PROJECT = new ParsedStatement("$<from[relationship_SecurityContextProject].to.name>");
	private static final ParsedStatement SECURITY_CONTEXT_ORGANIZATION = new ParsedStatement("$<from" 
					+ "[relationship_SecurityContextOrganization].to.name>");

	private static final String VPLM_CONTEXT_SELECT = "property[preference_VPLMIntegVPLMContext].value";
	private static final String ASSIGNMENT_SELECT = "assignment";

	static {
		// The arguments are the person, the two selects and the dump separator. The output is the
		// VPLM context preference followed by each assignment, separated by "|".
		DEFAULT_SECURITY_CONTEXT = new MQLCommand("print person ? select ? ? dump ?");
	}

	/**
	 * Returns default Security Context for the current user.
	 * 
	 * @return SecurityContext.
	 * @throws TVCException
	 */
	public static String getDefaultSecurityContext() throws TVCException {
		return getDefaultSecurityContext(TxManager.getCurrentUser());
	}

	/**
	 * Returns default Security Context for a user.
	 * 
	 * @param userName The user name.
	 * @return SecurityContext.
	 * @throws TVCException
	 */
	public static String getDefaultSecurityContext(String userName) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(userName)) {
			throw new IllegalArgumentException("userName is null/empty");
		}
		String[] values = StringUtils.split(DEFAULT_SECURITY_CONTEXT.execute(userName, VPLM_CONTEXT_SELECT, ASSIGNMENT_SELECT,
				PIPE), PIPE);
		
		// The first value is the preferred context and the rest are assignments. The preference is
		// returned only if it appears among the assignments, compared with the "ctx::" prefix.
		if (values.length > 1) {
			String ctx = values[0];
			String searchFor;
			if (!StringUtils.startsWith(ctx, "ctx::")) {
				searchFor = "ctx::" + ctx;
			} else {
				searchFor = ctx;
				ctx = ctx.substring("ctx::".length());
			}
			for (int j = 1; j < values.length; j++) {
				String value = values[j].trim();
				if (value.equals(searchFor)) {
					return ctx;
				}
			}
		}
		// Null when there is no preference, no assignments, or the preference is not assigned.
		return null;
	}

	/**
	 * Gets the organization and project for the default security context of the current user.
	 * 
	 * @see #getDefaultSecurityContext()
	 * @see #getOrganizationAndProject(String)
	 */
	public static String[] getDefaultOrganizationAndProject() throws TVCException {
		return getOrganizationAndProject(getDefaultSecurityContext(TxManager.getCurrentUser()));
	}

	/**
	 * Gets the organization and project for the default security context of a user.
	 * 
	 * @param userName Name of user.
	 * @see #getDefaultSecurityContext
	 * @see #getOrganizationAndProject
	 */
	public static String[] getDefaultOrganizationAndProject(String userName) throws TVCException {
		return getOrganizationAndProject(getDefaultSecurityContext(userName));
	}

	/**
	 * Gets the organization and project for a SecurityContext.
	 * 
	 * @param securityContext The security context.
	 * @return String[] where index 0 is the organization name and index 1 the project name.
	 */
	public static String[] getOrganizationAndProject(String securityContext) throws TVCException {
		String[] orgAndProject = null;

		// A null context gives null rather than an empty array.
		if (securityContext != null) {
			Query q = Query.newInstance();
			q.setExpandType(true);
			q.setTypePattern(Naming.resolve("type_SecurityContext", "Security Context"));
			q.setNamePattern(securityContext);
			// Only the first matching object is used, since names should identify a single
			// context.
			q.setQueryLimit(1);
			BusinessObjectWithSelectList bowsl = q.select(new Statement[] { SECURITY_CONTEXT_ORGANIZATION.get(),
					SECURITY_CONTEXT_PROJECT.get() });
			if (!bowsl.isEmpty()) {
				BusinessObjectWithSelect bows = bowsl.getElement(0);
				// Each entry is trimmed to null, so a missing organization or project shows up as
				// null in its slot.
				orgAndProject= new String[] { 
						StringUtils.trimToNull(bows.getSelectData(SECURITY_CONTEXT_ORGANIZATION.get()
								.getStatement())),
						StringUtils.trimToNull(bows.getSelectData(SECURITY_CONTEXT_PROJECT.get().getStatement()))
									
				};
			}
		}

		return orgAndProject;
	}
}
