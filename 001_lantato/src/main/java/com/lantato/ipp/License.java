/*
 * Finds, signature-checks and queries a product license. The no-argument get walks a search path
 * (a system property, a class-loader resource, the folder of this class's code source, then the
 * home directory) for lantato.license and falls back to tvc.license. The XML format goes through
 * parse(Document) and the older line-based format through parseOld. Both rebuild a canonical text
 * from the parsed fields and pass it with the decoded signature to Util.vfy, and they return a
 * License only when that succeeds. The isLicenseValid overloads then chain component expiry,
 * software version, software expiry and MAC checks.
 */
package com.lantato.ipp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the license
 */
public final class License {

	/**
	 * Outcome of the isLicenseValid checks; only VALID means the license may be used.
	 */
	public enum Status {
		VALID, NOT_VALID, BAD_VERSION, INVALID_MAC, EXPIRED

	}

	public static final String FILE_NAME = "lantato.license";

	private final Licensee licensee;

	private final Software[] softwares;

	/**
	 * Returns false when ClazzVer.find yields nothing for this class, and otherwise true only if
	 * checking the listed classes gives ClazzVer.Status.OK.
	 */
	public static boolean vfy() {
		ClazzVer vfier = ClazzVer.find(License.class);
		if (vfier == null) {
			return false;
		}
		return vfier.vfy(License.class, Software.class, Component.class,
				ClazzVer.class, Licensee.class, Status.class, Base64.class,
				Util.class, LicenseChecker.class, SelectLicensePanel.class) == ClazzVer.Status.OK;
	}

	/**
	 * Gets the license. The license is searched for in one of the following
	 * places:
	 * 
	 * <ol>
	 * <li>In a system property with the same name</li>
	 * <li>In the classpath</li>
	 * <li>In the folder containing the application's <code>jar</code>
	 * file</li>
	 * <li>In the users home directory</li>
	 * </ol>
	 * 
	 * If no <code>lantato.license</code> is found, an old
	 * <code>tvc.license</code> is searched for in the same way.
	 * 
	 * @return the license, or null if none could be found.
	 */
	public static License get() {
		// The lantato.license format is tried first; the tvc.license format is consulted only when
		// no lantato.license is found anywhere on the search path.
		URL url = findLicenseFile(FILE_NAME);
		if (url != null) {
			return parse(url);
		} else {
			url = findLicenseFile("tvc.license");
			if (url != null) {
				return parseOld(url);
			}
		}
		return null;
	}

	/**
	 * Unlike get(), there is no fallback to the old format, and a URL that cannot be read or
	 * verified throws LicenseNotValid instead of returning null.
	 */
	public static License get(URL url) {
		return (url != null) ? parse(url) : null;
	}

	/**
	 * Loads the license from the file. If the file is a folder, the license
	 * file is searched for within that folder.
	 * 
	 * @param file
	 *            Can be a folder or the license file itself.
	 * @return The license, or null if none could be found.
	 * @see #get()
	 */
	public static License get(File file) {
		if (file == null) {
			throw new NullPointerException("file is null");
		}
		if (file.isFile() && file.canRead()) {
			try {
				// A readable file is parsed whatever its name, and an invalid one throws
				// LicenseNotValid from here instead of going on to the search below.
				return parse(file.toURI().toURL());
			} catch (MalformedURLException e) {
				// wrong file, search in the location instead
			}
		}
		// Reached for a folder, an unreadable file or a path that does not exist; findLicense
		// returns null in the last case.
		URL url = findLicense(file, FILE_NAME);
		if (url != null) {
			return parse(url);
		} else {
			url = findLicense(file, "tvc.license");
			if (url != null) {
				return parseOld(url);
			}
		}
		return null;
	}

