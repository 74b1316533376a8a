/*
 * Gives typed access to the system property set loaded under the emxSystem base name, kept as one
 * lazily built shared instance. getSystemProperties builds that instance once: it loads the base
 * file, reads emxFramework.CustomProperties.Filename and, when that names a file, loads it as a
 * second instance and merges it in before publishing. Getters map to one fixed key, or to a key
 * built from a suite or command name, and pass it to the inherited getProperty,
 * getBooleanProperty, getIntegerProperty or getArrayProperty. The Javascript bad-character array
 * methods turn delimiter-separated single characters into char arrays, all using the one delimiter
 * property.
 */
package com.lantato.tvc.core.db.aef.properties;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

/**
 * Predefined types for system properties, i.e. properties defined in emxSystem.properties and in the
 * optional custom properties file it refers to.
 */
public class SystemProperties extends PropertiesFile {

	private static final Logger logger = Logger.getLogger(SystemProperties.class);

	/**
	 * Suite name strings; passed to the suite getters they form keys such as
	 * eServiceSuiteEngineeringCentral.URL, with EngineeringCentral.URL as the fallback key.
	 */
	public static final String DEFAULT_SUITE_ENGINEERING_CENTRAL = "EngineeringCentral";
	public static final String DEFAULT_SUITE_TEAM_CENTRAL = "TeamCentral";
	public static final String DEFAULT_SUITE_SUPPLIER_CENTRAL = "SupplierCentral";
	public static final String DEFAULT_SUITE_REQUEST_CENTRAL = "RequestCentral";
	public static final String DEFAULT_SUITE_CONFIGURATOR_CENTRAL = "ConfiguratorCentral";
	public static final String DEFAULT_SUITE_SOFTWARE_CENTRAL = "SoftwareCentral";
	public static final String DEFAULT_SUITE_INFO_CENTRAL = "InfoCentral";
	@Deprecated
	public static final String DEFAULT_SUITE_MATRIX_CENTRAL = "MatrixCentral";
	public static final String DEFAULT_SUITE_PRODUCT_CENTRAL = "ProductCentral";
	public static final String DEFAULT_SUITE_PROGRAM_CENTRAL = "ProgramCentral";
	public static final String DEFAULT_SUITE_DOC_CENTRAL = "DocCentral";
	public static final String DEFAULT_SUITE_SUPPLIER_SOURCING_CENTRAL = "SupplierCentralSourcing";
	public static final String DEFAULT_SUITE_SUPPLIER_QUALITY_CENTRAL = "SupplierCentralQuality";
	public static final String DEFAULT_SUITE_FRAMEWORK = "Framework";

	/**
	 * Command name strings; passed to the command getters they form keys such as
	 * eServiceCommandHome.Icon.
	 */
	public static final String DEFAULT_CMD_INBOX_TASK = "InboxTask";
	public static final String DEFAULT_CMD_CHANGE_PASSWORD = "ChangePassword";
	public static final String DEFAULT_CMD_HOME = "Home";
	public static final String DEFAULT_CMD_INFORMATION = "Information";
	public static final String DEFAULT_CMD_HELP = "Help";
	public static final String DEFAULT_CMD_LOGOUT = "Logout";

	/**
	 * Base name given to the constructor for the main file; the custom file is loaded the same way
	 * under its own base name.
	 */
	public static final String BASE_NAME = "emxSystem";

	/**
	 * Shared instance; volatile so the unsynchronized read in getSystemProperties sees a fully
	 * built object once it has been assigned.
	 */
	private static volatile SystemProperties prop;

