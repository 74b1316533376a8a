/*
 * Turns arbitrary Java values into DataType nodes (literal, array, struct or xml) and turns such
 * nodes back into Java values of a requested class. pack looks up an extension by the value's
 * runtime class, then tries the literal, array and xml rules in that order, and treats anything
 * else as a struct. unpack returns the node itself when it already fits the target, otherwise
 * looks up an extension by the target class and then dispatches on the node's kind. Arrays, maps
 * and beans recurse through pack and unpack, and IntrospectStruct receives this converter and the
 * same extensions for its properties. The only state is the static logger and the
 * primitive-to-wrapper table.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.types.Array;
import com.lantato.tvc.core.xml.ajax.types.DefaultArray;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;
import com.lantato.tvc.core.xml.ajax.types.DefaultXml;
import com.lantato.tvc.core.xml.ajax.types.Literal;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.core.xml.ajax.types.Xml;
import com.lantato.tvc.log4j.Logger;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConverterImpl implements Converter {
    private static final Logger logger = Logger.getLogger(ConverterImpl.class);
    
    /*
     * Pack the object.
     */
    @Override
    public DataType pack(Object o, ConverterExtensions exts) throws ConvertionException {
        // A null value packs to null, so null elements inside arrays, collections and map values
        // become null items.
        if(o == null) {
            return null;
        }
        Class<?> datatype = o.getClass();

        // Extensions are checked before the built-in rules, so an extension claiming String or
        // Integer replaces the literal handling for that class.
        if (exts != null) {
            ConverterExtension e = exts.getExtension(datatype);
            if(e != null) {
                return e.pack(o);                   
            }
        }

        // The order matters. Literal comes before xml, and xml comes before the struct fallback,
        // so a DOM Element is not introspected as a bean.
        if(isLiteral(datatype)) {
            return asLiteral(o);
        }
        if(isArray(datatype)) {
            return asArray(o, exts);
        }
        if(isXml(datatype)) {
            return asXml(o);
        }
        // Everything not matched above ends up here, including every Map, since a Map is not a
        // Collection.
        return asStruct(o,exts);
    }
    

    /*
     * Helper methods for dataype identification.
     */

    public boolean isLiteral(Class<?> datatype) {
        if(datatype == null) {
            return false;
        }
        // isPrimitive only matters for callers passing a declared type such as int.class, because
        // a packed object's runtime class is always a wrapper. Any Number subclass passes this
        // test, but asLiteral converts only the six boxed number types; others, such as
        // BigDecimal, reach its ConvertionException.
        return (
            datatype.isPrimitive() ||
            datatype.isEnum() ||
            datatype == String.class ||
            datatype == StringBuilder.class ||
            datatype == StringBuffer.class ||
            datatype == Boolean.class ||
            datatype == Character.class ||
            Number.class.isAssignableFrom(datatype) ||
            Date.class.isAssignableFrom(datatype) ||
            Calendar.class.isAssignableFrom(datatype)
        );
    }

    public boolean isArray(Class<?> datatype) {
        if(datatype == null) {
            return false;
        }
        // Java arrays of any component type and any Iterator count as arrays. A Map is not
        // included and goes to asStruct.
        return (
            Array.class.isAssignableFrom(datatype) ||
            Collection.class.isAssignableFrom(datatype) ||
            Iterator.class.isAssignableFrom(datatype) ||
            datatype.isArray()
        );
    }

    public boolean isXml(Class<?> datatype) {
        if(datatype == null) {
            return false;
        }
        // A DOM Document qualifies as well, and asXml converts it through its root element.
        return (
            Xml.class.isAssignableFrom(datatype) ||
            Element.class.isAssignableFrom(datatype) ||
            Document.class.isAssignableFrom(datatype)
        );
    }

    
    /*
     * Data type conversions.
     */
    
    public Literal asLiteral(Object object) throws ConvertionException {
        if(object == null) {
            throw new NullPointerException();
        }
        
        // The string types are matched by exact class here and in isLiteral, because both classes
        // are final.
        if(object instanceof String) {
            return new DefaultLiteral((String)object);
        }
        else if(object instanceof StringBuilder) {
            return new DefaultLiteral((StringBuilder)object);
        }
        else if(object instanceof StringBuffer) {
            return new DefaultLiteral((StringBuffer)object);
        }
        else if(object instanceof Boolean) {
            return new DefaultLiteral((Boolean)object);
        }
        else if(object instanceof Byte) {
            return new DefaultLiteral((Byte)object);
        }
        else if(object instanceof Short) {
            return new DefaultLiteral((Short)object);
        }
        else if(object instanceof Character) {
            return new DefaultLiteral((Character)object);
        }
        else if(object instanceof Integer) {
            return new DefaultLiteral((Integer)object);
        }
        else if(object instanceof Long) {
            return new DefaultLiteral((Long)object);
        }
        else if(object instanceof Float) {
            return new DefaultLiteral((Float)object);
        }
        else if(object instanceof Double) {
            return new DefaultLiteral((Double)object);
        }
        else if(object instanceof Date) {
            return new DefaultLiteral((Date)object);
        }
        else if(object instanceof Calendar) {
            return new DefaultLiteral((Calendar)object);
        }
        else if(object instanceof Enum) {
            return new DefaultLiteral(object.toString());
        }

        // Reached by literal-accepted classes that have no branch above, such as a Number subclass
        // outside the boxed six.
        logger.warn("Unknown literal type: " + object.getClass().getName());
        throw new ConvertionException(
        	"Unknown literal type: " + object.getClass().getName(), 
        	"tvc.core.xml.ajax.converter.error.unknownLiteralType", 
        	new Object[] { object.getClass().getName() } 
        );
    }

    public Array asArray(Object object, ConverterExtensions exts) throws ConvertionException {
        if(object == null) {
            throw new NullPointerException();
        }

        // An existing Array node is returned as is, so already-packed data passes through
        // unchanged.
        if(object instanceof Array) {
            return (Array)object;
        }

        // Array covariance makes String[], Integer[] and nested arrays such as int[][] match here.
        // Each element goes through pack, so extensions apply to each element.
        if(object instanceof Object[]) {
            DefaultArray array = new DefaultArray();
            Object[] oa = (Object[])object;
            for(Object element : oa) {
                array.addItem(pack(element, exts));
            }
            return array;
        }
        // Primitive arrays are handed whole to the matching DefaultArray.add overload and do not
        // go through pack, so extensions never see their elements.
        if(object instanceof boolean[]) {
            DefaultArray array = new DefaultArray();
            array.add((boolean[])object);
            return array;
        }
        if(object instanceof byte[]) {
            DefaultArray array = new DefaultArray();
            array.add((byte[])object);
            return array;
        }
        if(object instanceof short[]) {
            DefaultArray array = new DefaultArray();
            array.add((short[])object);
            return array;
        }
        if(object instanceof char[]) {
            DefaultArray array = new DefaultArray();
            array.add((char[])object);
            return array;
        }
        if(object instanceof int[]) {
            DefaultArray array = new DefaultArray();
            array.add((int[])object);
            return array;
        }
        if(object instanceof long[]) {
            DefaultArray array = new DefaultArray();
            array.add((long[])object);
            return array;
        }
        if(object instanceof float[]) {
            DefaultArray array = new DefaultArray();
            array.add((float[])object);
            return array;
        }
        if(object instanceof double[]) {
            DefaultArray array = new DefaultArray();
            array.add((double[])object);
            return array;
        }
        if(object instanceof Collection) {
            DefaultArray array = new DefaultArray();
            for(Object element : (Collection<?>)object) {
                array.addItem(pack(element, exts));
            }
            return array;
        }
        // Packing drains the iterator; the caller's iterator is exhausted afterwards and cannot be
        // packed a second time.
        if(object instanceof Iterator) {
            DefaultArray array = new DefaultArray();
            @SuppressWarnings("unchecked")
            Iterator<Object> iterator = (Iterator)object;
            while(iterator.hasNext()) {
                array.addItem(pack(iterator.next(), exts));
            }
            return array;
        }

        logger.warn("Unknown array type: " + object.getClass().getName());
        throw new ConvertionException(
        	"Unknown array type: " + object.getClass().getName(), 
        	"tvc.core.xml.ajax.converter.error.unknownArrayType", 
        	new Object[] { object.getClass().getName() } 
        );
    }

    public Struct asStruct(Object object, ConverterExtensions exts) throws ConvertionException {
        if(object == null) {
            throw new NullPointerException();
        }

        // An existing Struct node passes through unchanged, just as Array does in asArray.
        if(object instanceof Struct) {
            return (Struct)object;
        }
        
        if(object instanceof Map) {
            DefaultStruct s = new DefaultStruct();
            boolean success;
            for(Object rawEntry : ((Map<?, ?>)object).entrySet()) {
            	@SuppressWarnings("unchecked")
            	Map.Entry<Object, Object> entry = (Map.Entry)rawEntry;
            	success = false;
            	Object key = entry.getKey(); 
            	// Only String or Enum keys are accepted, and an enum key becomes its toString()
            	// text. A null key, or a key such as Integer 1, leaves success false and aborts
            	// the whole map with a ConvertionException.
            	if(key instanceof String || key instanceof Enum) {
            		success = s.set(entry.getKey().toString(), pack(entry.getValue(), exts));
            	}
                if(!success) {
                	logger.warn("Property transfer failed: " + entry.getKey());
                    throw new ConvertionException(
                    	"Property transfer failed",
                    	"tvc.core.xml.ajax.converter.error.transfer",
                    	new Object[] { entry.getKey(), entry.getValue() } 
                    );
                }
            }
            return s;
        }

        // Any other object is wrapped as a bean view, which receives this converter and the same
        // extensions for packing its property values.
        try {
            return new IntrospectStruct(object, this, exts);
        } catch (IntrospectionException e) {
        	logger.warn("Failed to introspect object", e);
            throw new ConvertionException(
                "Introspection failed", 
                e, 
                "tvc.core.xml.ajax.converter.error.introspect",
                new Object[] { object } 
            );
        }
    }

    public Xml asXml(Object object) throws ConvertionException {
        if(object == null) {
            throw new NullPointerException();
        }

        if(object instanceof Xml) {
            return (Xml)object;
        }

        if(object instanceof Element) {
            return new DefaultXml((Element)object);
        }

        // A Document without a root element packs to null rather than failing.
        if(object instanceof Document) {
            Element docElem = ((Document)object).getDocumentElement();
            if(docElem == null) {
                return null;
            }
            return new DefaultXml(docElem);
        }
        
        logger.warn("Unknown xml type: " + object.getClass().getName());
        throw new ConvertionException(
        	"Unknown xml type: " + object.getClass().getName(), 
        	"tvc.core.xml.ajax.converter.error.unknownXmlType", 
        	new Object[] { object.getClass().getName() } 
        );
    }


    /*
     * Unpack data types.
     */

    @Override
    public Object unpack(DataType o, Class<?> datatype, ConverterExtensions exts) throws ConvertionException {
        // This check comes before the null-type check, so a null node unpacks to null even when
        // the target is null or primitive; unpackStruct relies on this for null map values.
        if(o == null) {
            if(logger.isDebugEnabled()) {
                logger.debug("Unpacking null");
            }
            return null;
        }
        if(datatype == null) {
            throw new NullPointerException();
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Unpacking a " + o.description() + " into " + datatype.getName());
        }

        // With a target of Object or a DataType interface, the node itself is returned and not a
        // plain Java value. For example, unpack(literal, Object.class) yields the Literal.
        if(datatype.isAssignableFrom(o.getClass())) {
            return o;
        }

        // Here the extension lookup uses the target class, whereas pack uses the value's runtime
        // class.
        if (exts != null) {
            ConverterExtension e = exts.getExtension(datatype);
            if(e != null) {
                return e.unpack(o, datatype);
            }
        }

        // Dispatch follows the node's kind, and each unpackX method then checks whether it can
        // produce the target class.
        if(o instanceof Literal) {
            return unpackLiteral((Literal)o, datatype);
        }
        else if(o instanceof Array) {
            return unpackArray((Array)o, datatype, exts);
        }
        else if(o instanceof Struct) {
            return unpackStruct((Struct)o, datatype, exts);
        }
        else if(o instanceof Xml) {
            return unpackXml((Xml)o, datatype);
        }

        logger.warn("Unknown data type: " + o.getClass().getName());
        throw new ConvertionException(
        	"Unknown data type: " + o.getClass().getName(), 
        	"tvc.core.xml.ajax.converter.error.unpackUnknownDataType", 
        	new Object[] { o.getClass().getName() } 
        );
    }
    
    public Object unpackLiteral(Literal literal, Class<?> datatype) throws ConvertionException {
        DefaultLiteral defLiteral = null;
        // Any other Literal implementation is copied into a DefaultLiteral from its get() value,
        // so the toX helpers below are always available.
        if (literal instanceof DefaultLiteral) {
            defLiteral = (DefaultLiteral)literal;
        } else {
            defLiteral = new DefaultLiteral(literal.get());
        }
        // For example, int.class becomes Integer.class so that it reaches the toInteger branch,
        // and the boxed result is unboxed by the caller.
        if(datatype.isPrimitive()) {
            datatype = WRAPPERS.get(datatype);
        }
        try {
            if(datatype == Boolean.class) {
                return defLiteral.toBoolean();
            }
            if(datatype == Byte.class) {
                return defLiteral.toByte();
            }
            if(datatype == Short.class) {
                return defLiteral.toShort();
            }
            if(datatype == Character.class) {
                return defLiteral.toCharacter();
            }
            if(datatype == Integer.class) {
                return defLiteral.toInteger();
            }
            if(datatype == Long.class) {
                return defLiteral.toLong();
            }
            if(datatype == Float.class) {
                return defLiteral.toFloat();
            }
            if(datatype == Double.class) {
                return defLiteral.toDouble();
            }
            // A target of plain Number gets a Double.
            if(datatype == Number.class) {
                return defLiteral.toDouble();
            }
            if(datatype == String.class) {
                return defLiteral.toString();
            }
            if(datatype == StringBuilder.class) {
                return new StringBuilder(defLiteral.toString());
            }
            if(datatype == StringBuffer.class) {
                return new StringBuffer(defLiteral.toString());
            }
            if(datatype == Date.class) {
                return defLiteral.toDate();
            }
            if(datatype == Calendar.class) {
                return defLiteral.toCalendar();
            }
            // A Date subclass is built with its public no-arg constructor and then set to the
            // parsed time. A class without that constructor fails in instantiate.
            if(Date.class.isAssignableFrom(datatype)) {
                Date date = (Date)instantiate(datatype);
                date.setTime(defLiteral.toDate().getTime());
                return date;
            }
            // When the calendar from toCalendar already fits the target class, it is returned
            // directly. Otherwise a new instance of the target, built with its no-arg constructor,
            // is set to the same time.
            if(Calendar.class.isAssignableFrom(datatype)) {
                Calendar tmp = defLiteral.toCalendar();
                if(datatype.isAssignableFrom(tmp.getClass())) {
                    return tmp;
                }
                Calendar cal = (Calendar)instantiate(datatype);
                cal.setTime(tmp.getTime());
                return cal;
            }
            
            // for enums
            if(datatype.isEnum()) {
            	return ObjectUtils.valueOf((Class)datatype, defLiteral.get(),null);
            }
            // The last resort is a public constructor taking exactly one String. For example, a
            // target of BigDecimal with the literal "1.5" gives new BigDecimal("1.5").
            return instantiate(datatype, String.class, defLiteral.toString());
        }
        catch(ConvertionException e) {
            throw e;
        }
        catch (Exception e) {
            logger.warn("Conversion error", e);
            throw new ConvertionException(
            	"Conversion error", 
            	e, 
            	"tvc.core.xml.ajax.converter.error.literalFailed", 
            	new Object[] { literal.get(), datatype.getName() } 
            );
        }
    }

    public Object unpackArray(Array array, Class<?> datatype, ConverterExtensions exts) throws ConvertionException {
        if(datatype.isArray()) {
            Class<?> componentType = datatype.getComponentType();
            // The result's length is the node's length, and each slot is filled by a recursive
            // unpack into the component type.
            Object result = java.lang.reflect.Array.newInstance(componentType, array.length());
            // Covers reference components, including nested arrays. For an int[][] target, each
            // item is unpacked as an int[].
            if(result instanceof Object[]) {
                Object[] oa = (Object[])result;
                for(int i = 0; i < oa.length; i++) {
                    oa[i] = unpack(array.item(i), componentType, exts);
                }
            }
            else if(result instanceof boolean[]) {
                // Primitive slots are unpacked to the wrapper class and auto-unboxed, so a null
                // item here throws NullPointerException instead of ConvertionException.
                boolean[] ba = (boolean[])result;
                for(int i = 0; i < ba.length; i++) {
                    ba[i] = (Boolean)unpack(array.item(i), Boolean.class, exts);
                }
            }
            else if(result instanceof byte[]) {
                byte[] ba = (byte[])result;
                for(int i = 0; i < ba.length; i++) {
                    ba[i] = (Byte)unpack(array.item(i), Byte.class, exts);
                }
            }
            else if(result instanceof short[]) {
                short[] sa = (short[])result;
                for(int i = 0; i < sa.length; i++) {
                    sa[i] = (Short)unpack(array.item(i), Short.class, exts);
                }
            }
            else if(result instanceof char[]) {
                char[] ca = (char[])result;
                for(int i = 0; i < ca.length; i++) {
                    ca[i] = (Character)unpack(array.item(i), Character.class, exts);
                }
            }
            else if(result instanceof int[]) {
                int[] ia = (int[])result;
                for(int i = 0; i < ia.length; i++) {
                    ia[i] = (Integer)unpack(array.item(i), Integer.class, exts);
                }
            }
            else if(result instanceof long[]) {
                long[] la = (long[])result;
                for(int i = 0; i < la.length; i++) {
                    la[i] = (Long)unpack(array.item(i), Long.class, exts);
                }
            }
            else if(result instanceof float[]) {
                float[] fa = (float[])result;
                for(int i = 0; i < fa.length; i++) {
                    fa[i] = (Float)unpack(array.item(i), Float.class, exts);
                }
            }
            else if(result instanceof double[]) {
                double[] da = (double[])result;
                for(int i = 0; i < da.length; i++) {
                    da[i] = (Double)unpack(array.item(i), Double.class, exts);
                }
            }
            return result;
        }

        if(Collection.class.isAssignableFrom(datatype)) {
            @SuppressWarnings("unchecked")
			Collection<Object> c = null;
            // The interfaces Collection and List map to ArrayList and Set maps to HashSet. Any
            // other class needs a public no-arg constructor, so another interface such as
            // SortedSet fails in instantiate.
            if(datatype == Collection.class || datatype == List.class) {
                c = new ArrayList<Object>(array.length());
            }
            else if(datatype == Set.class) {
                c = new HashSet<Object>();
            }
            else {
                c = (Collection<Object>)instantiate(datatype);
            }
            for(int i = 0; i < array.length(); i++) {
                DataType item = array.item(i);
                // No element type is known here, so each item takes its default Java type. For
                // example, packed [1, 2] unpacked into a List gives the Strings "1" and "2".
                c.add(unpack(item, getDefaultJavaType(item), exts));
            }
            return c;
        }

        if(Iterator.class == datatype) {
            // An Iterator target is served by building a Collection through the path above and
            // iterating over it.
            return ((Collection<?>)unpackArray(array, Collection.class, exts)).iterator();
        }

        logger.warn("Unknown target type: " + datatype.getName());
        throw new ConvertionException(
        	"Unknown target type: " + datatype.getName(), 
        	"tvc.core.xml.ajax.converter.error.unpackUnknownTargetType", 
        	new Object[] { datatype.getName() } 
        );
    } 

    @SuppressWarnings("unchecked")
    public Object unpackStruct(Struct struct, Class<?> datatype, ConverterExtensions exts) throws ConvertionException {
        if(Map.class.isAssignableFrom(datatype)) {
            Map<Object, Object> map = null;
            // Map maps to HashMap and SortedMap maps to TreeMap. Any other Map class is built with
            // its no-arg constructor, and the keys stay Strings.
            if(Map.class == datatype) {
                map = new HashMap<Object, Object>();
            }
            else if(SortedMap.class == datatype) {
                map = new TreeMap<Object, Object>();
            }
            else {
                map = (Map<Object, Object>)instantiate(datatype);
            }
            Iterator<String> i = struct.keys();
            while(i.hasNext()) {
                String key = i.next();
                DataType item = struct.get(key);
                // A null value is passed with a null target type, which is allowed because unpack
                // returns null before it checks the type.
                map.put(key, unpack(item, item != null ? getDefaultJavaType(item) : null, exts));
            }
            return map;
        }
        // Bean targets need a public no-arg constructor. Each struct key is then written as a
        // property through the bean view.
        Object instance = instantiate(datatype);
        try {
            IntrospectStruct intr = new IntrospectStruct(instance, this, exts);
            Iterator<String> i = struct.keys();
            while(i.hasNext()) {
                String key = i.next();
                DataType item = struct.get(key);
                // A single key the bean cannot accept aborts the whole unpack; unknown keys are
                // not skipped.
                if(!intr.set(key, item)) {
                	logger.warn("Property transfer failed: " + key);
                    throw new ConvertionException(
                    	"Property transfer failed",
                    	"tvc.core.xml.ajax.converter.error.transfer",
                    	new Object[] { key, item } 
                    );
                }
            }
            return instance;
        } catch (IntrospectionException e) {
        	logger.warn("Failed to introspect object", e);
            throw new ConvertionException(
            	"Introspection failed", 
            	e, 
            	"tvc.core.xml.ajax.converter.error.introspect",
            	new Object[] { instance } 
            );
        }
    }

    public Object unpackXml(Xml xml, Class<?> datatype) throws ConvertionException {
        // Only Element and its subinterfaces are accepted, and the node's element is returned.
        if(Element.class.isAssignableFrom(datatype)) {
            return xml.getElement();
        }
        
        logger.warn("Unknown target type: " + datatype.getName());
        throw new ConvertionException(
        	"Unknown target type: " + datatype.getName(), 
        	"tvc.core.xml.ajax.converter.error.unpackUnknownTargetType", 
        	new Object[] { datatype.getName() } 
        );
    }


    /*
     * Helper methods for creating an object instance or finding the default java type.
     */
    
    protected Object instantiate(Class<?> datatype) throws ConvertionException {
        // With both arguments null, the public no-arg constructor is used.
        return instantiate(datatype, null, null);
    }

    protected Object instantiate(Class<?> datatype, Class<?> argType, Object arg) throws ConvertionException {
        try {
            // With no argument type given, the argument's runtime class is used. getConstructor
            // needs an exact parameter match, so a constructor declared with CharSequence or
            // Object is not found for a String.
            if(argType == null && arg != null) {
                argType = arg.getClass();
            }
            // When the constructor takes no parameters, the reflection calls accept a null
            // parameter array and a null argument array as empty.
            return datatype.getConstructor(argType != null ? new Class<?>[]{ argType } : null)
                .newInstance(argType != null ? new Object[]{ arg } : null);
        }
        catch(InvocationTargetException e) {
        	// The constructor's own exception is logged, while the thrown ConvertionException
        	// wraps the reflection wrapper.
        	logger.warn("Failed to instantiate " + datatype, e.getTargetException());
            throw new ConvertionException(
            	"Instantiation failed: " + datatype.getName(), 
            	e, 
            	"tvc.core.xml.ajax.converter.error.instantiate",
            	new Object[] { datatype.getName() } 
            );
        }
        catch (Exception e) {
        	logger.warn("Failed to instantiate " + datatype, e);
            throw new ConvertionException(
            	"Instantiation failed: " + datatype.getName(), 
            	e, 
            	"tvc.core.xml.ajax.converter.error.instantiate",
            	new Object[] { datatype.getName() } 
            );
        }
    }

    protected Class<?> getDefaultJavaType(DataType item) throws ConvertionException {
        // These defaults send nested nodes down the generic paths. ArrayList and HashMap are not
        // the exact interface classes, so they are built through instantiate, and an Xml node
        // yields its Element.
        if(item instanceof Literal) {
            return String.class;
        }
        if(item instanceof Array) {
            return ArrayList.class;
        }
        if(item instanceof Struct) {
            return HashMap.class;
        }
        if(item instanceof Xml) {
            return Element.class;
        }
        
        logger.warn("Unknown data type: " + item.getClass().getName());
        throw new ConvertionException(
        	"Unknown data type: " + item.getClass().getName(), 
        	"tvc.core.xml.ajax.converter.error.unpackUnknownDataType", 
        	new Object[] { item.getClass().getName() } 
            );
    }


    /*
     * Wrappers for primitive types (initialized by the static initializer below).
     */
    
    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

    static {
        // Only the eight primitive types are mapped. unpackLiteral uses this table to turn a
        // primitive target such as int.class into its wrapper class.
        WRAPPERS.put(Boolean.TYPE,   Boolean.class);
        WRAPPERS.put(Byte.TYPE,      Byte.class);
        WRAPPERS.put(Short.TYPE,     Short.class);
        WRAPPERS.put(Character.TYPE, Character.class);
        WRAPPERS.put(Integer.TYPE,   Integer.class);
        WRAPPERS.put(Long.TYPE,      Long.class);
        WRAPPERS.put(Float.TYPE,     Float.class);
        WRAPPERS.put(Double.TYPE,    Double.class);
    }
}
