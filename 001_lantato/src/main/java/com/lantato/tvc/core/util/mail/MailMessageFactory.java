package com.lantato.tvc.core.util.mail;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

/**
 * Picks and holds one process-wide factory, chosen once on first use.
 */
public abstract class MailMessageFactory {
    private static final Logger logger = Logger.getLogger(MailMessageFactory.class);

    /** Use the TVC property with this key to specify a MailMessageFactory */
    public static final String FACTORY_CLASS_KEY = "com.lantato.tvc.core.util.mail.MailMessageFactory";

    /**
     * Fixed in the static block from what is on the classpath; never changed afterwards.
     */
    private static String DEFAULT_FACTORY_CLASS;

    private static final String COMMONS_FACTORY_CLASS =
        "com.lantato.tvc.core.util.mail.impl.commons.MailMessageFactoryImpl";

    private static final String JAVAX_FACTORY_CLASS =
        "com.lantato.tvc.core.util.mail.impl.javax.MailMessageFactoryImpl";

    protected static boolean JAVAX_ACTIVATION_AVAILABLE;
    protected static boolean JAVAX_MAIL_AVAILABLE;

    private static MailMessageFactory instance;

    static {
        // The javax implementation needs both activation and mail classes; if either is missing,
        // commons is the default.
        try {
            Class.forName("javax.activation.DataSource");
            JAVAX_ACTIVATION_AVAILABLE = true;
        } catch (Exception e) {
            JAVAX_ACTIVATION_AVAILABLE = false;
        }

        try {
            Class.forName("javax.mail.Message");
            JAVAX_MAIL_AVAILABLE = true;
        } catch (Exception e) {
            JAVAX_MAIL_AVAILABLE = false;
        }

        if (JAVAX_ACTIVATION_AVAILABLE && JAVAX_MAIL_AVAILABLE) {
            DEFAULT_FACTORY_CLASS = JAVAX_FACTORY_CLASS;
        } else {
            DEFAULT_FACTORY_CLASS = COMMONS_FACTORY_CLASS;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("MailMessageFactory initialized [activationAvaialble=" + JAVAX_ACTIVATION_AVAILABLE + ", " +
            		"mailAvailable=" + JAVAX_MAIL_AVAILABLE + ", defaultFactoryClass=" + DEFAULT_FACTORY_CLASS + "]");
        }
    }

    /**
     * Double-checked creation; the field is not volatile, so another thread may see it set before
     * construction finishes.
     */
    public static MailMessageFactory getInstance()
    throws MailMessageFactoryUnavailable {
        if (instance == null) {
            synchronized (MailMessageFactory.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }

    public abstract MailMessage newMessage();

    /**
     * Creates an instance of MailMessageFactory.<br>
     * It will first try to create an instance of a factory that has been configured as a TVC property with the
     * key {@link #FACTORY_CLASS_KEY}. If no custom factory has been configured, a default factory will be used, depending
     * on libraries on the classpath. If Javax mail and activation is found, the Javax implementation will be instantiated.
     * Otherwise Commons mail will be used.
     */
    private static MailMessageFactory createInstance()
    throws MailMessageFactoryUnavailable {
        // Try to instantiate a factory that's configured as a TVC property
        Class<?> clazz = null;
        Object instance = null;
        String factoryClassName = null;
        // Any failure reading the property counts as no custom factory configured.
        try {
            factoryClassName = TVCSystem.getInstance().getProperty(FACTORY_CLASS_KEY);
        } catch (Exception e) {
            // Nothing to worry about, move on
        }
        if (factoryClassName != null) {
            logger.debug("About to create an instance of '" + factoryClassName + "'");
            try {
                clazz = Class.forName(factoryClassName);
                instance = clazz.newInstance();
                if (!(instance instanceof MailMessageFactory)) {
                    logger.warn("The factory class was not an instance of MailMessageFactory!");
                    instance = null;
                }
            } catch (Exception e) {
                logger.warn("The custom MailMessageFactory class '" + factoryClassName +
                        "' could not be instantiated. Reason:", e);
                instance = null;
            }
        }

        // If no factory was created, try the default factory
        if (instance == null) {
            factoryClassName = DEFAULT_FACTORY_CLASS;
            logger.debug("About to create an instance of '" + factoryClassName + "'");
            // Only a failure of the default factory is thrown to the caller.
            try {
                clazz = Class.forName(factoryClassName);
                instance = clazz.newInstance();
            } catch (Exception e) {
                logger.warn("The default MailMessageFactory class '" + factoryClassName +
                        "' could not be instantiated. Reason:", e);
                throw new MailMessageFactoryUnavailable(e.getMessage());
            }
        }
        return (MailMessageFactory)instance;
    }
}
