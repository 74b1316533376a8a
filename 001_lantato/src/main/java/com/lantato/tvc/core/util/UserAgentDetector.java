/*
 * Classifies an HTTP User-Agent header into a browser, a browser version, a platform and an
 * optional .NET CLR version, then answers yes/no questions about them. The constructor runs parse
 * once. Parse tries browser-specific parsers in a fixed order, and the first one that succeeds
 * sets the browser and version. It then takes as the platform the first Platform constant whose
 * name or alias occurs in the string. The static get methods keep one instance per request as a
 * request attribute, so the header is parsed only once per request.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class UserAgentDetector {

	/**
	 * Each constant's name is also the substring parseDefault searches for, so the MSIE and OPERA
	 * detection depends on these exact texts.
	 */
	public static enum Browser {
		
		MSIE("MSIE"),
		OPERA("Opera"),
		MOZILLA("Mozilla"),
		IE_EDGE("Edge"),
		FIREFOX("Firefox"),
		SAFARI("Safari"),
		CHROME("Chrome"),
		UNKNOWN("unknown");
		
		private String name;
		
		private Browser(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * Declaration order matters because parsePlatform returns the first constant that matches. So
	 * WINDOWS_PHONE and WINDOWS_CE are tested before WINDOWS, ANDROID before LINUX, and IPAD and
	 * IPHONE before MACINTOSH, whose alias Mac would also match text such as "like Mac OS X".
	 */
	public static enum Platform {
		
		WINDOWS_PHONE("Windows Phone OS", "Windows Phone"),
		WINDOWS_CE("Windows CE"), 
		WINDOWS("Windows", "WinNT", "Win98", "Win95"), 
		BLACKBERRY("BlackBerry", "PlayBook"), 
		ANDROID("Android"), 
		SYMBIAN("SymbianOS"),
		WEB_OS("WebOS"),
		LINUX("Linux"), 
		IPAD("iPad"), 
		IPHONE("iPhone"), 
		MACINTOSH("Macintosh", "Mac"), 
		UNIX("Unix", "X11"),
		TIZEN("Tizen"),
		BADA("Bada"),
		KINDLE("Kindle"),
		MEEGO("MeeGo"),
		FIREFOX_OS("Mobile"),
		UNKNOWN("unknown");
		
		private String name;
		private String[] aliases;
		
		private Platform(String name, String ... aliases) {
			this.name = name;
			this.aliases = aliases;
		}
		
		public String getName() {
			return this.name;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
		
		/**
		 * This is a case-sensitive substring test, first on the name and then on each alias; for
		 * example "Windows NT 10.0" matches WINDOWS by its name, and "WinNT" matches it by alias.
		 */
		public boolean matches(String userAgentString) {
			if(userAgentString.indexOf(name) != -1) {
				return true;
			}
			if(aliases != null) {
				for(String alias : aliases) {
					if(userAgentString.indexOf(alias) != -1) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	private static final Logger logger = Logger.getLogger(UserAgentDetector.class);
	/**
	 * Request attribute key under which get stores the detector for the current request.
	 */
	private static final String KEY = UserAgentDetector.class.getName();
	
	/**
	 * Returns the detector already stored on the request, or creates and stores one on the first
	 * call, so later callers in the same request reuse the parsed result.
	 */
	public static UserAgentDetector get(HttpServletRequest request) {
		UserAgentDetector uad = (UserAgentDetector)request.getAttribute(KEY);
		if(uad == null) {
			request.setAttribute(KEY, uad = new UserAgentDetector(request));
		}
		return uad;
	}
	
	public static UserAgentDetector get(PageContext pageContext) {
		return UserAgentDetector.get((HttpServletRequest)pageContext.getRequest());
	}
	
	private String userAgentString;
	private Browser browser;
	private Version browserVersion;
	private Version dotNetVersion;
	private Platform platform;
	private boolean ie11;
	
	/**
	 * A null string is accepted: parse returns at once, leaving browser and platform UNKNOWN and
	 * no version set.
	 */
	public UserAgentDetector(String userAgentString) {
		this.userAgentString = "";
		this.browser = Browser.UNKNOWN;
		this.platform = Platform.UNKNOWN;
		this.userAgentString = userAgentString;
		parse();
	}
	
	private UserAgentDetector(HttpServletRequest request) {
		this(request.getHeader("user-agent"));
	}
	
	public String getBrowserName() {
		return this.browser.getName();
	}
	
	public Browser getBrowser() {
		return this.browser;
	}
	
	public boolean isMSIE() {
		return this.browser == Browser.MSIE;
	}
	
	public boolean isMSIE11() {
		return this.ie11;
	}
	
	public boolean isEdge() {
		return this.browser == Browser.IE_EDGE;
	}
	
	/**
	 * IE 11 is recorded as browser MOZILLA plus the ie11 flag, so it is caught by the flag rather
	 * than by a browser comparison.
	 */
	public boolean isAnyIE() {
		return isMSIE() || isMSIE11() || isEdge();
	}
	
	public boolean isOpera() {
		return this.browser == Browser.OPERA;
	}
	
	public boolean isMozilla() {
		return this.browser == Browser.MOZILLA;
	}
	
	public boolean isFirefox() {
		return this.browser == Browser.FIREFOX;
	}
	
	public boolean isChrome() {
		return this.browser == Browser.CHROME;
	}
	
	public boolean isSafari() {
		return this.browser == Browser.SAFARI;
	}
	
	public Platform getBrowserPlatform() {
		return this.platform;
	}
	
	public boolean isWindows() {
		return this.platform == Platform.WINDOWS;
	}
	
	public boolean isUnix() {
		return this.platform == Platform.UNIX;
	}
	
	public boolean isMacintosh() {
		return this.platform == Platform.MACINTOSH;
	}
	
	public boolean isLinux() {
		return this.platform == Platform.LINUX;
	}
	
	/**
	 * Only the platforms listed here count as mobile; WINDOWS, LINUX, MACINTOSH, UNIX and UNKNOWN
	 * give false.
	 */
	public boolean isMobile() {
		switch(this.platform) {
			case ANDROID:
			case IPAD:
			case IPHONE:
			case BLACKBERRY:
			case WINDOWS_CE:
			case WINDOWS_PHONE:
			case SYMBIAN:
			case FIREFOX_OS:
			case WEB_OS:
			case TIZEN:
			case BADA:
			case KINDLE:
			case MEEGO:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Falls back to 1.0 when no parser stored a version, for example for an unrecognised browser
	 * or a null header.
	 */
	public double getBrowserVersion() {
		if(this.browserVersion == null) {
			return 1.0d;
		}
		return getVersion(this.browserVersion);
	}
	
	public boolean isNETInstalled() {
		return this.dotNetVersion != null;
	}
	
	/**
	 * Compares the major part first and the minor part only on a tie. With 3.5 detected, (3,0) and
	 * (2,9) give true, while (3,6) and (4,0) give false. With no .NET version found, the result is
	 * false.
	 */
	public boolean isNETVersionAtLeast(int major, int minor) {
		if(this.dotNetVersion != null) {
			if(this.dotNetVersion.getMajor() > major) {
				return true;
			} else if(this.dotNetVersion.getMajor() == major) {
				return this.dotNetVersion.getMinor() >= minor;
			}
		}
		return false;
	}
	
	public String getUserAgentString() {
		return this.userAgentString;
	}
	
	private void parse() {
		if(this.userAgentString == null) {
			return;
		}
		// The order decides ambiguous strings: MSIE is tried before Trident, Edge before Firefox,
		// and Safari (via Version/) before Chrome. A string with both Chrome/ and Version/ is
		// therefore reported as Safari, and Gecko-based Mozilla and bare AppleWebKit are used only
		// as fallbacks. The empty bodies exist only to stop at the first parser that returns true.
		if(parseIE(this.userAgentString)) {}
		else if(parseIE11(this.userAgentString)) {}
		else if(parseIEEdge(this.userAgentString)) {}
		else if(parseFirefox(this.userAgentString)) {}
		else if(parseSafari(this.userAgentString)) {}
		else if(parseChrome(this.userAgentString)) {}
		else if(parseOpera(this.userAgentString)) {}
		else if(parseMozilla(this.userAgentString)) {}
		else if(parseAppleWebKit(this.userAgentString)) {}
		else if(logger.isEnabledFor(Level.WARN)) {
			logger.warn("Unknown browser: " + this.userAgentString);
		}
		// The platform is detected whether or not a browser was recognised.
		this.platform = parsePlatform(this.userAgentString);
	}
	
	private static Platform parsePlatform(String userAgentString) {
		for(Platform platform : Platform.values()) {
			if(platform.matches(userAgentString)) {
				return platform;
			}
		}
		return Platform.UNKNOWN;
	}
	
	private boolean parseIE(String userAgentString) {
		if(!parseDefault(userAgentString, Browser.MSIE)) {
			return false;
		}
		parseDotNetVersion(userAgentString);
		return true;
	}
	
	private boolean parseIE11(String userAgentString) {
		// Gecko-like Micrsoft Trident

		// User-Agent String; Windows XP
		// Mozilla/5.0 (Windows NT 5.1; Trident/7.0; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 1.1.4322; .NET4.0C;
		//  .NET4.0E; .NET CLR 3.0.30618; InfoPath.2; rv:11.0) like Gecko

		// User-Agent String; Windows 8.1
		// Mozilla/5.0 (Windows NT 6.3; Trident/7.0; rv:11.0) like Gecko 
		if(userAgentString.indexOf("Trident/") == -1 || userAgentString.indexOf("like Gecko") == -1) {
			return false;
		}
		// The version is read after rv: by skipping whitespace and then taking digits and dots, so
		// "rv:11.0) like Gecko" yields 11.0.
		int i = userAgentString.indexOf("rv:");
		if(i == -1) {
			return false;
		}
		int j = i + 3;
		while(Character.isWhitespace(userAgentString.charAt(j))) j++;
		for(;;j++) {
			char ch = userAgentString.charAt(j);
			if(Character.isDigit(ch) || ch == '.') {
				continue;
			}
			break;
		}
		this.browserVersion = SimpleVersion.parse(userAgentString.substring(i + 3, j), ".");
		// Recorded as MOZILLA with the ie11 flag rather than as MSIE, so isMSIE is false and
		// isMozilla is true for this case.
		this.browser = Browser.MOZILLA;
		this.ie11 = true;
		parseDotNetVersion(userAgentString);
		return true;
	}
	
	private boolean parseIEEdge(String userAgentString) {
		// User-Agent String; Windows 10:
		// Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2486.0 Safari/537.36 Edge/13.10586
		if(userAgentString.indexOf("Edge/") != -1 && userAgentString.indexOf("like Gecko") != -1) {
			parseBrowserVersion(userAgentString, Browser.IE_EDGE, "Edge/");
			return true;
		}
		return false;
	}

	/**
	 * Reads every ".NET CLR " token, each ending at the next ';' or, if there is none, at ')'. A
	 * later token replaces the kept one only when compareTo ranks it higher. Tokens such as
	 * ".NET4.0C" are not matched because they lack ".NET CLR ". Any exception leaves dotNetVersion
	 * as it was.
	 */
	private void parseDotNetVersion(String userAgentString) {
		try {
			String netCLRString = ".NET CLR ";
			int i = userAgentString.indexOf(netCLRString);
			SimpleVersion ver = null;
			while(i != -1) {
				int j = userAgentString.indexOf(';', i);
				if(j == -1) {
					j = userAgentString.indexOf(')', i);
				}
				if(j != -1) {
					String version = userAgentString.substring(i + netCLRString.length(), j);
					SimpleVersion v = SimpleVersion.parse(version, ".");
					if(ver != null) {
						if(v.compareTo(ver) > 0) {
							ver = v;
						}
					} else {
						ver = v;
					}
					// The next search starts at the terminator, so the loop moves past the token
					// it just read.
					i = userAgentString.indexOf(netCLRString, j);
				} else {
					i = -1;
				}
			}
			this.dotNetVersion = ver;
		}catch(Exception e) {
			// Fail silently
		}
	}
	
	private boolean parseFirefox(String userAgentString) {
		return parseBrowserVersion(userAgentString, Browser.FIREFOX, "Firefox/");
	}
	
	private boolean parseChrome(String userAgentString) {
		return parseBrowserVersion(userAgentString, Browser.CHROME, "Chrome/");
	}
	
	private boolean parseSafari(String userAgentString) {
		// User-Agent String; iPad iOS v10.11:
		// Mozilla/5.0 (iPad; CPU OS 10_11 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1
		// Look for the "Version/" tag first.
		// If there isn't any, the "AppleWebKit/" tag will be used instead.
		return parseBrowserVersion(userAgentString, Browser.SAFARI, "Version/");
	}
	
	/**
	 * Needs both Gecko/ and rv:; the version is taken from the digits and dots after rv:.
	 */
	private boolean parseMozilla(String userAgentString) {
		if(userAgentString.indexOf("Gecko/") == -1) {
			return false;
		}
		
		int rvStart = userAgentString.indexOf("rv:");
		if(rvStart == -1) {
			return false;
		}
		
		this.browser = Browser.MOZILLA;
		this.browserVersion = parseVersion(userAgentString, "rv:");
		return true;
	}
	
	private boolean parseAppleWebKit(String userAgentString) {
		return parseBrowserVersion(userAgentString, Browser.SAFARI, "AppleWebKit/");
	}

	/**
	 * Sets browser and version only when the identifier was found; otherwise it leaves the state
	 * unchanged and returns false, so parse tries the next parser.
	 */
	private boolean parseBrowserVersion(String userAgentString, Browser browser, String versionIdentifier) {
		Version version = parseVersion(userAgentString, versionIdentifier);
		if(version != null) {
			this.browser = browser;
			this.browserVersion = version;
			return true;
		}
		return false;
	}
	
	private boolean parseOpera(String userAgentString) {
		return parseDefault(userAgentString, Browser.OPERA);
	}
	
	/**
	 * Skips one character after the name as the separator, so "MSIE 10.0;" yields 10.0 and
	 * "Opera/9.80" yields 9.80. The version ends at the first character that is neither a digit
	 * nor a dot, or at the end of the string.
	 */
	private boolean parseDefault(String userAgentString, Browser browser) {
		String name = browser.name;
		int index = userAgentString.indexOf(name);
		if(index == -1) {
			return false;
		}
		int versionStartIndex = index + name.length() + 1;
		int versionEndIndex = versionStartIndex;
		for(int len = userAgentString.length(); versionEndIndex < len; versionEndIndex++) {
			char ch = userAgentString.charAt(versionEndIndex);
			if((ch < '0' || ch > '9') && ch != '.') {
				break;
			}
		}
		this.browser = browser;
		this.browserVersion = SimpleVersion.parse(userAgentString.substring(versionStartIndex, versionEndIndex), ".");
		return true;
	}
	
	/**
	 * Builds major.minor as a double by dividing minor by 10 raised to its digit count. For
	 * example, 46 and 25 give 46 + 25/100 = 46.25, and 11 and 0 give 11.0. Parts after minor are
	 * dropped.
	 */
	private static double getVersion(Version v) {
		if(v.getMinor() == 0) {
			return v.getMajor();
		}
		int i =  v.getMinor() == 0 ? 1 : (int)Math.log10(v.getMinor()) + 1;
		return v.getMajor() + v.getMinor() / Math.pow(10, i);
	}
	
	/**
	 * Returns null when the identifier is absent; otherwise it parses the digits and dots directly
	 * after it, so "Chrome/46.0.2486.0 Safari" gives 46.0.2486.0.
	 */
	private static Version parseVersion(String userAgentString, String identifier) {
		int i = userAgentString.indexOf(identifier);
		if(i != -1) {
			int k = identifier.length();
			int j = i + k;
			for(int l = userAgentString.length(); j < l; j++) {
				char ch = userAgentString.charAt(j);
				if((ch < '0' || ch > '9') && ch != '.') {
					break;
				}
			}
			return SimpleVersion.parse(userAgentString.substring(i + k, j), ".");
		}
		return null;
	}
	
	/**
	 * Joins all version parts with dots, so [46, 0, 2486] prints as 46.0.2486; a missing version
	 * prints as null.
	 */
	protected String paramString() {
		return String.format("browserName=%s, browserVersion=%s, platform=%s", this.browser.name, this.browserVersion == null ? null : concat(this.browserVersion.getVersion(), "."), this.platform.name);
	}
	
	private static String concat(int[] arr, String sep) {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < arr.length; i++) {
			if(i > 0) {
				buf.append(sep);
			}
			buf.append(arr[i]);
		}
		return buf.toString();
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}
}
