package com.lantato.tvc.core.util;

import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Generic object utilitie methods
 *
 */
public final class ObjectUtils {
    
    private static final Logger logger = Logger.getLogger(ObjectUtils.class);
    
    private ObjectUtils() {
        //never instantiate this class.
    }

    /**
     * Converts the given 'name' into a corresponding enum value of enum type 'type'.
     * Whitespace and '-' characters are replaced with '_' and all other characters
     * are upper cased before the lookup.
     * Will only return the default value if a corresponding Enum value wasn't found from
     * the specified type. 
     * 
     * 
     * @param <T> the enum type
     * @param type The enum class type
     * @param name The name of the value to convert
     * @param defaultValue The value to return if no enum value matching <code>name</code> was found.
     * @return Enum value, or defaultValue if no value was found in 'type' matching <code>name</code>.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        String s = name;
        // A name that is empty or only whitespace skips the lookup and yields defaultValue.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
            try {
                char[] ch = s.toCharArray();
                for (int i = 0; i < ch.length; i++) {
                    // Each whitespace or '-' character becomes one underscore, so "in-progress
                    // state" becomes "IN_PROGRESS__STATE", with two underscores for the two
                    // spaces.
                    if (Character.isWhitespace(ch[i]) || ch[i] == '-') {
                        ch[i] = '_';
                    } else {
                        ch[i] = Character.toUpperCase(ch[i]);
                    }
                }
                // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
                // when none matches; that case maps to defaultValue below.
                return Enum.valueOf(type, new String(ch));
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * Casts an object to the type expected by the caller, or returns NULL if the object is NULL.
     * 
     * <p>
     * Note: there will be a ClassCastException at the caller if the types do not match.
     * <p>
     *  
     * <ul>
     *   <li><code>Integer x = npeSafeCast(null);</code>
     *   <li><code>Map m = npeSafeCast(new HashMap());</code>
     * </ul>
     * 
     * @param <T> Return type
     * @param obj The object to cast 
     * @return The casted value of <code>obj</code> or NULL if <code>obj</code> is null.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T npeSafeCast(Object obj) {
        if (obj == null) {
            return null;
        }
        // The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
        // caller assigns the result, not here.
        return (T) obj;
    }
    
    /**
     * Concats the objects in the array
     * @param arr Array containing the objects to write
     * @param sep The separator to use
     * @return String with objects concatenated
     */
    public static String concat(Object[] arr, String sep) {
        if (arr == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        // The separator goes before every element but the first, and an empty array gives "". A
        // null sep is appended as the text "null", unlike the Collection overload, which leaves
        // separators out.
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                s.append(sep);
            }
            if (arr[i] == null) {
                s.append("null");
            } else {
                s.append(arr[i].toString());
            }
        }
        return s.toString();
    }
    
    /**
     * Concats the objects in the Collection
     * @param c Collection containing the objects to write
     * @param sep The separator to use
     * @return String with objects concatenated
     */
    public static String concat(Collection<?> c, String sep) {
        if (c == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        Iterator<?> itr = c.iterator();
        while(itr.hasNext()) {
            Object o = itr.next();
            if (o == null) {
                s.append("null");
            } else {
                s.append(o.toString());
            }
            // Separators go only between elements, so ["a", null, "b"] with "," gives "a,null,b".
            if (sep != null && itr.hasNext()) {
                s.append(sep);
            }
        }
        return s.toString();        
    }
    
    /**
     * Serialize an object into base 64 UTF-8 encoded string.
     * 
     * @param s Object to serialize.
     * @return base 64 encoded string or null if the object has not been serialized
     * @see Serializable
     */
    public static String serialize(Serializable s) {    
        if (s != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(baos);
                
                out.writeObject(s);
                out.flush();
                // Closing before toByteArray makes sure all buffered object data has reached the
                // byte array.
                out.close();
                
                // Base64 output uses only ASCII characters, so decoding the bytes as UTF-8 maps
                // each byte to one character.
                return new String(Base64.encodeBase64(baos.toByteArray()), "utf-8");
           } catch (Exception e) {
                logger.warn("Unable to serialize the object -> base64", e);
            }
        }
        return null;
    }
   
    /**
     * Deserializes a base 64 UTF-8 encoded String into an Object.
     * 
     * @param b64 String to deserialize
     * @return An Object or null if the base64 encoded string could not be read
     */
    public static Object deserialize(String b64) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(b64)) {
            try {
                ObjectInputStream in = new 
                ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(b64.getBytes("utf-8"))));
                return in.readObject();
            } catch (Exception e) {
                // Bad base64, unknown classes and corrupt streams all end here and return null.
                logger.warn("Unable to deserialize the base 64 encoded data into an Object", e);
            }
        }
        return null;
    }
    
    /**
     * Returns index of the specific <code>value</code> in the array. 
     * <code>equals</code> method of the <code>value</code> is used with
     * the array elements.
     * 
     * @param <T> Type of the array
     * @param arr The array to search for <code>value</code>
     * @param value The value to search for.
     * @return Index of <code>value</code> in <code>arr</code> or -1 if not found.
     */
    public static <T> int indexOf(T[] arr, T value) {
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                // The reference check comes first so a null value matches a null element; equals
                // is called only on a non-null value. The first match wins.
                if (value == arr[i]) {
                    return i;
                }
                if (value != null && value.equals(arr[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Creates an instance of the class specified by the 'className' parameter.
     * If the className parameter contains arguments within parentheses, such as:
     * 
     * <ul>
     *   <li>com.acme.MyClass(arg1, arg2, arg3)</li>
     * </ul>
     * <p>
     * Then the class is instantiated through the public constructor in 'className'
     * whose parameter types match the types of the parsed arguments.
     * 
     * <p>
     * The types of arguments in the parentheses 
     * '(...)' will be either:
     * <ul>
     * <li>String (if enclosed in quotes " or ')</li>
     * <li>Boolean (true, false)</li>
     * <li>Integer (if the value is an integer)</li>
     * <li>Double (if the value is another number)</li>
     * </ul>
     * 
     * <p>
     * Notes or limitations:
     * <ul>
     *   <li>The type of arguments is determined automatically (User CANNOT explicitly define the type).</li>
     *   <li>Quotes inside a quoted string can be escaped with a backslash, ie. 'string\'with\'quotes'.</li>
     *   <li>If no arguments have been declared, then the no-argument constructor will be called.</li>
     * </ul>
     * 
     * <p>
     * Example 1: Returns null
     * <code>
     *   ObjectUtils.createInstance(null, Object.class);
     *   ObjectUtils.createInstance("", Object.class);
     * </code>
     * <p>
     * Example 2: Create an instance of MyClass with the no-argument constructor
     * <code>
     *   ObjectUtils.createInstance("com.acme.MyClass", MyObject.class);
     *   ObjectUtils.createInstance("com.acme.MyClass()", MyObject.class);
     * </code>
     * 
     * <p>
     * Example 3: Create an instance of MyClass with the arguments "x" (String) and 10 (Integer)
     * <code>ObjectUtils.createInstance("com.acme.MyClass('x', 10)", MyObject.class);</code>
     * 
     * @param <T> Expected return type
     * @param className Name of the class 
     * @param type The expected type
     * @return An instance of <code>className</code> or null if no instance could be created
     * @see #createInstance(String, Class, ClassLoader)
     */
    public static <T> T createInstance(String className, Class<T> type) {
        // Passing no loader makes the three-argument form use this class's loader.
        return createInstance(className, type, null);
    }
    
    
    /**
     * This method is same as {@link ObjectUtils#createInstance(String, Class)} with exception that 
     * a specific classloader can be used.
     * <p>
     * The classloader will be used to load the class. If no classloader is given, the
     * classloader of this class is used.
     * <p>
     * @see ClassLoader
     * @see #createInstance(String, Class)
     * @param <T> Expected return type
     * @param className Name of the class 
     * @param type The expected type
     * @param classLoader The class loader to use when loading the class
     * @return An instance of <code>className</code> or null if no instance could be created
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T createInstance(String className, Class<T> type, ClassLoader classLoader) {    
        if (StringUtils.isOnlyWhitespaceOrEmpty(className)) {
            return null;
        }
        if (classLoader == null) {
            classLoader = ObjectUtils.class.getClassLoader();
        }
        // The first '(' and the last ')' are used, so quoted arguments may contain parentheses.
        // Anything after the last ')' is dropped from the class name.
        int start = className.indexOf('(');
        int end = className.lastIndexOf(')');    
        List<Class<?>> argTypes = null;
        List<Object> argValues = null;
        // Without a ')' after the '(', the whole text, including the '(', is passed on as the
        // class name.
        if (start != -1 && end > start) {    
            String argStr = className.substring(start + 1, end);
            className = className.substring(0, start);
            // "MyClass()" or "MyClass(  )" leaves argTypes null, which selects the no-argument
            // constructor.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(argStr)) {
                char[] ch = argStr.toCharArray();
                int len = ch.length;
                argTypes = new ArrayList<Class<?>>();
                argValues = new ArrayList<Object>();
                //Iterate through the params and build a 
                //list of arguments so we can instantiate the class.
                for (int i = 0; i < len; i++) {
                    char c = ch[i];                    
                    // Commas only separate arguments. Unquoted characters outside the branches
                    // below, such as the space in "('x', 10)", are skipped one at a time.
                    if (c == ',') {
                        continue;
                    } else if (c == '\'' || c == '"') {
                        //Find the end quote starting search from next character after the begin quote.
                        i++;
                        //Escape quotes.
                        boolean escape = false;
                        StringBuilder s = new StringBuilder();
                        for (;i < len; i++) {                             
                            if (escape || ch[i] != '\\') {
                                if (escape || ch[i] != c) {
                                    s.append(ch[i]);
                                    escape = false;
                                } else {
                                    break;
                                }
                            } else {
                                escape = true;
                            }
                        }
                        argTypes.add(String.class);
                        argValues.add(s.toString());
                    } else if ((c == 't' || c == 'T' || c == 'f' || c == 'F')) {
                        // The token runs up to the next comma, which the outer loop's i++ then
                        // skips. A token such as "foo" that is not true or false stays a String.
                        int j = i; //store the old position
                        for (;i < len && ch[i] != ','; i++) {}
                        String s = new String(ch, j, (i - j));
                        if ("true".equalsIgnoreCase(s)) {
                            argTypes.add(Boolean.class);
                            argValues.add(Boolean.TRUE);
                        } else if ("false".equalsIgnoreCase(s)) {
                            argTypes.add(Boolean.class);
                            argValues.add(Boolean.FALSE);
                        } else {
                            //Values such as 't' or 'f' in
                            //com.acme.MyClass(10, t, f, 5.0)
                            //are passed as strings.
                            argTypes.add(String.class);
                            argValues.add(s);
                        }
                    } else if (c == '-' || (c >= '0' && c <= '9')) {
                        //First check if the value is an integer, then if it is a double
                        int j = i; //store the old position
                        for (;i < len && ch[i] != ','; i++) {}
                        String s = new String(ch, j, (i - j));
                        if (StringUtils.isInteger(s)) {
                            argTypes.add(Integer.class);
                            argValues.add(Integer.parseInt(s));
                        } else if (StringUtils.isNumber(s)) {
                            argTypes.add(Double.class);
                            argValues.add(Double.parseDouble(s));
                        } else {
                            argTypes.add(String.class);
                            argValues.add(s);
                        }
                    }
                }
                
            }     
            if (logger.isDebugEnabled()) {                
                logger.debug(String.format("About to create instance of class %s with arguments %s [argtypes=%s]", className, concat(argValues, ","), concat(argTypes, ",")));
            }
        } else {
            if (logger.isDebugEnabled()) {    
                logger.debug(String.format("Creating instance [className=%s]", className));
            }
        }
        try {
            //Load and initialize the class
            Class<?> cls = Class.forName(className, true, classLoader);                
            // The check happens before construction, so no instance of an unexpected type is
            // created.
            if (!type.isAssignableFrom(cls)) {
                logger.warn(String.format("The class %s is not assignable from %s", className, type.getName()));
                return null;
            }
            // getConstructor matches parameter types exactly. The parsed arguments are boxed
            // types, so a constructor declared with int or boolean is not found and null is
            // returned.
            if (argValues != null && argTypes != null) {
                return (T) type.cast(
                        cls.getConstructor(argTypes.toArray(new Class[argTypes.size()])).newInstance(
                        argValues.toArray(new Object[argValues.size()]))
                );
            } else {
                // This needs an accessible no-argument constructor.
                return  (T) type.cast(cls.newInstance());
            }
        }  catch (Throwable t) {
            // Throwable also covers linkage and initializer errors and constructor failures. All
            // of them are logged, and null is returned.
            logger.error(String.format("Error creating instance [className=%s]", className), t);
        }
        return null;
    }
    
    /**
     * Checks if the <code>className</code> contains a method with <code>methodName</code>
     * with specified amount or arguments
     * 
     * @param className Name of the class 
     * @param methodName Name of the method 
     * @param argCount Number of accepted arguments in the method
     * @return True if <code>className</code> contains a method with <code>MethodName</code> or false if the class doesn't contain the method name.
     */
    public static boolean isHavingMethodWithArgCount(String className, String methodName, int argCount) {
        try {
            // Only ClassNotFoundException is caught; linkage errors from loading still propagate.
            // getMethods sees public methods only, inherited ones included.
            Class<?> c = Class.forName(className);
            for (Method m : c.getMethods()) {
                if (m.getName().equals(methodName)) {
                    Class<?>[] paramTypes = m.getParameterTypes();
                    // Any overload with this parameter count is enough.
                    if (paramTypes.length == argCount) {
                        return true;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Checks if the <code>className</code> has a public method named <code>methodName</code>.
     */
    public static boolean isHavingMethod(String className, String methodName) {
        try {
            Class<?> c = Class.forName(className);
            for (Method m : c.getMethods()) {
                if (m.getName().equals(methodName)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return false;
    }
    
    /**
     * Wraps the object into an enumeration containing only that object.
     * If the object is null, the enumeration is empty.
     *   
     * @param <T> Type of the object
     * @param object Object
     * @return Object as {@link Enumeration}
     */
    public static <T> Enumeration<T> toEnumeration(T object) {
        return new SingleItemEnumeration<T>(object);
    }


    /**
     * A null value makes the enumeration empty. Once the value is consumed, nextElement returns
     * null rather than throwing.
     */
    private static final class SingleItemEnumeration<T> implements Enumeration<T> {
        private T value;
        private SingleItemEnumeration(T value) {
            super();
            this.value = value;
        }
        public boolean hasMoreElements() {
            return value != null;
        }
        public T nextElement() {
            T ret = value;
            value = null;
            return ret;
        }
    }
    
}
