/*
 * Holds a menu-bar component definition as a case-insensitive settings map plus derived,
 * ready-to-use values: resolved href and image URIs, a resolved access expression and suite-aware
 * multilingual texts. The settings map is the hub. Most typed getters and setters go through
 * SettingsUtils against this object, and each change to a known key in SettingsMap.put refreshes
 * the matching derived field or adds type and state rules. Changing "Registered Suite" re-resolves
 * every suite-dependent value. CommandDef, for example, builds its runtime command from such a
 * definition in create.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessControllable;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.gui.common.PopupSize;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.ComponentRules;
import com.lantato.tvc.core.gui.menubar.Template;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public abstract class ComponentDef implements AccessControllable,
	SettingsSupport, Template {

    private static final Logger logger = Logger.getLogger(ComponentDef.class);

    /**
     * Static counter shared by every subclass. The constructor pre-increments it, so the first
     * definition created gets the id c1 and the next one c2.
     */
    private static volatile int ID_COUNTER = 0;

    /**
     * href and image each hold a macro spec plus its resolved URI, and the five text fields hold
     * raw texts resolved against the registered suite. The setters and SettingsMap.put keep these
     * values current.
     */
    private final URI href = new Href();
    private final SuiteStringResourceText label = new SuiteStringResourceText();
    private final SuiteStringResourceText alt = new SuiteStringResourceText();
    private final SuiteStringResourceText confirmMessage = new SuiteStringResourceText();
    private final SuiteStringResourceText progressMessage = new SuiteStringResourceText();
    private final SuiteStringResourceText cardTitle = new SuiteStringResourceText();
    private String name;
    private String description;
    private final List<String> accessControlList = new LinkedList<String>();
    private boolean hidden;
    private boolean fixed;
    /**
     * Raw settings keyed case-insensitively. Writing through this map also refreshes derived
     * fields; see SettingsMap.put.
     */
    private final Map<String, Object> settings = new SettingsMap();
    private final URI image = new URI();
    private String fontIcon;
    /**
     * Resolved access expression, recomputed when the "Access Expression" setting changes.
     */
    private final Expr accessExpr = new Expr();

    /**
     * Type and state rules, filled from the "Valid For Type" and "Valid For State" settings.
     */
    private final ComponentRules rules = new ComponentRules();

    private final String id;

    /**
     * Stays zero until setModifiedTime is called.
     */
    private long modifiedTime = 0;

    public ComponentDef() {
	id = "c" + (++ID_COUNTER);
    }

    @Override
    public String toString() {
	return getClass().getName() + " [" + paramString() + "]";
    }

    /**
     * Each text field prints through getText with a null locale. href and image print their
     * resolved value, which is null when the spec is blank.
     */
    protected String paramString() {
	StringBuilder s = new StringBuilder();
	s.append("id=").append(id);
	s.append(", href=").append(href);
	s.append(", label=").append(label);
	s.append(", alt=").append(alt);
	s.append(", name=").append(name);
	s.append(", description=").append(description);
	s.append(", cardTitle=").append(cardTitle);
	s.append(", confirmMessage=").append(confirmMessage);
	s.append(", progressMessage=").append(progressMessage);
	s.append(", accessControlList=").append(
		StringUtils.concat(accessControlList, ","));
	s.append(", hidden=").append(hidden);
	s.append(", fixed=").append(fixed);
	s.append(", image=").append(image);
	s.append(", accessExpr=").append(accessExpr);
	s.append(", rules={").append(rules).append("}");
	s.append(", settings={").append(settings).append("}");
	return s.toString();
    }

    public String getId() {
	return id;
    }

    public ComponentRules getComponentRules() {
	return rules;
    }

    @Override
    public boolean getSetting(String name, boolean defaultValue) {
	// Only a case-insensitive "true" gives true. Any other stored string, such as "yes" or "1",
	// gives false, and only an absent setting returns the default.
	String s = getSetting(name);
	if (s == null) {
	    return defaultValue;
	} else {
	    return "true".equalsIgnoreCase(s);
	}
    }

    @Override
    public int getSetting(String name, int defaultValue) {
	// " 42 " is trimmed and returns 42, while "abc" fails isInteger and returns defaultValue. If a
	// string passes isInteger but parseInt still throws, the exception is swallowed and
	// defaultValue is returned.
	String s = getSetting(name);
	if (s != null) {
	    s = s.trim();
	    if (StringUtils.isInteger(s)) {
		try {
		    return Integer.parseInt(s);
		} catch (NumberFormatException e) {

		}
	    }
	}
	return defaultValue;
    }

    @Override
    public String getSetting(String name, String defaultValue) {
	String s = getSetting(name);
	return s == null ? defaultValue : s;
    }

    @Override
    public String getSetting(String name) {
	// Values are cast to String, so a non-string put into the map through getSettings() would
	// throw ClassCastException here. The setSetting overloads store strings only.
	return (String) settings.get(name);
    }

    @Override
    public Iterator<String> getSettingNames() {
	return settings.keySet().iterator();
    }

    @Override
    public void setSetting(String name, boolean value) {
	// Stored as text such as "true" or "42", the form the typed getters parse back. Going through
	// put also triggers the derived-field updates.
	settings.put(name, String.valueOf(value));
    }

    @Override
    public void setSetting(String name, int value) {
	settings.put(name, String.valueOf(value));
    }

    @Override
    public void setSetting(String name, String value) {
	settings.put(name, value);
    }

    @Override
    public List<String> getAccessControlList() {
	// Returns the live list, so addUser and any caller edit the access list in place.
	return accessControlList;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getFontIcon() {
	return fontIcon;
    }

    public void setFontIcon(String fontIcon) {
	this.fontIcon = fontIcon;
    }

    public boolean isHidden() {
	return hidden;
    }

    public void setHidden(boolean hidden) {
	this.hidden = hidden;
    }

    public boolean isFixed() {
	return fixed;
    }

    public void setFixed(boolean fixed) {
	this.fixed = fixed;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    @Override
    public Map<String, Object> getSettings() {
	return settings;
    }

    /**
     * The no-argument text getters pass a null locale to the resolver.
     */
    public String getAlt() {
	return getAlt(null);
    }

    public String getAlt(Locale locale) {
	return alt.getText(locale);
    }

    public void setAlt(String spec) {
	alt.setText(spec);
    }

    public void setAlt(Locale forLocale, String spec) {
	alt.setText(forLocale, spec);
    }

    public String getConfirmMessage() {
	return getConfirmMessage(null);
    }

    public String getConfirmMessage(Locale locale) {
	return confirmMessage.getText(locale);
    }

    public void setConfirmMessage(String text) {
	confirmMessage.setText(text);
    }

    public void setConfirmMessage(Locale forLocale, String text) {
	confirmMessage.setText(forLocale, text);
    }

    public String getProgressMessage(Locale locale) {
	return progressMessage.getText(locale);
    }

    public void setProgressMessage(String text) {
	progressMessage.setText(text);
    }

    public void setProgressMessage(Locale forLocale, String text) {
	progressMessage.setText(forLocale, text);
    }

    public void setShowProgress(boolean showProgress) {
	SettingsUtils.setShowProgress(this, showProgress);
    }

    public boolean getShowProgress() {
	return SettingsUtils.getShowProgress(this);
    }

    /**
     * Returns the resolved href, not the raw spec. It is null when the spec is blank, and
     * otherwise it carries the suite parameters that Href.resolve adds.
     */
    public String getHref() {
	return href.getValue();
    }

    /**
     * Resolves the spec at once with the registered suite in force at that moment. A later change
     * to "Registered Suite" re-resolves it.
     */
    public void setHref(String spec) {
	href.setSpec(spec);
    }

    public String getLabel() {
	return getLabel(null);
    }

    public String getLabel(Locale locale) {
	return label.getText(locale);
    }

    public void setLabel(String spec) {
	label.setText(spec);
    }

    public void setLabel(Locale forLocale, String spec) {
	label.setText(forLocale, spec);
    }

    public RowSelectType getRowSelectType() {
	return RowSelectType.parse(SettingsUtils.getRowSelect(this));
    }

    public void setRowSelect(String rowSelect) {
	SettingsUtils.setRowSelect(this, rowSelect);
    }

    public boolean getSubmitOID() {
	return SettingsUtils.getSubmitOID(this);
    }

    public void setSubmitOID(boolean value) {
	SettingsUtils.setSubmitOID(this, value);
    }

    public boolean getSubmitParentOID() {
	return SettingsUtils.getSubmitParentOID(this);
    }

    public void setSubmitParentOID(boolean value) {
	SettingsUtils.setSubmitParentOID(this, value);
    }

    public boolean getSubmitForm() {
	return SettingsUtils.getSubmit(this);
    }

    public void setSubmitForm(boolean s) {
	SettingsUtils.setSubmit(this, s);
    }

    public String getTargetLocation() {
	return SettingsUtils.getTargetLocation(this);
    }

    public void setTargetLocation(String targetLocation) {
	SettingsUtils.setTargetLocation(this, targetLocation);
    }

    public int getWindowHeight() {
	return SettingsUtils.getWindowHeight(this);
    }

    public void setWindowHeight(int height) {
	SettingsUtils.setWindowHeight(this, height);
    }

    public int getWindowWidth() {
	return SettingsUtils.getWindowWidth(this);
    }

    public void setWindowWidth(int width) {
	SettingsUtils.setWindowWidth(this, width);
    }

    public boolean isPopupModal() {
	return SettingsUtils.getPopupModal(this);
    }

    public void setPopupModal(boolean modal) {
	SettingsUtils.setPopupModal(this, modal);
    }

    /**
     * True only when the target location is exactly "popup".
     */
    public boolean getOpenPopup() {
	return "popup".equals(SettingsUtils.getTargetLocation(this));
    }

    /**
     * Only true has an effect, setting the target location to "popup". Passing false leaves the
     * current location as it is.
     */
    public void setOpenPopup(boolean popup) {
	if (popup) {
	    SettingsUtils.setTargetLocation(this, "popup");
	}
    }

    /**
     * Returns the resolved image URI, which SettingsMap.put refreshes when the "Image" setting
     * changes. setImage writes through SettingsUtils rather than to this field.
     */
    public String getImage() {
	return image.getValue();
    }

    public void setImage(String image) {
	SettingsUtils.setImage(this, image);
    }

    public int getMaxLabelDisplayLength() {
	return SettingsUtils.getMaximumLength(this);
    }

    public void setMaxLabelDisplayLength(int m) {
	SettingsUtils.setMaximumLength(this, m);
    }

    @Override
    public String getAccessExpression() {
	return accessExpr.getValue();
    }

    @Override
    public String[] getAccessMask() {
	// A mask of "read,show" splits to {"read", "show"}. A blank or absent mask returns null rather
	// than an empty array.
	String mask = SettingsUtils.getAccessMask(this);
	if (!StringUtils.isOnlyWhitespaceOrEmpty(mask)) {
	    return StringUtils.split(mask, ",");
	} else {
	    return null;
	}
    }

    @Override
    public JPOName getAccessProgram() {
	// Both the program and the function must be non-blank to form a JPOName. If either one is
	// missing, the result is null.
	String program = SettingsUtils.getAccessProgram(this);
	String function = SettingsUtils.getAccessFunction(this);
	if ((!StringUtils.isOnlyWhitespaceOrEmpty(program))
		&& (!StringUtils.isOnlyWhitespaceOrEmpty(function))) {
	    return new JPOName(program, function);
	} else {
	    return null;
	}
    }

    /**
     * Works like the popup pair but with the location "card"; setOpenCard(false) likewise changes
     * nothing.
     */
    public boolean getOpenCard() {
	return "card".equals(SettingsUtils.getTargetLocation(this));
    }

    public void setOpenCard(boolean openCard) {
	if (openCard) {
	    SettingsUtils.setTargetLocation(this, "card");
	}
    }

    public int getCardWidth() {
	return SettingsUtils.getCardWidth(this);
    }

    public void setCardWidth(int cardWidth) {
	SettingsUtils.setCardWidth(this, cardWidth);
    }

    public String getCardID() {
	return SettingsUtils.getCardID(this);
    }

    public void setCardID(String cardID) {
	SettingsUtils.setCardID(this, cardID);
    }

    public String getCardTitle() {
	return getCardTitle(null);
    }

    public String getCardTitle(Locale locale) {
	return cardTitle.getText(locale);
    }

    public void setCardTitle(String spec) {
	cardTitle.setText(spec);
    }

    public void setCardTitle(Locale forLocale, String spec) {
	cardTitle.setText(forLocale, spec);
    }

    public boolean getCardReloadable() {
	return SettingsUtils.getCardReloadable(this);
    }

    public void setCardReloadable(boolean cardReloadable) {
	SettingsUtils.setCardReloadable(this, cardReloadable);
    }

    public String getCardLoadScript() {
	return SettingsUtils.getCardLoadScript(this);
    }

    public void setCardLoadScript(String cardLoadScript) {
	SettingsUtils.setCardLoadScript(this, cardLoadScript);
    }

    protected boolean checkAccess(Environment env) throws TVCException {
	return AccessController.hasAccess(this, env);
    }

    /**
     * Blank users are ignored and others are trimmed, so " Employee " is stored as "Employee".
     */
    public void addUser(String user) {
	if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
	    getAccessControlList().add(user.trim());
	}
    }

    /**
     * Appends to an existing mask with a comma: "read" plus "modify" becomes "read,modify". A
     * blank existing mask is replaced outright.
     */
    public void addAccessMask(String accessMask) {
	String mask = SettingsUtils.getAccessMask(this);
	if (StringUtils.isOnlyWhitespaceOrEmpty(mask)) {
	    SettingsUtils.setAccessMask(this, accessMask);
	} else {
	    SettingsUtils.setAccessMask(this, mask + "," + accessMask);
	}
    }

    public void setAccessProgramName(String accessProgram) {
	SettingsUtils.setAccessProgram(this, accessProgram);
    }

    public void setAccessFunctionName(String accessFunction) {
	SettingsUtils.setAccessFunction(this, accessFunction);
    }

    public void setAccessExpression(String accessExpression) {
	SettingsUtils.setAccessExpression(this, accessExpression);
    }

    public void setModifiedTime(long modifiedTime) {
	this.modifiedTime = modifiedTime;
    }

    public long getModifiedTime() {
	return modifiedTime;
    }

    /**
     * Keys compare case-insensitively, so "image" and "Image" name the same setting and replace
     * each other.
     */
    protected class SettingsMap extends TreeMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public SettingsMap() {
	    super(String.CASE_INSENSITIVE_ORDER);
	}

	@Override
	public Object put(String key, Object value) {
	    // Side effects run only when the old and new values differ by ObjectUtils.equals. Putting
	    // the same value again just stores it.
	    Object ret = super.put(key, value);
	    if (!ObjectUtils.equals(ret, value)) {
		final String keyStr = key;
		// A null value clears the setting and is passed on as a null string; it adds no type or
		// state rule.
		final String valStr = value == null ? null : value.toString();
		// super.put has already stored the new suite, so each updateValue reads it through
		// getRegisteredSuite. All seven suite-dependent values are recomputed; accessExpr does not
		// depend on the suite and is left alone.
		if (keyStr.equalsIgnoreCase("Registered Suite")) {
		    href.updateValue();
		    image.updateValue();
		    label.updateValue();
		    alt.updateValue();
		    confirmMessage.updateValue();
		    progressMessage.updateValue();
		    cardTitle.updateValue();
		} else if (keyStr.equalsIgnoreCase("Image")) {
		    image.setSpec(valStr);
		} else if (keyStr.equalsIgnoreCase("Confirm Message")) {
		    confirmMessage.setText(valStr);
		} else if (keyStr.equalsIgnoreCase("Access Expression")) {
		    accessExpr.setSpec(valStr);
		} else if (keyStr.equalsIgnoreCase("Progress Message")) {
		    progressMessage.setText(valStr);
		} else if (keyStr.equalsIgnoreCase("Card Title")) {
		    cardTitle.setText(valStr);
		} else if (keyStr.equalsIgnoreCase("Valid For Type") && valStr != null) {
		    // "Part| Document " adds the types "Part" and "Document". Blank entries are skipped,
		    // and a failing type is logged while the remaining types are still tried.
		    String[] types = StringUtils.split(valStr, "|");
		    for (String type : types) {
			if (!StringUtils.isOnlyWhitespaceOrEmpty(type)) {
			    try {
				rules.addType(type.trim());
			    } catch (TVCException t) {
				logger.warn(String.format(
					"Unable to add type %s "
						+ "(setting 'Valid For Type')",
					type), t);
			    }
			}
		    }
		} else if (keyStr.equalsIgnoreCase("Valid For State") && valStr != null) {
		    // Text before the first colon of each part is the policy. For example, "P1:S1,S2|S3"
		    // adds (P1, S1), (P1, S2) and (null, S3), and each failing state is logged on its own.
		    for (String s : StringUtils.split(valStr, "|")) {
			String policy = null;
			int i = s.indexOf(':');
			if (i != -1) {
			    policy = s.substring(0, i);
			    s = s.substring(i + 1);
			}
			for (String state : StringUtils.split(s, ",")) {
			    try {
				rules.addState(policy, state);
			    } catch (TVCException e) {
				logger.warn("Unable to add state for setting "
					+ "'Valid For State' [policy=" + policy
					+ ", state=" + state + "]", e);
			    }
			}
		    }
		} else if (keyStr.equalsIgnoreCase("Popup Size")) {
		    // Copies the parsed width and height into the window settings and forces the popup
		    // target location.
		    PopupSize ps = PopupSize.parse(valStr);
		    setWindowWidth(ps.getWidth());
		    setWindowHeight(ps.getHeight());
		    setOpenPopup(true);
		}
	    }
	    return ret;
	}
    }

    /**
     * Pairs a raw spec with a derived value. setSpec stores the spec and recomputes at once, and
     * updateValue can run again whenever the registered suite changes.
     */
    protected abstract class ValueString {
	protected String spec;

	public void setSpec(String spec) {
	    this.spec = spec;
	    updateValue();
	}

	public String getSpec() {
	    return spec;
	}

	public abstract String getValue();

	public abstract void updateValue();
    }

    /**
     * keys holds the raw texts, a default plus per-locale entries, and res resolves them for the
     * suite last pushed by updateValue. Each setText pushes the current suite, so reads need no
     * further setup.
     */
    protected class SuiteStringResourceText implements MultilingualText {
	private final SimpleMultilingualText keys = new SimpleMultilingualText();
	private final ApplicationMultilingualText res = new ApplicationMultilingualText(
		keys);

	public String getValue() {
	    return getText();
	}

	public SuiteStringResourceText() {
	}

	public void setText(String text) {
	    keys.setDefaultText(text);
	    updateValue();
	}

	public void setText(Locale forLocale, String text) {
	    keys.addText(text, forLocale);
	    updateValue();
	}

	public String getText() {
	    return getText(null);
	}

	@Override
	public String getText(Locale inLocale) {
	    return res.getText(inLocale);
	}

	public void updateValue() {
	    String suite = SettingsUtils.getRegisteredSuite(ComponentDef.this);
	    res.setRegisteredSuite(suite);
	}

	@Override
	public String toString() {
	    return getText();
	}
    }

    protected class URI extends ValueString {
	private String uri;

	@Override
	public String getValue() {
	    return uri;
	}

	/**
	 * Expands macros in the spec with a DirectoryMacroResolver built for the given suite, using a
	 * new parser on each call.
	 */
	protected String resolve(String spec, String suite) {
	    MacroParser parser = new MacroParser();
	    parser.add(new DirectoryMacroResolver(suite));
	    return parser.parse(spec);
	}

	@Override
	public void updateValue() {
	    // A blank spec gives a null value rather than an empty one.
	    if (!StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
		String suite = SettingsUtils
			.getRegisteredSuite(ComponentDef.this);
		this.uri = resolve(spec, suite);
	    } else {
		this.uri = null;
	    }
	}

	@Override
	public String toString() {
	    return getValue();
	}
    }

    protected class Href extends URI {

	/**
	 * After macro expansion, a non-JavaScript href with a registered suite gets suiteKey. It also
	 * gets emxSuiteDirectory and StringResourceFileId when the system properties know them.
	 * JavaScript hrefs and hrefs without a suite come back only expanded.
	 */
	protected String resolve(String spec, String suite) {
	    spec = super.resolve(spec, suite);
	    if (!URLUtils.isJavascript(spec)) {
		String registeredSuite = SettingsUtils
			.getRegisteredSuite(ComponentDef.this);
		if (registeredSuite != null) {
		    StringBuilder s = new StringBuilder(spec);
		    URLUtils.addParam(s, "suiteKey", registeredSuite);
		    SystemProperties sysProp = SystemProperties
			    .getSystemProperties();
		    String suiteDir = sysProp.getSuiteDirectory(registeredSuite);
		    if (suiteDir != null) {
			URLUtils.addParam(s, "emxSuiteDirectory", suiteDir);
		    }
		    String stringRes = sysProp
			    .getSuiteStringResourceFileId(registeredSuite);
		    if (stringRes != null) {
			URLUtils.addParam(s, "StringResourceFileId", stringRes);
		    }
		    spec = s.toString();
		}
	    }
	    return spec;
	}
    }

    /**
     * Derives the access expression by running the spec through SelectExpressionMacroResolver; a
     * blank spec gives null.
     */
    protected class Expr extends ValueString {
	private String value;

	public String getValue() {
	    return value;
	}

	@Override
	public void updateValue() {
	    if (!StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
		this.value = SelectExpressionMacroResolver.parse(spec);
	    } else {
		this.value = null;
	    }
	}
    }
}