	/**
	 * Returns the system properties.
	 *
	 * This method reads the emxSystem.properties file and looks for a definition of
	 * "emxFramework.CustomProperties.Filename".  If this is defined, that file will be read and
	 * merged into the system properties.
	 *
	 */
	public static SystemProperties getSystemProperties() {
		// Fast path without locking once the instance exists.
		if (prop != null) {
			return prop;
		}

		synchronized (SystemProperties.class) {
			// Checked again under the lock because another thread may have built the instance
			// while this one waited.
			if (prop == null) {
				SystemProperties sp = new SystemProperties(BASE_NAME, null, null);
				String custom = sp.getProperty("emxFramework.CustomProperties.Filename");
				if (!StringUtils.isOnlyWhitespaceOrEmpty(custom)) {
					// The value must be a base name, so a trailing .properties in any case is cut
					// off by its 11 characters: custom.properties becomes custom.
					if (custom.toLowerCase().endsWith(".properties")) {
						custom = custom.substring(0, custom.length() - 11);
					}
					if (logger.isInfoEnabled()) {
						logger.info(String.format("Reading custom properties from '%s'", custom));
					}
					// The custom file is loaded as its own instance and merged into the base one.
					sp.merge(new SystemProperties(custom, null, null));
				}
				// Assigned only after the merge, so no caller can get the instance without the
				// custom entries.
				prop = sp;
			}
		}
		return prop;
	}

	/**
	 * Private, so instances are created only by getSystemProperties.
	 */
	private SystemProperties(String baseName, ClassLoader classLoader, Locale defaultLocale) {
		super(baseName, classLoader, defaultLocale);
	}

	public Boolean getAutoForward() {
		return getBooleanProperty("eServiceSuites.AutoForward");
	}

	public Boolean getDisplayDisabledSuites() {
		return getBooleanProperty("eServiceSuites.DisplayDisabledSuites");
	}

	public String[] getDisplayedSuites() {
		return getArrayProperty("eServiceSuites.DisplayedSuites");
	}

	public String[] getCommands() {
		return getArrayProperty("eServiceSuites.Commands");
	}

	public String getCommandIcon(String commandName) {
		return getProperty("eServiceCommand" + commandName + ".Icon");
	}

	public String getCommandMouseOverText(String commandName) {
		return getProperty("eServiceCommand" + commandName + ".MouseOverText");
	}

	public String getCommandTargetJSP(String commandName) {
		return getProperty("eServiceCommand" + commandName + ".TargetJSP");
	}

	public String getCommandTargetFrame(String commandName) {
		return getProperty("eServiceCommand" + commandName + ".TargetFrame");
	}

	public String getSuiteURL(String suite) {
		return getSuiteProperty(suite, "URL");
	}

	public String getSuiteImageOn(String suite) {
		return getSuiteProperty(suite, "ImageOn");
	}

	public String getSuiteImageOff(String suite) {
		return getSuiteProperty(suite, "ImageOff");
	}

	public String getSuiteIcon(String suite) {
		return getSuiteProperty(suite, "Icon");
	}

	public String getSuiteDirectory(String suite) {
		return getSuiteProperty(suite, "Directory");
	}

	public String getSuiteRootDirectory(String suite) {
		return getSuiteProperty(suite, "RootDirectory", "..");
	}

	public String getSuiteCommonDirectory(String suite) {
		return getSuiteProperty(suite, "CommonDirectory", "common");
	}

	public String getSuiteComponentDirectory(String suite) {
		return getSuiteProperty(suite, "ComponentDirectory", "components");
	}

	public String getSuiteApplicationPropertyFile(String suite) {
		return getSuiteProperty(suite, "ApplicationPropertyFile");
	}

	public String getSuiteApplicationStartPage(String suite) {
		return getSuiteProperty(suite, "ApplicationStartPage");
	}

	public String getSuiteStringResourceFileId(String suite) {
		return getSuiteProperty(suite, "StringResourceFileId");
	}

	public String getSuitePropertyFileAlias(String suite) {
		return getSuiteProperty(suite, "PropertyFileAlias");
	}

	public String getSuiteInitializationFile(String suite) {
		return getSuiteProperty(suite, "InitializationFile");
	}

