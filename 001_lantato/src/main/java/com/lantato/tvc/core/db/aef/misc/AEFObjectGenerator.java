package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.MQLCommand;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * Contains helper methods for automatically generating object names.
 * 
 * @deprecated This class should no longer be used.
 */
@Deprecated
public class AEFObjectGenerator {
	private static final Logger logger = Logger.getLogger(AEFObjectGenerator.class);
	public static final String AEF_OBJECT_GENERATOR_PROGRAM = "eServicecommonObjectGenerator.tcl";

	private AEFObjectGenerator() {
		return;
	}

	/**
	 * Calls the {@code eServiceNumberGenerator} MQL program in order to generate a new object name. This
	 * method is a simple wrapper for {@link #generate(String, String, String, String, String, String, boolean)} with
	 * the last four parameters set to {@code null} and the boolean parameter set to {@code false}.
	 * 
	 * @param objectGeneratorName
	 *            the name of the generator to use
	 * @param objectGeneratorRev
	 *            the revision (number) of the generator to use
	 * @return the auto-generated name
	 * @throws TVCException
	 *             if the name could not be generated
	 */
	public static String generate(String objectGeneratorName, String objectGeneratorRev) throws TVCException {
		return generate(objectGeneratorName, objectGeneratorRev, null, null, null, null, false);
	}

	/**
	 * Calls the {@code eServiceNumberGenerator} MQL program in order to generate a new object name.
	 * 
	 * @param objectGeneratorName
	 *            the name of the generator to use
	 * @param objectGeneratorRev
	 *            the revision (number) of the generator to use
	 * @param objectType
	 *            the type of the object to generate a name for
	 * @param objectRev
	 *            the revision of the object to generate a name for
	 * @param objectPolicy
	 *            the policy of the object to generate a name for
	 * @param objectVault
	 *            the vault of the object to generate a name for
	 * @param createAdditional
	 *            {@code true} if an additional name were to be created; {@code false} otherwise
	 * @return the auto-generated name
	 * @throws TVCException
	 *             if the name could not be generated
	 */
	public static String generate(String objectGeneratorName, String objectGeneratorRev, String objectType,
			String objectRev, String objectPolicy, String objectVault, boolean createAdditional) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to generate object [objectGeneratorName=" + objectGeneratorName
					+ ", objectGeneratorRev=" + objectGeneratorRev + ", objectType=" + objectType + ", objectRev="
					+ objectRev + ", objectPolicy=" + objectPolicy + ", objectVault=" + objectVault
					+ ", createAdditional=" + createAdditional + "]");
		}

		// The Tcl script loads the generator program's code into the interpreter and then calls
		// the procedure it defines, so the eval of the dumped code must come before the
		// eServiceNumberGenerator call.
		StringBuilder code = new StringBuilder();
		code.append("tcl;");
		code.append("\neval {");
		code.append("\nmql set env USER");
		// The script switches the MQL USER environment to the current transaction user, so the
		// generator sees the caller rather than the privileged context used to run it.
		addArg(code, TxManager.getLocalTxContext().getUser());
		code.append("\neval [mql pri program");
		addArg(code, AEF_OBJECT_GENERATOR_PROGRAM);
		code.append(" select code dump]");
		// Arguments are positional: generator name, generator revision, policy, the
		// Additional/Null flag, vault, revision, type. Reordering these calls changes what the
		// program receives.
		code.append("\nset sNewInfo [eServiceNumberGenerator");
		addArg(code, objectGeneratorName);
		addArg(code, objectGeneratorRev);
		addArg(code, objectPolicy, "policy"); // so the passed in value can be a symbolic name
		addArg(code, createAdditional ? "Additional" : "Null");
		addArg(code, objectVault, "vault"); // so the passed in value can be a symbolic name
		addArg(code, objectRev);
		addArg(code, objectType, "type"); // so the passed in value can be a symbolic name
		code.append("]");
		// An empty first element of the program's result means no name was produced; the script
		// then returns an empty string, which the Java side treats as failure.
		code.append("\nset sNewInfoErrorFlag [lindex $sNewInfo 0]");
		code.append("\nif {[string compare $sNewInfoErrorFlag \"\"] == 0 } {");
		code.append("\n    return \"\"");
		code.append("\n} else {");
		code.append("\n    return [string trim [lindex [lindex $sNewInfo 0] 0]]");
		code.append("\n}");
		code.append("\nexit");
		code.append("\n}");

		String result = MQLUtils.doPrivilegedMQL(code.toString());
		// Both an empty and an all-blank result count as failure, and the generated script is
		// logged to help trace it.
		if (StringUtils.isOnlyWhitespaceOrEmpty(result)) {
			logger.error("Failed to generate the name using following MQL code:\n" + code);
			throw new TVCException("Unable to generate new object [generatorName=" + objectGeneratorName
					+ ", generatorRevision=" + objectGeneratorRev + "]");
		}

		return result;
	}

	/**
	 * Used for plain values where no symbolic-name lookup happens, so the checked exception is not
	 * expected and is swallowed here.
	 */
	private static void addArg(StringBuilder into, String value) {
		try {
			addArg(into, value, null);
		} catch (TVCException ignore) {
			return; // Can only happen when type != null
		}
	}

	/**
	 * Always appends one quoted argument with a leading space; a null or blank value becomes an
	 * empty pair of quotes, so positions stay aligned. When type is given and the value lacks the
	 * type_ prefix, the value is mapped to its symbolic name if one exists, otherwise kept as
	 * passed.
	 */
	private static void addArg(StringBuilder into, String value, String type) throws TVCException {
		into.append(" \"");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			if (type != null && !value.startsWith(type + "_")) {
				final Naming n = Naming.getInstance();
				final String s = n.getSymbolicName(type, value);
				if (s != null) {
					value = s;
				}
			}
			into.append(MQLUtils.escapeString(value));
		}
		into.append("\"");
	}

	/**
	 * The two placeholders take the generator name and revision; the remaining arguments are
	 * fixed.
	 */
	private static MQLCommand GET_NAME = new MQLCommand(
			"execute program eServicecommonNumberGenerator.tcl ? ? '' '' '' '' '' 'Yes'");

	/**
	 * Automatically Generate a new name using the provided
	 * project/object Generator and object Generator revision.
	 * @param objectGeneratorName
	 *            The Generator's name used for automatically generating a new Name
	 * @param objectGeneratorRev
	 *            The Generator's Revision used for automatically generating Name
	 * @return Returns the auto-generated Name
	 * @throws TVCException
	 *             thrown when problems occur creating the Name
	 */
	public static String getAutoGeneratedName(String objectGeneratorName, String objectGeneratorRev)
			throws TVCException {
		final String out = GET_NAME.execute(objectGeneratorName, objectGeneratorRev);
		if (out.length() == 0) {
			throw new TVCException("No results returned");
		}

		// Output is expected as fields separated by |, for example "0|ABC-0001" gives "ABC-0001".
		// A first field of "1" or fewer than two fields is treated as an error.
		final String[] sections = StringUtils.split(out, "|");
		if (sections.length >= 2 && !"1".equals(sections[0])) {
			if (logger.isDebugEnabled()) {
				logger.debug("Generated name: " + sections[1]);
			}
			return sections[1];
		} else {
			throw new TVCException("Error creating object name from: " + objectGeneratorName);
		}
	}

}
