/*
 * Wraps a ComponentDef together with an Environment so it can act as a menu bar component. Almost
 * every getter forwards to the definition, and the labels, alt text, confirm and progress messages
 * and card title are looked up with the environment's locale. setDef stores the definition and,
 * unless the definition is hidden, works out the access flag once through AccessController and
 * SettingsUtils. hasAccess then returns that stored flag instead of checking again. Settings can
 * only be read: collections come back wrapped as unmodifiable and every setter throws.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessControllable;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.env.EnvironmentSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ComponentRules;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A component based on a definition.
 */
public abstract class DefBasedComponent implements Component, AccessControllable,
    SettingsSupport, EnvironmentSupport
{
    private static final Logger logger = Logger.getLogger(DefBasedComponent.class);

    /**
     * Every delegating getter reads this field, and it stays null until setDef succeeds, so
     * calling a getter before setDef throws NullPointerException.
     */
    private ComponentDef def;
    /**
     * Supplies the locale and keyed values. It may be null, in which case getLocale and
     * getEnv(Object) return null instead of failing.
     */
    private Environment env;
    /**
     * Holds the result of the last checkAccess and starts as false. setDef does not touch it when
     * the definition is hidden, so a hidden component keeps whatever the previous check produced,
     * which is false if no check has run.
     */
    private boolean access;

    /**
     * Contructs an empty component.
     * 
     * 
     * @param env The environment
     */
    public DefBasedComponent(Environment env)
    {
        this.env = env;
    }

    /** {@inheritDoc} */
    public String getId()
    {
        return def.getId();
    }

    /** {@inheritDoc} */
    public ComponentRules getComponentRules()
    {
        return def.getComponentRules();
    }

    /**
     * Sets the definition for the current component.
     * 
     * 
     * @param def The definition
     * @throws TVCException If access check could not be performed
     */
    public void setDef(ComponentDef def) throws TVCException
    {
        // A null definition is rejected before any field changes, so the previous definition stays
        // in place.
        if (def == null)
        {
            throw new NullPointerException();
        }
        // Stored before the access check, because checkAccess passes this object to
        // AccessController and SettingsUtils, and its error message calls getName, which reads the
        // definition.
        this.def = def;
        if (!def.isHidden())
        {
            // do access control check
            checkAccess();
        }
    }

    /**
     * Checks access for the current component.
     * 
     * 
     * @throws TVCException If access check could not be performed
     */
    protected void checkAccess() throws TVCException
    {
        // Reset first so that, if the access controller throws, the flag ends up false instead of
        // keeping an earlier grant.
        access = false;
        try
        {
            access = AccessController.hasAccess(this, env);
        } catch (TVCException e)
        {
            // The exception is rethrown after logging, so setDef fails, the caller sees the error,
            // and access stays false.
            logger.error("Access denied as failed to check access on Command: " + getName(), e);
            throw e;
        }
        // The check has two stages, and the required-components test runs only when the controller
        // granted access. For example, if access is granted but components are missing, the result
        // is false.
        if (access)
        {
            // if access has been granted make sure that
            // all required "components"/tables are installed
            access = SettingsUtils.hasRequiredComponents(this);
        }
    }

    /**
     * Gets the active locale.
     * 
     * 
     * @return {@code Locale}
     */
    private Locale getLocale()
    {
        // A missing environment gives a null locale, and that null is passed straight to the
        // definition's localized getters.
        return env != null ? env.getLocale() : null;
    }

    /** {@inheritDoc} */
    public String getConfirmMessage()
    {
        // Every localized getter asks for the locale on each call, so replacing the environment
        // through setEnv changes the text that later calls return.
        return def.getConfirmMessage(getLocale());
    }

    /** {@inheritDoc} */
    public String getProgressMessage()
    {
        return def.getProgressMessage(getLocale());
    }

    /** {@inheritDoc} */
    public boolean getShowProgress()
    {
        return def.getShowProgress();
    }

    /** {@inheritDoc} */
    public boolean getSubmitForm()
    {
        return def.getSubmitForm();
    }

    /** {@inheritDoc} */
    public boolean getSubmitOID()
    {
        return def.getSubmitOID();
    }

    /** {@inheritDoc} */
    public boolean getSubmitParentOID()
    {
        return def.getSubmitParentOID();
    }

    /** {@inheritDoc} */
    public RowSelectType getRowSelectType()
    {
        return def.getRowSelectType();
    }

    /** {@inheritDoc} */
    public String getHref()
    {
        return def.getHref();
    }

    /** {@inheritDoc} */
    public String getTargetLocation()
    {
        return def.getTargetLocation();
    }

    /** {@inheritDoc} */
    public boolean getOpenPopup()
    {
        return def.getOpenPopup();
    }

    /** {@inheritDoc} */
    public boolean isPopupModal()
    {
        return def.isPopupModal();
    }

    /** {@inheritDoc} */
    public int getWindowWidth()
    {
        return def.getWindowWidth();
    }

    /** {@inheritDoc} */
    public int getWindowHeight()
    {
        return def.getWindowHeight();
    }

    /** {@inheritDoc} */
    public String getName()
    {
        return def.getName();
    }

    /** {@inheritDoc} */
    public String getLabel()
    {
        return def.getLabel(getLocale());
    }

    /** {@inheritDoc} */
    public String getAlt()
    {
        return def.getAlt(getLocale());
    }

    /** {@inheritDoc} */
    public int getMaxLabelDisplayLength()
    {
        return def.getMaxLabelDisplayLength();
    }

    /** {@inheritDoc} */
    public String getImage()
    {
        return def.getImage();
    }

    /** {@inheritDoc} */
    public String getFontIcon()
    {
        return def.getFontIcon();
    }

    /** {@inheritDoc} */
    public boolean hasAccess()
    {
        // Returns the flag computed during setDef. It is not recomputed when the environment
        // changes afterwards.
        return access;
    }

    /** {@inheritDoc} */
    public String[] getAccessMask()
    {
        return def.getAccessMask();
    }

    /** {@inheritDoc} */
    public String getAccessExpression()
    {
        return def.getAccessExpression();
    }

    /** {@inheritDoc} */
    public JPOName getAccessProgram()
    {
        return def.getAccessProgram();
    }

    /** {@inheritDoc} */
    public boolean getOpenCard()
    {
        return def.getOpenCard();
    }

    /** {@inheritDoc} */
    public int getCardWidth()
    {
        return def.getCardWidth();
    }

    /** {@inheritDoc} */
    public String getCardID()
    {
        return def.getCardID();
    }

    /** {@inheritDoc} */
    public String getCardTitle()
    {
        return def.getCardTitle(getLocale());
    }

    /** {@inheritDoc} */
    public boolean getCardReloadable()
    {
        return def.getCardReloadable();
    }

    /** {@inheritDoc} */
    public String getCardLoadScript()
    {
        return def.getCardLoadScript();
    }

    /** {@inheritDoc} */
    public List<String> getAccessControlList()
    {
        // Returns a read-only view, so callers cannot change the definition's list. copy in the
        // subclasses gives the same definition object to new components.
        return Collections.unmodifiableList(def.getAccessControlList());
    }

    /**
     * Gets the current definition.
     * 
     * 
     * @return {@code ComponentDef}
     */
    public ComponentDef getDef()
    {
        return def;
    }

    /** {@inheritDoc} */
    public boolean getSetting(String name, boolean defaultValue)
    {
        return def.getSetting(name, defaultValue);
    }

    /** {@inheritDoc} */
    public int getSetting(String name, int defaultValue)
    {
        return def.getSetting(name, defaultValue);
    }

    /** {@inheritDoc} */
    public String getSetting(String name, String defaultValue)
    {
        return def.getSetting(name, defaultValue);
    }

    /** {@inheritDoc} */
    public String getSetting(String name)
    {
        return def.getSetting(name);
    }

    /** {@inheritDoc} */
    public Iterator<String> getSettingNames()
    {
        return CollectionUtils.unmodifiableIterator(def.getSettingNames());
    }

    /** {@inheritDoc} */
    public Map<String, Object> getSettings()
    {
        // Read-only view, so the settings held by the definition cannot be changed through the
        // component.
        return Collections.unmodifiableMap(def.getSettings());
    }

    /** {@inheritDoc} */
    public void setSetting(String name, String value)
    {
        // Settings belong to the definition and cannot be changed through the component, so all
        // three setters throw.
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public void setSetting(String name, int value)
    {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public void setSetting(String name, boolean value)
    {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public void setEnv(Environment env)
    {
        // Replaces the environment without running checkAccess again, so hasAccess keeps its
        // earlier result while the locale used by the localized getters changes.
        this.env = env;
    }

    /** {@inheritDoc} */
    public Environment getEnv()
    {
        return env;
    }

    /** {@inheritDoc} */
    public Object getEnv(Object key)
    {
        // Null-safe lookup that returns null when no environment is set.
        return (env != null) ? env.get(key) : null;
    }
}
