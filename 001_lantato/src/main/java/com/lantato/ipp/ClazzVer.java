/*
 * Checks compiled classes against MD5 digests recorded in a "clazz.ident" XML resource. get and
 * find locate that resource through a class loader, and the constructor loads it into a two-level
 * map from package name to simple class name to digest. load then passes every stored digest, in
 * sorted key order, together with the parsed signature to Util.vfy, and discards all records if
 * that check fails. The vfy methods hash each class's ".class" resource and compare it with its
 * record, reporting OK, NOT_FOUND or MISMATCH.
 */
package com.lantato.ipp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClazzVer {
	public interface Callback {
		void ok(String className);
		void notfound(String className);
		void mismatch(String className);
	}

	public enum Status {
		OK, NOT_FOUND, MISMATCH
	}

	static final String FILE_NAME = "clazz.ident";

	/**
	 * Case-insensitive ordering, so names differing only in case share one entry both when parsing
	 * and when vfy looks a class up.
	 */
	static final Comparator<String> KEY_COMPARATOR = new Comparator<String>() {
		@Override public int compare(String o1, String o2) { return o1.compareToIgnoreCase(o2); }
	};

	/**
	 * Package name to simple class name to raw digest bytes; both levels use KEY_COMPARATOR, which
	 * also fixes the order in which load feeds digests to the signature check.
	 */
	private final Map<String, Map<String, byte[]>> values = new TreeMap<String, Map<String,byte[]>>(KEY_COMPARATOR);
	private byte[] sig;

	ClazzVer() {
	}

	/**
	 * Any failure while reading is swallowed and leaves the map empty, so every vfy call then
	 * returns NOT_FOUND.
	 */
	ClazzVer(final File file) {
		if (file != null && file.exists()) {
			try { load(file.toURI().toURL()); } catch (Throwable t) { }
		}
	}

	private ClazzVer(final URL url) {
		load(url);
	}

	/**
	 * Turns a package name into a resource path, e.g. "com.lantato.ipp" becomes
	 * "com/lantato/ipp/clazz.ident"; a trailing "." or "/" prevents a doubled separator. Returns
	 * null when the loader has no such resource.
	 */
	public static ClazzVer get(final String s) {
		ClassLoader cl = ClazzVer.class.getClassLoader();
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader();
		}

		StringBuilder buf = new StringBuilder();
		buf.append(s.replace('.', '/'));
		if (!s.endsWith(".") && !s.endsWith("/")) {
			buf.append('/');
		}
		buf.append(FILE_NAME);

		URL url = cl.getResource(buf.toString());
		if (url != null) {
			return new ClazzVer(url);
		} else {
			return null;
		}
	}

	/**
	 * Walks up the class's packages until a record file is found: for com.a.b.C it tries com/a/b,
	 * then com/a, then com, and returns null once no dot is left.
	 */
	public static ClazzVer find(final Class<?> clz) {
		ClassLoader cl = clz.getClassLoader();
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader();
		}

		URL url;
		String name = clz.getName();
		do {
			int i = name.lastIndexOf('.');
			if (i != -1) {
				name = name.substring(0, i);
			} else {
				return null;
			}

			String res = new StringBuilder(name.length() + FILE_NAME.length() + 1)
				.append(name.replace('.', '/'))
				.append('/')
				.append(FILE_NAME)
				.toString();
			url = cl.getResource(res);
		} while (url == null);
		return new ClazzVer(url);
	}

	/**
	 * Stops at the first entry that is not OK and returns its status; an empty record set yields
	 * OK.
	 */
	public Status vfyAll() {
		for (String p : values.keySet()) {
			for (String c : values.get(p).keySet()) {
				String className = p + '.' + c;
				Status s = vfy(className);
				if (s != Status.OK) {
					return s;
				}
			}
		}
		return Status.OK;
	}

	/**
	 * Unlike the other vfyAll, this one reports every recorded class to the callback and never
	 * stops early.
	 */
	public void vfyAll(final Callback cb) {
		for (String p : values.keySet()) {
			for (String c : values.get(p).keySet()) {
				String className = p + '.' + c;
				Status s = vfy(className);
				switch (s) {
					case OK:
						cb.ok(className);
						break;
					case NOT_FOUND:
						cb.notfound(className);
						break;
					case MISMATCH:
						cb.mismatch(className);
						break;
				}
			}
		}
	}

	/**
	 * Checks the classes in argument order and returns the first non-OK status; with no arguments
	 * it returns OK.
	 */
	public Status vfy(final Class<?>... c) {
		for (Class<?> clazz : c) {
			Status s = vfy(clazz.getName());
			if (s != Status.OK) {
				return s;
			}
		}
		return Status.OK;
	}

	/**
	 * Splits at the last dot, e.g. "com.a.B" into package "com.a" and name "B"; a name without a
	 * dot uses package "". A class absent from the records or from the class path gives NOT_FOUND.
	 */
	public Status vfy(final String className) {
		// split package and class name
		String name = className;
		String packageName = "";
		int i = className.lastIndexOf('.');
		if (i != -1) {
			packageName = className.substring(0, i);
			name = className.substring(i + 1);
		}

		// check if class exists in records
		Map<String, byte[]> m = values.get(packageName);
		if (m != null) {
			byte[] b = m.get(name);
			if (b != null) {
				// read class and check digest
				ClassLoader cl = getClass().getClassLoader();
				if (cl == null) {
					cl = ClassLoader.getSystemClassLoader();
				}

				InputStream in = cl.getResourceAsStream(className.replace('.', '/') + ".class");
				if (in != null) {
					byte[] data = digest(in);
					// digest returns an empty array when reading fails, so that case is reported
					// as a length MISMATCH against any non-empty record.
					if (data.length != b.length) {
						return Status.MISMATCH;
					} else {
						for (int x = 0; x < data.length; x++) {
							if (data[x] != b[x]) {
								return Status.MISMATCH;
							}
						}
						return Status.OK;
					}
				}
			}
		}

		return Status.NOT_FOUND;
	}

	/**
	 * Hashes the stream in 1024-byte chunks and closes it on every path; any failure yields an
	 * empty array instead of an exception.
	 */
	private static byte[] digest(final InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			int read = 0;
			byte[] data = new byte[1024];
			while ((read = in.read(data)) != -1) {
				md.update(data, 0, read);
			}

			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			return new byte[0];
		} catch (IOException e) {
			return new byte[0];
		} finally {
			try { in.close(); } catch (IOException e) { }
		}
	}

	private void load(final URL url) {
		try {
			parse(Util.read(url));

			// Yields each stored digest, package by package and class by class in sorted order.
			// The bytes field is filled when the iterator is built, so it must stay declared after
			// itr1, key and itr2, whose initializers have to run first.
			Iterator<byte[]> itr = new Iterator<byte[]>() {
				private final Iterator<String> itr1 = values.keySet().iterator();
				private String key = null;
				private Iterator<String> itr2 = null;
				private byte[] bytes = initNext();

				@Override public boolean hasNext() {
					return bytes != null;
				}

				@Override public byte[] next() {
					byte[] ret = bytes;
					bytes = initNext();
					return ret;
				}

				@Override public void remove() {
					throw new UnsupportedOperationException();
				}

				// Skips packages with no classes; returning null marks the end, which hasNext
				// reports as false.
				private byte[] initNext() {
					while (itr2 == null || !itr2.hasNext()) {
						if (itr1.hasNext()) {
							key = itr1.next();
							itr2 = values.get(key).keySet().iterator();
						} else {
							return null;
						}
					}
					String c = itr2.next();
					return bytes = values.get(key).get(c);
				}
			};

			if (!Util.vfy(itr, sig)) {
				values.clear();
			}
		} catch (Throwable t) { }
	}

	/**
	 * Expects "p" elements whose Base64 "d" attribute names a package, each holding "c" elements
	 * with a Base64 class name attribute and Base64 digest text. Repeated packages merge into one
	 * map, and a repeated class keeps the last digest.
	 */
	private void parse(final Document dom) throws UnsupportedEncodingException {
		Iterator<Element> itr = Util.elements(dom.getDocumentElement(), "p");
		while (itr.hasNext()) {
			Element e = itr.next();
			String domain = decode(e.getAttribute("d"));

			Map<String, byte[]> m = values.get(domain);
			if (m == null) {
				values.put(domain, m = new TreeMap<String, byte[]>(KEY_COMPARATOR));
			}

			Iterator<Element> itr2 = Util.elements(e, "c");
			while (itr2.hasNext()) {
				Element e2 = itr2.next();
				m.put(decode(e2.getAttribute("c")), Base64.decodeBase64(Util.getText(e2, false, false).getBytes("utf-8")));
			}
		}

		String s = Util.getFirstChildText(dom.getDocumentElement(), "sig", false);
		if (s != null) {
			// The signature text is hex that decodes to Base64, which is then decoded into the raw
			// signature; with no "sig" element the signature is null.
			setSig(Base64.decodeBase64(Util.fromHexString(s)));
		} else {
			setSig(null);
		}
	}

	/**
	 * Base64 text that holds a UTF-8 string.
	 */
	private static String decode(final String s) throws UnsupportedEncodingException {
		return new String(Base64.decodeBase64(s.getBytes("utf-8")), "utf-8");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

	/**
	 * Compares the digests byte by byte under the case-insensitive key lookup; the signature is
	 * ignored.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClazzVer other = (ClazzVer) obj;
		if (values.size() != other.values.size())
			return false;
		for (String key : values.keySet()) {
			Map<String, byte[]> m1 = values.get(key);
			Map<String, byte[]> m2 = other.values.get(key);
			if (m2 != null && m1.size() == m2.size()) {
				for (String key2 : m1.keySet()) {
					byte[] b1 = m1.get(key2);
					byte[] b2 = m2.get(key2);
					if (b2 != null && b1.length == b2.length) {
						for (int i = 0; i < b1.length; i++) {
							if (b1[i] != b2[i]) {
								return false;
							}
						}
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live map, so changes made through it alter this instance.
	 */
	Map<String, Map<String, byte[]>> values() {
		return values;
	}

	void setSig(final byte[] sig) {
		this.sig = sig;
	}

	byte[] getSig() {
		return sig;
	}
}
