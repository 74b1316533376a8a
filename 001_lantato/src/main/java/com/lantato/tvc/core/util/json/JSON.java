package com.lantato.tvc.core.util.json;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.json.JSONSerializerHelper;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts Java values to JSON text; an instance keeps pretty-print, null-skipping and indent
 * depth as mutable state, so one instance should not be shared across concurrent conversions.
 */
public class JSON {

	public JSON() {
		this(false);
	}

	public JSON(boolean isPrettyPrint) {
		this(isPrettyPrint, false);
	}

	public JSON(boolean isPrettyPrint, boolean ignoreNull) {
		this.isPrettyPrint = isPrettyPrint;
		this.ignoreNull = ignoreNull;
	}

	/**
	 * levels is the starting indent depth, used when a JSONWriter hands nested bean output to this
	 * converter.
	 */
	public JSON(boolean isPrettyPrint, boolean ignoreNull, int levels) {
		this.isPrettyPrint = isPrettyPrint;
		this.ignoreNull = ignoreNull;
		this.levels = levels;
	}

	public boolean isPrettyPrint() {
		return isPrettyPrint;
	}

	public void setPrettyPrint(boolean prettyPrint) {
		this.isPrettyPrint = prettyPrint;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	/**
	 * A StringWriter never throws IOException, so the exception is swallowed and the text written
	 * so far is returned.
	 */
	public String convert(Object o) {
		StringWriter s = new StringWriter();
		try {
			convert(s, o);
		} catch (IOException e) {
			// the String writer does not throw IOException.
			// unless, of course, there's not enough memory.
		}
		return s.toString();
	}

	public String convert(byte b) {
		return String.valueOf(b);
	}

	public String convert(short s) {
		return String.valueOf(s);
	}

	public String convert(int i) {
		return String.valueOf(i);
	}

	public String convert(long l) {
		return String.valueOf(l);
	}

	public String convert(float f) {
		return String.valueOf(f);
	}

	public String convert(double d) {
		return String.valueOf(d);
	}

	public String convert(boolean b) {
		return String.valueOf(b);
	}

	/**
	 * Unlike the primitive overloads, a char is quoted and escaped, so 'a' becomes "a" with
	 * quotes.
	 */
	public String convert(char c) {
		return "\"" + StringUtils.escapeJavaStringForJSON(String.valueOf(c)) + "\"";
	}

	@SuppressWarnings("unchecked")
	public void convert(Writer out, Object o) throws IOException {

		// Handle null
		// A null value is written as "null".
		if (o == null) {
			out.write("null");
		}

		// Handle JSONValue
		// A JSONValue instance is _decoded_ using an intermediary representation
		// and converted into a "normal" value.
		else if (o instanceof JSONValue) {
			// The unwrapped value goes through the full dispatch again, so it may itself be a
			// JSONValue, JSONRaw or anything else handled here.
			convert(out, ((JSONValue) o).getJSONValue());
		}

		// Handle JSONRaw
		// A JSONRaw instance is unlike a JSONValue instance a raw value representation
		// which is written directly to the output writer.
		else if (o instanceof JSONRaw) {
			String value = ((JSONRaw) o).getValue();
			// Written verbatim with no quoting or escaping; a null value becomes the literal null.
			out.write((value != null) ? value : "null");
		}

		// Handle JSONWriteable
		else if (o instanceof JSONWriteable) {
			((JSONWriteable) o).toJSON(new JSONWriter(out, ignoreNull, isPrettyPrint, levels));
		}

		// Handle already serialized objects
		else if (o instanceof DataType) {
			try {
				JSONSerializerHelper.serialize((DataType) o, out);
			} catch (SerializeException ex) {
				// Serializer failures are rethrown as IOException so callers see one checked
				// exception type.
				throw new IOException(ex);
			}
		}

		// Numbers and boolean both have their own toString() methods, so we
		// just use those.
		else if (o instanceof Number || o instanceof Boolean) {
			// This check comes before the bean fallback; otherwise numbers would be introspected
			// as beans.
			out.write(o.toString());
		}

		// String and its ilk are a little more complicated, but still pretty
		// simple.
		else if (o instanceof String || o instanceof Character) {
			out.write("\"");
			out.write(StringUtils.escapeJavaStringForJSON(o.toString()));
			out.write("\"");
		}

		// Dates are just converted to long (msec since the epoch)
		else if (o instanceof Date) {
			// A Date goes through Calendar so both produce the same epoch-millisecond number, e.g.
			// the epoch itself gives 0.
			Calendar c = new GregorianCalendar();
			c.setTime((Date) o);
			convert(out, c);
		} else if (o instanceof Calendar) {
			convert(out, (Calendar) o);
		}

		// Throwables should be represented as JavaScript Errors
		else if (o instanceof Throwable) {
			// The output is a JavaScript expression, not valid JSON, so strict JSON parsers will
			// reject it.
			String message = ((Throwable) o).getMessage();
			out.write("new Error(\"");
			out.write(StringUtils.escapeJavaStringForJSON(message));
			out.write("\")");
		}

		// For collections and maps, we want to write the contents.
		else if (o instanceof Collection) {
			out.write("[");
			for (Iterator<?> i = ((Collection) o).iterator(); i.hasNext();) {
				convert(out, i.next());
				if (i.hasNext()) {
					out.write(",");
				}
			}
			out.write("]");
		} else if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			out.write("{");
			int count = 0;
			// count tracks written entries rather than the loop index, so skipped null values
			// never leave a leading or doubled comma.
			for (Object name : m.entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) name;

				Object key = e.getKey();
				Object value = e.getValue();

				// dont write null values if ignore null is set
				if (ignoreNull && value == null) {
					continue;
				}

				if (count++ > 0) {
					out.write(",");
				}

				// The key goes through convert, so a String key is quoted, but a numeric key is
				// written bare and yields non-JSON output.
				convert(out, key);
				out.write(":");
				convert(out, value);
			}
			out.write("}");
		}

