/*
 * Registers objects with the platform MBean server under the object name "TVC:name=" followed by a
 * given name. A class can be exposed through its MBeanName annotation, which creates it with its
 * no-args constructor. An instance whose class carries StdMBean is wrapped in a StandardMBean for
 * the named interface, so annotations on the implementation's methods supply operation and
 * attribute descriptions and parameter names. Only the argument checks in expose(Class) throw;
 * instantiation and registration failures are just logged.
 */
package com.lantato.tvc.core.jmx;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Utility class that makes exposure of JMX MBeans easier.
 */
public abstract class TVCManagemetAgent {

    private static final Logger logger = Logger.getLogger(TVCManagemetAgent.class);

    private TVCManagemetAgent() {
        // Static class: Do not make me instances
    }

    /**
     * Exposes the class as a JMX MBean. The provided class must have:
     * <ul>
     * <li>A public no-args constructor</li>
     * <li>The annotation {@link MBeanName}.</li>
     * </ul>
     * 
     * @param mbean The class to register as a JMX MBean.
     * @throws IllegalArgumentException if {@code mbean} is {@code null} or
     * if {@code mbean} does not have the {@link MBeanName} annotation
     */
    public static void expose(Class<?> mbean) {
        if (mbean == null) {
            throw new IllegalArgumentException("mbean cannot be null");
        }
        // MBeanName is not marked inherited, so it must be declared on the class itself.
        MBeanName nameAnnotation = mbean.getAnnotation(MBeanName.class);
        if (nameAnnotation == null) {
            throw new IllegalArgumentException(
                    String.format("The class %s is missing the annotation %s",
                                  mbean.getName(), "@MBeanName"));
        }
        String name = nameAnnotation.value();
        // A blank name is rejected before any instance is created.
        if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
            throw new IllegalArgumentException(
                    "Name must be a non-empty string!");
        }
        try {
            // Any exception from the constructor or from a missing or inaccessible no-args
            // constructor is logged as a warning, and the method returns normally.
            expose(name, mbean.newInstance());
        } catch (Exception e) {
            logger.warn("Unable to make an instanceof "+mbean.getName(),e);
        }
    }

    /**
     * Exposes the instance as a JMX MBean.
     * 
     * @param name the name of the mbean to expose.
     * @param instance A instance of <code>Object</code>.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void expose(String name, Object instance) {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // For example name "Cache" gives "TVC:name=Cache"; a name with characters not allowed
            // in an unquoted value makes ObjectName throw, which the catch below only logs.
            ObjectName objectName = new ObjectName("TVC:name=" + name);
            StdMBean std = instance.getClass().getAnnotation(StdMBean.class);
            if (std != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Registering standard MBean [name=" + name
                            + "]");
                }
                // The raw type is needed because the annotation gives a Class<?>; StandardMBean
                // rejects an instance that does not implement that interface with
                // NotCompliantMBeanException.
                StdMBeanWrapper<?> wrapper = new StdMBeanWrapper(instance,
                        std.value());
                mbs.registerMBean(wrapper, objectName);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Registering MBean [name=" + name + "]");
                }
                // Here the instance itself must be a compliant MBean, otherwise registration
                // throws.
                mbs.registerMBean(instance, objectName);
            }
        } catch (Exception e) {
            // Failures, including a name already registered or a null instance, are logged only at
            // debug level and otherwise silent.
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Unable to register MBean [name=%s, reason=%s]", name, e.getMessage()));
            }
        }
    }

    /**
     * StandardMBean calls these hooks while building its MBeanInfo; each looks up the
     * implementation's method, reads an annotation and falls back to the default on a missing
     * annotation or any exception.
     */
    private static class StdMBeanWrapper<T> extends StandardMBean {

        private StdMBeanWrapper(T impl, Class<T> mbeanInterface)
                throws NotCompliantMBeanException {
            super(impl, mbeanInterface);
        }

        /**
         * @see javax.management.StandardMBean#getDescription(javax.management.MBeanOperationInfo)
         */
        @Override
        protected String getDescription(MBeanOperationInfo op) {
            try {
                Method method = getMethod(op);
                MBeanOperationDescription annotation = method.getAnnotation(MBeanOperationDescription.class);
                if (annotation != null) {
                    return annotation.value();
                }
            } catch (Exception e) {
                handleException("getDescription(MBeanOperationInfo)", e);
            }
            return super.getDescription(op);
        }

        /**
         * @see javax.management.StandardMBean#getParameterName(javax.management.MBeanOperationInfo,javax.management.MBeanParameterInfo, int)
         */
        @Override
        protected String getParameterName(MBeanOperationInfo op,
                MBeanParameterInfo param, int sequence) {
            try {
                Method method = getMethod(op);
                MBeanParamName annotation = method.getAnnotation(MBeanParamName.class);
                if (annotation != null) {
                    String[] value = annotation.value();
                    // sequence is the zero-based parameter position; with names {"host","port"},
                    // sequence 2 falls back to the parameter's own name.
                    if (value != null && sequence < value.length) {
                        return value[sequence];
                    }
                }
            } catch (Exception e) {
                handleException("getParameterName(MBeanOperationInfo, MBeanParameterInfo, int)", e);
            }
            return param.getName();
        }

        /**
         * @see javax.management.StandardMBean#getDescription(javax.management.MBeanOperationInfo,
         *      javax.management.MBeanParameterInfo, int)
         */
        @Override
        protected String getDescription(MBeanOperationInfo op,
                MBeanParameterInfo param, int sequence) {
            try {
                Method method = getMethod(op);
                MBeanParamDescription annotation = method.getAnnotation(MBeanParamDescription.class);
                if (annotation != null) {
                    String[] value = annotation.value();
                    if (value != null && sequence < value.length) {
                        return value[sequence];
                    }
                }
            } catch (Exception e) {
                handleException("getDescription(MBeanOperationInfo, MBeanParameterInfo, int)", e);
            }
            return param.getDescription();
        }

        private Method getMethod(MBeanOperationInfo op)
                throws ClassNotFoundException, SecurityException,
                NoSuchMethodException {
            List<Class<?>> paramTypes = new ArrayList<>();
            for (MBeanParameterInfo mpi : op.getSignature()) {
                paramTypes.add(Class.forName(mpi.getType()));
            }
            // The lookup is on the implementation class, so the annotations must sit on its public
            // methods; annotations on the interface methods are not consulted.
            return getImplementation().getClass().getMethod(op.getName(),
                    paramTypes.toArray(new Class[paramTypes.size()]));
        }
        
        /**
         * @see javax.management.StandardMBean#getDescription(javax.management.MBeanAttributeInfo)
         */
        @Override
        protected String getDescription(MBeanAttributeInfo info) {
            Object o = getImplementation();
            String methodName;
            // Boolean attributes read through is-getters, so attribute "Running" looks up
            // isRunning, otherwise getRunning; an attribute without such a getter falls back to
            // the default.
            if (info.isIs()) {
                methodName = "is" + info.getName();
            } else {
                methodName = "get" + info.getName();
            }
            try {
                Method method = o.getClass().getMethod(methodName);
                // The MBeanAttributeName value is returned as the attribute's description.
                MBeanAttributeName nameAnnotation = method.getAnnotation(MBeanAttributeName.class);
                if (nameAnnotation != null) {
                    return nameAnnotation.value();
                }
            } catch (Exception e) {
                handleException("getDescription(MBeanAttributeInfo)", e);
            }
            return super.getDescription(info);
        }

        /**
         * Logs the full stack trace at debug level, only the message at warn level, and nothing
         * below that.
         */
        private void handleException(String msg, Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(msg, e);
            } else if (logger.isEnabledFor(Level.WARN)) {
                logger.warn(msg + " [" + e.getMessage() + "]");
            }
        }
    }

}
