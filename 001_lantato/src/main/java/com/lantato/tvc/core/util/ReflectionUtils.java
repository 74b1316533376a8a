package com.lantato.tvc.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionUtils {
	
	private ReflectionUtils() {
		/*Hidden constructor*/
	}
	
	public static Object instantiate(String className) throws ReflectionException {
		try {
			Class<?> type = Class.forName(className);
			return type.newInstance();
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		} catch (IllegalAccessException iae) {
			throw new ReflectionException(iae);
		} catch (InstantiationException ie) {
			throw new ReflectionException(ie);
		}
	}
	
	public static Object instantiate(String className, Class<?> parameterType, Object parameterValue) throws ReflectionException {
		try {
			// Primitive names map to wrappers, so "int" loads Integer, which can then be
			// constructed from a single argument.
			Class<?> type = loadWrapperOrObjectClass(className);
			Constructor<?> constr = getConstructor(type, parameterType);
			// A constructor that throws surfaces as InvocationTargetException, wrapped like the
			// other failures.
			return constr.newInstance(parameterValue);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		} catch (IllegalAccessException iae) {
			throw new ReflectionException(iae);
		} catch (InstantiationException ie) {
			throw new ReflectionException(ie);
		} catch (InvocationTargetException ite) {
			throw new ReflectionException(ite);
		}
	}
	
	/**
	 * Primitive names such as "int" are tried first because Class.forName cannot load them.
	 */
	public static Class<?> loadPrimitiveOrObjectClass(String className) throws ClassNotFoundException {
		try {
			return loadPrimitiveClass(className);
		}catch(ClassNotFoundException cnfe) {
			return Class.forName(className);
		}
	}
	
	
	public static Class<?> loadWrapperOrObjectClass(String className) throws ClassNotFoundException {
		try {
			Class<?> type = loadPrimitiveClass(className);
			// This throw cannot happen for a class returned by loadPrimitiveClass, so the catch
			// only handles non-primitive names.
			return loadWrapperClassForPrimitive(type);
		}catch(ClassNotFoundException cnfe) {
			return Class.forName(className);
		}
	}
	
    /**
     * Tries to load the primitive class by its primitive name.
     */
    public static Class<?> loadPrimitiveClass(String primitiveType) throws ClassNotFoundException {
        // Check for separate cases for every base type.
        if (primitiveType.equals(byte.class.getName())) {
            return byte.class;
        }
        if (primitiveType.equals(short.class.getName())) {
            return short.class;
        }
        if (primitiveType.equals(char.class.getName())) {
            return char.class;
        }
        if (primitiveType.equals(int.class.getName())) {
            return int.class;
        }
        if (primitiveType.equals(long.class.getName())) {
            return long.class;
        }
        if (primitiveType.equals(float.class.getName())) {
            return float.class;
        }
        if (primitiveType.equals(double.class.getName())) {
            return double.class;
        }
        if (primitiveType.equals(boolean.class.getName())) {
            return boolean.class;
        }
        throw new ClassNotFoundException(primitiveType);
    }
    
    /**
     * Returns the wrapper class for a primitive type.
     */
    public static Class<?> loadWrapperClassForPrimitive(Class<?> primitiveType) throws ClassNotFoundException {
        // Use separate checks for all eight basic primitive types.
        if (primitiveType == byte.class) {
            return Byte.class;
        }
        if (primitiveType == short.class) {
            return Short.class;
        }
        if (primitiveType == char.class) {
            return Character.class;
        }
        if (primitiveType == int.class) {
            return Integer.class;
        }
        if (primitiveType == long.class) {
            return Long.class;
        }
        if (primitiveType == float.class) {
            return Float.class;
        }
        if (primitiveType == double.class) {
            return Double.class;
        }
        if (primitiveType == boolean.class) {
            return Boolean.class;
        }
        // If the argument was not a basic primitive type, fail.
        throw new ClassNotFoundException("No wrapper class for primitive type " + primitiveType.getName() + " found");
    }
    
    
    /**
     * Returns the primitive class for wrapper type.
     */
    public static Class<?> loadPrimitiveClassForWrapper(Class<?> wrapperType) throws ClassNotFoundException {
        if (wrapperType == Byte.class) {
            return byte.class;
        }
        if (wrapperType == Short.class) {
            return short.class;
        }
        if (wrapperType == Character.class) {
            return char.class;
        }
        if (wrapperType == Integer.class) {
            return int.class;
        }
        if (wrapperType == Long.class) {
            return long.class;
        }
        if (wrapperType == Float.class) {
            return float.class;
        }
        if (wrapperType == Double.class) {
            return double.class;
        }
        if (wrapperType == Boolean.class) {
            return boolean.class;
        }
        // If the argument was not a basic wrapper type, fail.
        throw new ClassNotFoundException("No primitive class for wrapper type " + wrapperType.getName() + " found");
    }
	
	/**
	 * 
	 * @param object The object to operate on
	 * @param methodName The String representing the method name
	 * @param parameterType Nullable parameter type
	 * @param parameterValue Nullable value corresponding to parameterType
	 * @return The return-value or {@code null}
	 * @throws ReflectionException
	 */
	public static Object invoke(Object object, String methodName, Class<?> parameterType, Object parameterValue) throws ReflectionException {
		try {
			// Throws NullPointerException when object is null. A null parameterType selects the
			// no-argument method and ignores parameterValue.
			Method method = getMethod(object.getClass(), methodName, parameterType);
			if(parameterType == null) {
				return method.invoke(object);
			}
			return method.invoke(object, parameterValue);
		} catch (InvocationTargetException ite) {
			throw new ReflectionException(ite);
		} catch (IllegalAccessException iae) {
			throw new ReflectionException(iae);
		}
	}
	
	public static Object invoke(Object object, String methodName) throws ReflectionException {
		return invoke(object, methodName, null, null);
	}
	
	/**
	 * @param type The class containing the constructor
	 * @param parameterType Parameter-type or {@code null}
	 * @return A constructor
	 * @throws ReflectionException
	 */
	public static Constructor<?> getConstructor(Class<?> type, Class<?> parameterType) throws ReflectionException {
		Constructor<?> constr = getConstructorImpl(type, parameterType);
		if(constr==null) {
			throw new ReflectionException(new NoSuchMethodException(type.getName() + ".<init>(" + (parameterType != null ? parameterType.getName() : "") + ")"));
		}
		return constr;
	}
	
	/**
	 * Returns null instead of throwing so callers can keep searching. On a miss it retries with
	 * each interface of parameterType, then its superclass, recursing upward until a public
	 * constructor matches. Example: for ArrayList it tries List, RandomAccess, Cloneable,
	 * Serializable, then AbstractList.
	 */
	private static Constructor<?> getConstructorImpl(Class<?> type, Class<?> parameterType) throws ReflectionException {
		Constructor<?> constr = null;
		if(parameterType == null) {
			try {
				constr = type.getConstructor();
			} catch (NoSuchMethodException nsme) {}
		}else {
			try {
				constr = type.getConstructor(parameterType);
			} catch (NoSuchMethodException nsme) {
				Class<?>[] interfaces = parameterType.getInterfaces();
				if(interfaces != null) {
					for(Class<?> iface : interfaces) {
						constr = getConstructorImpl(type, iface);
						if(constr != null) {
							return constr;
						}
					}
				}
				// Interfaces have no superclass, so the recursion ends there and at Object.
				if(parameterType.getSuperclass() != null) {
					return getConstructorImpl(type, parameterType.getSuperclass());
				}
			}
		}
		return constr;
	}
	
	/**
	 * This will loop interfaces and super-classes unlike {@link Class#getMethod(String, Class[])}
	 * 
	 * @param type
	 * @param name
	 * @param parameterType Parameter-type or {@code null}
	 * @return A method
	 * @throws ReflectionException
	 */
	public static Method getMethod(Class<?> type, String name, Class<?> parameterType) throws ReflectionException {
		Method method = getMethodImpl(type, name, parameterType);
		if(method==null) {
			throw new ReflectionException(new NoSuchMethodException(type.getName() + "." + name + "(" + (parameterType != null ? parameterType.getName() : "") + ")"));
		}
		return method;
	}
	
	/**
	 * Same search order as getConstructorImpl: exact type, then its interfaces, then superclasses.
	 * Only public methods are found, including inherited ones.
	 */
	private static Method getMethodImpl(Class<?> type, String name, Class<?> parameterType) throws ReflectionException {
		Method method = null;
		if(parameterType == null) {
			try {
				method = type.getMethod(name);
			} catch (NoSuchMethodException nsme) {}
		}else {
			try {
				method = type.getMethod(name, parameterType);
			} catch (NoSuchMethodException nsme) {
				Class<?>[] interfaces = parameterType.getInterfaces();
				if(interfaces != null) {
					for(Class<?> iface : interfaces) {
						method = getMethodImpl(type, name, iface);
						if(method != null) {
							return method;
						}
					}
				}
				if(parameterType.getSuperclass() != null) {
					return getMethodImpl(type, name, parameterType.getSuperclass());
				}
			}
		}
		return method;
	}
	
	/**
	 * Invokes {@code methodName} on {@code type}
	 * @param type Class containing the method
	 * @param methodName Name of the method
	 * @param parameterTypes Array with parameter-types, can be {@code null}
	 * @param arguments Array with arguments, can be {@code null}
	 * @return Return-value or {@code null}
	 * @throws ReflectionException
	 */
	public static Object invokeStatic(Class<?> type, String methodName, Class<?>[] parameterTypes, Object[] arguments) throws ReflectionException {
		Method method = null;
		try {
			// getDeclaredMethod looks only in type itself, not in superclasses, but it also finds
			// non-public methods.
			method = type.getDeclaredMethod(methodName, parameterTypes);
			int mod = method.getModifiers();
			// Checked before invoking because invoke with a null target on an instance method
			// would fail with NullPointerException.
			if((mod & Modifier.STATIC) == 0) {
				throw new ReflectionException(new IllegalArgumentException("Method not static: " + method.toString()));
			}
			return method.invoke(null, arguments);
		} catch (NoSuchMethodException nsme) {
			throw new ReflectionException(nsme);
		} catch (SecurityException se) {
			throw new ReflectionException(se);
		} catch (IllegalAccessException iae) {
			throw new ReflectionException(iae);
		} catch (IllegalArgumentException iae) {
			throw new ReflectionException(iae);
		} catch (InvocationTargetException ite) {
			throw new ReflectionException(ite);
		}
	}
	
}