		// arrays are easy, and to some extent easier to convert than a Java
		// collection
		else if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				convert(out, a[i]);
			}
			out.write("]");
		} else if (o instanceof byte[]) {
			byte[] a = (byte[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof short[]) {
			short[] a = (short[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof int[]) {
			int[] a = (int[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof long[]) {
			long[] a = (long[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof float[]) {
			float[] a = (float[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof double[]) {
			double[] a = (double[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof char[]) {
			char[] a = (char[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				// Chars in a char[] are written without quotes, unlike a single char or Character,
				// so letters produce invalid JSON.
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		} else if (o instanceof boolean[]) {
			boolean[] a = (boolean[]) o;
			out.write("[");
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					out.write(",");
				}
				out.write(String.valueOf(a[i]));
			}
			out.write("]");
		}

		// enum values are quoted using their toString().
		else if (o instanceof Enum) {
			out.write("\"");
			out.write(StringUtils.escapeJavaStringForJSON(o.toString()));
			out.write("\"");
		}

		// Class objects are translated to the name of the class
		// in lieu of something better to do
		else if (o instanceof Class) {
			convert(out, ((Class<?>) o).getName());
		}

		// The rest are JavaBeans, which are unordered and have no identity
		// except for their properties. As such, they are aptly represented
		// as
		// JavaScript Objects that is, maps from property names to values.
		else {
			out.write("{");
			// levels is raised only while this bean's properties are written, and the finally
			// block lowers it again, even if writing fails.
			if (isPrettyPrint) {
				levels++;
			}
			try {
				Class<?> c = o.getClass();
				// Class-level discard settings apply to every property; a property annotation can
				// discard more but cannot override them to keep a value.
				JSONObject object = c.getAnnotation(JSONObject.class);
				BeanInfo beanInfo = getBeanInfo(c);
				PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
				int count = 0;
				// Reused one-element array that holds the default property name, so no array is
				// allocated for each property.
				String[] singleName = new String[1];
				for (PropertyDescriptor descriptor : descriptors) {
					String name = descriptor.getName();

					// Get JSONProperties settings for this property
					Method readMethod = descriptor.getReadMethod();
					if (readMethod != null) {
						// Skip this property if it should be excluded
						JSONProperty property = readMethod.getAnnotation(JSONProperty.class);
						if (property == null || !property.exclude()) {

							// Read the value
							Object val;
							try {
								// Getters that throw are silently skipped, so one failing property
								// never aborts the whole object.
								val = readValue(o, readMethod);
							} catch (Exception ex) {
								// this property is not readable : skip
								// it.
								continue;
							}

							// If the value should be skipped (null or empty)
							// then continue
							if (ignoreNull && val == null) {
								continue;
							}
							if (object != null) {
								if (object.discardNull() && val == null) {
									continue;
								}
								if (object.discardEmpty() && isEmpty(val)) {
									continue;
								}
							}

							// Get property name(s)
							String[] names = null;
							if (property != null) {
								if (property.discardNull() && val == null) {
									continue;
								}
								if (property.discardEmpty() && isEmpty(val)) {
									continue;
								}

								// Read property name(s)
								names = property.name();
							}

							// If no name was set, use name
							if (names == null || names.length == 0) {
								// With no names set in the annotation, the bean property name is
								// used.
								singleName[0] = name;
								names = singleName;
							}

							// Write property
							for (String name2 : names) {
								if (count++ > 0) {
									out.write(",");
								}

								if (isPrettyPrint) {
									indent(out);
								}
								out.write("\"");
								// Property names are written without escaping, so they must not
								// contain quotes or backslashes.
								out.write(name2);
								out.write("\":");
								convert(out, val);
							}
						}

					}
				}
			} catch (IntrospectionException ex) {
				// skip
			} finally {
				if (isPrettyPrint) {
					levels--;
				}
			}
			if (isPrettyPrint) {
				indent(out);
			}
			out.write("}");
		}
	}

	// -- PRIVATE
	//-----------------------------------------------------------------------------------------------------------------

	private boolean isPrettyPrint;
	private boolean ignoreNull;
	private int levels;

	private Object readValue(Object o, Method readMethod) throws IllegalAccessException, InvocationTargetException {
		// Accessibility is forced only for the call and then restored, so non-public getters can
		// be read without leaving the Method changed.
		boolean accessible = readMethod.isAccessible();
		try {
			if (!accessible) {
				readMethod.setAccessible(true);
			}
			Object val = readMethod.invoke(o);
			return val;
		} finally {
			if (!accessible && readMethod.isAccessible()) {
				readMethod.setAccessible(accessible);
			}
		}
	}

	/**
	 * Concurrent map with check-then-put, safe for concurrent conversions; it
	 * is never cleared, so it holds one entry per bean class.
	 */
	private static final Map<Class<?>, BeanInfo> BEAN_INFO_CACHE = new ConcurrentHashMap<Class<?>, BeanInfo>();

	private BeanInfo getBeanInfo(Class<?> c) throws IntrospectionException {
		if (!BEAN_INFO_CACHE.containsKey(c)) {
			// Stopping at Object.class leaves out getClass(), so no "class" property appears.
			BEAN_INFO_CACHE.put(c, Introspector.getBeanInfo(c, Object.class));
		}
		return BEAN_INFO_CACHE.get(c);
	}

	private void indent(Writer out) throws IOException {
		out.write("\n");
		for (int k = 0; k < levels; k++) {
			out.write("    ");
		}
	}

	/*
	 * Overloads of the primitive type conversions that write to a writer.
	 */

	public void convert(Writer out, byte b) throws IOException {
		out.write(convert(b));
	}

	public void convert(Writer out, short s) throws IOException {
		out.write(convert(s));
	}

	public void convert(Writer out, int i) throws IOException {
		out.write(convert(i));
	}

	public void convert(Writer out, long l) throws IOException {
		out.write(convert(l));
	}

	public void convert(Writer out, float f) throws IOException {
		out.write(convert(f));
	}

	public void convert(Writer out, double d) throws IOException {
		out.write(convert(d));
	}

	public void convert(Writer out, boolean b) throws IOException {
		out.write(convert(b));
	}

	public void convert(Writer out, char c) throws IOException {
		out.write(convert(c));
	}

	private void convert(Writer out, Calendar c) throws IOException {
		out.write(Long.toString(c.getTimeInMillis()));
	}

	/**
	 * True for null, for an empty collection or map, and for a zero-length array of any type,
	 * primitive ones included; any other value, including an empty String, counts as non-empty.
	 */
	private static boolean isEmpty(Object object)  {
	    if (object == null) {
	        return true;
	    }
	    if (object instanceof Collection) {
	        return ((Collection<?>) object).isEmpty();
	    }
	    if (object instanceof Map) {
	        return ((Map<?, ?>) object).isEmpty();
	    }
	    if (object instanceof Object[]) {
	        return ((Object[]) object).length == 0;
	    }
	    if (object.getClass().isArray()) {
	        return Array.getLength(object) == 0;
	    }
	    return false;
	}

}