	/**
	 * Any exception while reading or checking yields null here, not LicenseNotValid.
	 */
	private static License parseOld(URL url) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(url.openStream(),
					"ISO-8859-1"));
			String str = null;
			String licensee = null;
			String component = null;
			LicenseType licenseType = null;
			String expires = null;
			// Stays 0.0 when there is no version line; a part that is not a number stays 0.
			int[] version = new int[2];
			byte[] signature = null;
			List<Component> components = new ArrayList<Component>();
			while ((str = reader.readLine()) != null) {
				if (str.startsWith("licensed.to=")) {
					licensee = str.substring("licensed.to=".length());
					continue;
				}
				if (str.startsWith("version=")) {
					str = str.substring("version=".length());
					// A value without a dot makes substring throw, and the outer catch turns that
					// into a null result for the whole license.
					String majorStr = str.substring(0, str.indexOf('.'));
					String minorStr = str.substring(1 + str.indexOf('.'));
					try {
						version[0] = Integer.parseInt(majorStr);
						version[1] = Integer.parseInt(minorStr);
					} catch (Throwable t) {
						// ignore
					}
					continue;
				}
				if (str.startsWith("license.signature=")) {
					str = str.substring("license.signature=".length());
					byte[] data = str.getBytes("ISO-8859-1");
					signature = Base64.decodeBase64(data);
					continue;
				}
				if (str.startsWith("component[")) {
					int bracketStartPos = str.indexOf('[');
					int bracketEndPos = str.indexOf(']');
					int dotPos = str.indexOf('.');
					int equalPos = str.indexOf('=');
					if (bracketStartPos == -1 || bracketEndPos == -1
							|| dotPos == -1 || equalPos == -1) {
						// ignore
						continue;
					}
					String property = str.substring(dotPos + 1, equalPos);
					String value = str.substring(equalPos + 1);
					String componentName = str.substring(
							"component[".length(), bracketEndPos);
					// The first component name is held until both expires and license have been
					// seen. For example, component[x].expires=… followed by
					// component[x].license=Full produces one Component x, after which the state
					// resets for the next pair.
					if (component == null) {
						component = componentName;
					}
					if (property.equals("expires")) {
						expires = value;
					} else if (property.equals("license")) {
						licenseType = LicenseType.fromString(value);
					}
					if (component != null && expires != null
							&& licenseType != null) {
						components.add(new Component(component, component,
								licenseType, Util.parseDate(expires)));
						component = null;
						expires = null;
						licenseType = null;
					}
				}
			}
			// The signed text is rebuilt from the parsed values, not copied from the raw lines, so
			// unrecognised lines in the file do not affect the check.
			StringBuilder verify = new StringBuilder();
			verify.append("licensed.to=").append(licensee).append("\n")
					.append("version=").append(version[0]).append('.')
					.append(version[1]);
			verify.append("\n");
			for (Iterator<Component> itr = components.iterator(); itr.hasNext();) {
				Component cmp = itr.next();
				verify.append("component[").append(cmp.getId())
						.append("].expires=")
						.append(Util.format(cmp.getExpiracyDate())).append("\n")
						.append("component[").append(cmp.getId())
						.append("].license=")
						.append(Util.format(cmp.getLicenseType())).append("\n");
			}
			if (Util.vfy(verify.toString().getBytes("ISO-8859-1"), signature)) {
				// The old format always becomes a single software with id tvc that holds all
				// parsed components.
				return new License(new Licensee(licensee), Arrays.asList(new Software(
						"tvc", "Lantato Value Components", null, null,
						version, components, null)));
			}
			return null;
		} catch (Throwable t) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
	}

	/**
	 * Every failure, including a bad signature raised by parse(Document), surfaces as
	 * LicenseNotValid.
	 */
	private static License parse(URL url) {
		try {
			return parse(Util.read(url));
		} catch (Throwable t) {
			throw new LicenseNotValid();
		}
	}

	private static License parse(Document dom) {
		Element root = dom.getDocumentElement();

		Licensee licensee = Licensee.parse(Util.element(root, "Licensee"));

		Collection<Software> softwares = new ArrayList<Software>();
		Iterator<Element> itr = Util.elements(root, "Software");
		while (itr.hasNext()) {
			Software s = Software.parse(itr.next());
			// Software elements for which Software.parse returns null are dropped, so they are
			// also left out of toBytes and the signature check.
			if (s != null) {
				softwares.add(s);
			}
		}
		License license = new License(licensee, softwares);
		// The Signature element holds hex text, which getSignature hex-decodes and then
		// Base64-decodes.
		String signature = Util.getFirstChildText(root, "Signature", false);
		if (verifyLicense(license, getSignature(signature))) {
			return license;
		}
		throw new LicenseNotValid();
	}

	private static byte[] getSignature(String str) {
		return Base64.decodeBase64(Util.fromHexString(str));
	}

	private static boolean verifyLicense(License license, byte[] signature) {
		return Util.vfy(license.toBytes(), signature);
	}

	/* package */byte[] toBytes() {
		StringBuilder s = new StringBuilder();
		s.append("lantato.license={");
		s.append("licensee={name=");
		s.append(getLicensee().getName());
		s.append("}");
		s.append(",");
		s.append("softwares={");
		for (int i = 0; i < softwares.length; i++) {
			Software sw = softwares[i];
			if (i > 0) {
				s.append(",");
			}
			s.append(sw.getId()).append("={");
			s.append("version=");
			s.append(sw.getVersionString());
			s.append(",expires=");
			s.append(Util.format(sw.getExpiracyDate()));
			s.append(",licenseType=");
			s.append(sw.getLicenseType());
			MACAddress[] macs = sw.getMACAddresses();
			// The MAC block is left out entirely when there are no addresses, so a null array and
			// an empty one give the same bytes.
			if (macs != null && macs.length > 0) {
				s.append(",macAdresses={");
				for (int j = 0; j < macs.length; j++) {
					if (j > 0) {
						s.append(",");
					}
					s.append(macs[j].value());
				}
				s.append("}");
			}
			s.append(",components={");
			Component[] components = sw.getComponents();
			for (int j = 0; j < components.length; j++) {
				Component cmp = components[j];
				if (j > 0) {
					s.append(",");
				}
				s.append(cmp.getId()).append("={");
				s.append("expires=");
				s.append(Util.format(cmp.getExpiracyDate()));
				s.append(",licenseType=");
				s.append(cmp.getLicenseType());
				s.append("}");
			}
			s.append("}");
		}
		s.append("}");
		s.append("}");
		try {
			// Every Java platform must support UTF-8, so the catch cannot be reached.
			return s.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			// never happens
			return null;
		}
	}

	// If we cannot find it by any other means, starts looking in the
	// users's home directory.
	//
	// If that fails as well, null is returned.
	private static URL findLicenseFile(String fileName) {
		// A system property with the same name as the file, such as -Dlantato.license=path, may
		// name either a folder or the file itself.
		String property = System.getProperty(fileName);
		if (Util.isNotEmpty(property)) {
			URL url = findLicense(new File(property), fileName);
			if (url != null) {
				return url;
			}
		}
		// getClassLoader returns null for classes loaded by the bootstrap loader.
		ClassLoader cl = License.class.getClassLoader();
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader();
		}
		URL url = cl.getResource(fileName);
		if (url != null) {
			return url;
		}
		// look in the folder containing the code source of this class
		try {
			ProtectionDomain pd = License.class.getProtectionDomain();
			CodeSource cs = pd.getCodeSource();
			if (cs != null) {
				url = cs.getLocation();
				// Only a code source that is a file, such as a jar, triggers the search of its
				// parent folder. A classes directory is skipped, and a location that is not a file
				// URI throws and is ignored.
				File file = new File(url.toURI());
				if (file.exists() && file.isFile()) {
					File parentDir = file.getParentFile();
					if (parentDir.exists() && parentDir.isDirectory()) {
						url = toURL(findFromDir(parentDir, fileName));
						if (url != null) {
							return url;
						}
					}
				}
			}
		} catch (Throwable ignoreThis) {
		}
		File homeDir = getHomeDirectory();
		if (homeDir != null) {
			return toURL(findFromDir(homeDir, fileName));
		}
		return null;
	}

	private static File getHomeDirectory() {
		// The USERPROFILE environment variable is tried first, then Swing's FileSystemView; any
		// failure in the latter gives null.
		String s = System.getenv("USERPROFILE");
		if (s != null) {
			File f = new File(s);
			if (f.exists() && f.isDirectory()) {
				return f;
			}
		}
		try {
			FileSystemView fsv = FileSystemView.getFileSystemView();
			File homeDir = fsv.getHomeDirectory();
			if (homeDir == null || !homeDir.exists()) {
				return null;
			}
			return homeDir;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * f must exist. A folder is searched, and a file is accepted only if it is readable and its
	 * name matches fileName, ignoring case.
	 */
	private static URL findLicense(File f, String fileName) {
		if (f.exists()) {
			File licenseFile = null;
			if (f.isDirectory()) {
				licenseFile = findFromDir(f, fileName);
			} else if (f.isFile() && f.canRead()
					&& f.getName().equalsIgnoreCase(fileName)) {
				licenseFile = f;
			}
			return toURL(licenseFile);
		}
		return null;
	}

	private static URL toURL(File file) {
		if (file != null && file.isFile() && file.canRead()) {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * The name match ignores case. listFiles returns null for a non-directory or on an I/O error,
	 * and if several names differ only in case, the first one in listing order is used.
	 */
	private static File findFromDir(File f, final String fileName) {
		File[] sub = f.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.equalsIgnoreCase(fileName)) {
					return true;
				}
				return false;
			}
		});
		if (sub != null && sub.length > 0) {
			return sub[0];
		}
		return null;
	}

	License(Licensee licensee, Collection<Software> softwares) {
		if (licensee == null) {
			throw new NullPointerException();
		}
		if (softwares == null) {
			throw new NullPointerException();
		}
		this.licensee = licensee;
		// The collection is copied into an array, so later changes to the caller's collection do
		// not affect this license.
		this.softwares = softwares.toArray(new Software[softwares.size()]);
	}

	/**
	 * Gets the licensee.
	 * 
	 * @return the licensee.
	 * @see com.lantato.ipp.Licensee
	 */
	public final Licensee getLicensee() {
		return licensee;
	}

	/**
	 * Gets the Softwares.
	 * 
	 * @return the softwares.
	 * @see com.lantato.ipp.Software
	 */
	public final Software[] getSoftwares() {
		// The array is copied so that callers cannot replace or reorder entries; the Software
		// objects themselves are shared.
		int len = softwares.length;
		Software[] ret = new Software[len];
		System.arraycopy(softwares, 0, ret, 0, len);
		return ret;
	}

	public final Status isLicenseValid(String softwareId, int... version) {
		return isLicenseValid(getSoftware(softwareId), version);
	}

	public final Status isLicenseValid(String softwareId, String componentId,
			int... version) {
		Software sw = getSoftware(softwareId);
		if (sw == null) {
			return Status.NOT_VALID;
		}
		Component cmp = sw.getComponent(componentId);
		if (cmp == null) {
			return Status.NOT_VALID;
		}
		return isLicenseValid(sw, cmp, version);
	}

	public final Status isLicenseValid(Software sw, Component cmp,
			int... version) {
		if (sw == null || cmp == null) {
			return Status.NOT_VALID;
		}
		// The component's own expiry is checked before the software-level checks.
		Date d = cmp.getExpiracyDate();
		if (d != null) {
			Date now = Calendar.getInstance().getTime();
			if (d.before(now)) {
				return Status.EXPIRED;
			}
		}
		return isLicenseValid(sw, version);
	}

	public final Software getSoftware(String id) {
		if (id != null) {
			for (Software sw : softwares) {
				// The id comparison ignores case, and the first match is returned.
				if (id.equalsIgnoreCase(sw.getId())) {
					return sw;
				}
			}
		}
		return null;
	}

	public Status isLicenseValid(Software sw, int... version) {
		if (sw != null) {
			// The checks run in a fixed order (version, then expiry, then MACs), so a license that
			// fails several of them reports only the first failure.
			if (!Util.isVersionAtLeast(version, sw.getVersion())) {
				return Status.BAD_VERSION;
			}
			Date d = sw.getExpiracyDate();
			if (d != null) {
				Date now = Calendar.getInstance().getTime();
				if (d.before(now)) {
					return Status.EXPIRED;
				}
			}
			if (MACAddress.isValid(sw.getMACAddresses())) {
				return Status.VALID;
			}
			return Status.INVALID_MAC;
		}
		return Status.NOT_VALID;
	}

	/**
	 * equals and hashCode compare the licensee and the softwares element by element, in order.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((licensee == null) ? 0 : licensee.hashCode());
		result = prime * result + Arrays.hashCode(softwares);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		License other = (License) obj;
		if (licensee == null) {
			if (other.licensee != null)
				return false;
		} else if (!licensee.equals(other.licensee))
			return false;
		if (!Arrays.equals(softwares, other.softwares))
			return false;
		return true;
	}

}