	/**
	 * Looks up eServiceSuite<suite>.<property> first and, if that is blank, returns whatever
	 * <suite>.<property> holds, even null or blank. For suite ProgramCentral and property
	 * Directory the keys are eServiceSuiteProgramCentral.Directory, then ProgramCentral.Directory.
	 */
	protected String getSuiteProperty(String suite, String property) {
		String s = getProperty("eServiceSuite" + suite + "." + property);
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			s = getProperty(suite + "." + property);
		}
		return s;
	}

	/**
	 * The default is used only when the lookup ends in null; a blank fallback value is returned as
	 * is, so an empty ProgramCentral.RootDirectory yields an empty string, not two dots.
	 */
	protected String getSuiteProperty(String suite, String property, String defaultValue) {
		String value = getSuiteProperty(suite, property);
		return (value != null ? value : defaultValue);
	}

	public String getDateFormat() {
		return getProperty("eServiceSuites.eMatrixDateFormat");
	}

	public String getInputDateFormat() {
		return getProperty("eServiceSuites.eMatrixInputDateFormat");
	}

	public String getDateTimeDisplayFormat() {
		return getProperty("emxFramework.DateTime.DisplayFormat");
	}

	public Boolean getDateTimeDisplayTime() {
		return getBooleanProperty("emxFramework.DateTime.DisplayTime");
	}

	/**
	 * Delimiter shared by every bad-character array method below.
	 */
	public String getJavascriptBadCharsDelimeter() {
		return getProperty("emxFramework.Javascript.BadCharsDelimiter");
	}

	public String getJavasciptBadChars() {
		return getProperty("emxFramework.Javascript.BadChars");
	}

	public char[] getJavasciptBadCharsArray() {
		return splitJavasciptBadChars(getJavasciptBadChars());
	}

	public String getJavasciptNameBadChars() {
		return getProperty("emxFramework.Javascript.NameBadChars");
	}

	public char[] getJavasciptNameBadCharsArray() {
		return splitJavasciptBadChars(getJavasciptNameBadChars());
	}

	public String getJavasciptCoreBadChars() {
		return getProperty("emxFramework.Javascript.CoreBadChars");
	}

	public char[] getJavasciptCoreBadCharsArray() {
		return splitJavasciptBadChars(getJavasciptCoreBadChars());
	}

	public String getJavasciptCoreNameBadChars() {
		return getProperty("emxFramework.Javascript.CoreNameBadChars");
	}

	public char[] getJavasciptCoreNameBadCharsArray() {
		return splitJavasciptBadChars(getJavasciptCoreNameBadChars());
	}

	public String getJavasciptRestrictedBadChars() {
		return getProperty("emxFramework.Javascript.RestrictedBadChars");
	}

	public char[] getJavasciptRestrictedBadCharsArray() {
		return splitJavasciptBadChars(getJavasciptRestrictedBadChars());
	}

	/**
	 * Parses text such as a,b,c with delimiter , into {a, b, c}; each token must be exactly one
	 * character. A null delimiter, one made only of whitespace, or null text gives an empty array,
	 * and so does text without the delimiter unless it is one character long.
	 */
	private char[] splitJavasciptBadChars(String badChars) {
		String delim = getJavascriptBadCharsDelimeter();
		if ((delim == null) || (badChars == null)) {
			return new char[0];
		}

		delim = delim.trim();
		if (delim.length() == 0) {
			return new char[0];
		}

		char[] c;
		StringBuilder buf = new StringBuilder();
		int delimLength = delim.length();
		int badCharsLength = badChars.length();
		int i = badChars.indexOf(delim);
		if (i != -1) {
			int pos = 0;
			do {
				// The next delimiter must follow the current character directly; otherwise parsing
				// stops and returns what was collected, so a,bc,d yields {a} and ab,c yields an
				// empty array.
				if (i != pos + 1) {
					c = new char[buf.length()];
					buf.getChars(0, c.length, c, 0);
					return c;
				}
				buf.append(badChars.charAt(pos));
				// Skips past the delimiter to the next token; text ending in a delimiter, such as
				// a, with delimiter , stops here with {a}.
				pos = i + delimLength;
				if (pos >= badCharsLength) {
					c = new char[buf.length()];
					buf.getChars(0, c.length, c, 0);
					return c;
				}
				i = badChars.indexOf(delim, pos);
			} while (i != -1);
			// Last token after the final delimiter; only its first character is taken, so a,bc
			// yields {a, b}.
			buf.append(badChars.charAt(pos));
		} else if (badCharsLength == 1) {
			return new char[] { badChars.charAt(0) };
		}

		c = new char[buf.length()];
		buf.getChars(0, c.length, c, 0);
		return c;
	}

	public Boolean getFrameworkUseUILevel3() {
		return getBooleanProperty("emxFramework.UI.UseUILevel3");
	}

	public Boolean getFrameworkUseUILevel3Debug() {
		return getBooleanProperty("emxFramework.UI.UseUILevel3Debug");
	}

	public String getFrameworkUILevel3HomePage() {
		return getProperty("emxFramework.UI.UILevel3HomePage");
	}

	public String getFrameworkCommonPropertyFile() {
		return getProperty("emxFramework.UI.CommonPropertyFile");
	}

	public String getNavigatorHomeContentPage() {
		return getProperty("emxNavigator.Home.ContentPage");
	}

	public String getNavigatorHomeShowNavigator() {
		return getProperty("emxNavigator.Home.ShowNavigator");
	}

	public String getNavigatorUIHeaderLeftImage() {
		return getProperty("emxNavigator.UIHeader.LeftImage");
	}

	public String getNavigatorUIHeaderMiddleImage() {
		return getProperty("emxNavigator.UIHeader.MiddleImage");
	}

	public String getNavigatorUIHeaderRightImage() {
		return getProperty("emxNavigator.UIHeader.RightImage");
	}

	public String getNavigatorDefaultTreeName() {
		return getProperty("emxNavigator.DefaultTree.TreeName");
	}

	public Integer getNavigatorUICacheComponentAge() {
		return getIntegerProperty("emxNavigator.UICache.ComponentAge");
	}

	public String getSmallIcon(String symbolicTypeName) {
		return getProperty("emxFramework.smallIcon." + symbolicTypeName);
	}

	public String getDefaultSmallIcon() {
		return getProperty("emxFramework.smallIcon.defaultType");
	}

	public String getDecimalSymbol() {
		return getProperty("emxFramework.DecimalSymbol");
	}

	public Boolean getDigitSeparator() {
		return getBooleanProperty("emxFramework.DigitSeparator");
	}

	public Integer getPaginationRange() {
		return getIntegerProperty("emxFramework.PaginationRange");
	}

	public Integer getQueryLimit() {
		return getIntegerProperty("emxFramework.Search.QueryLimit");
	}

	public Integer getUpperQueryLimit() {
		return getIntegerProperty("emxFramework.Search.UpperQueryLimit");
	}

	public Boolean isTypeAheadEnabled() {
		return getBooleanProperty("emxFramework.TypeAhead");
	}

	public Integer getTypeAheadSavedValuesLimit() {
		return getIntegerProperty("emxFramework.TypeAhead.SavedValuesLimit");
	}

	public Boolean isTypeAheadRunProgramEnabled() {
		return getBooleanProperty("emxFramework.TypeAhead.RunProgram");
	}

	public Integer getTypeAheadRunProgramCharacterCount() {
		return getIntegerProperty("emxFramework.TypeAhead.RunProgram.CharacterCount");
	}

	public Integer getTableCalculationsDecimalPrecision() {
		return getIntegerProperty("emxFramework.TableCalculations.DecimalPrecision");
	}

}
