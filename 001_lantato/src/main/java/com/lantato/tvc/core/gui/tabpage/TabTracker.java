/*
 * Keeps each user's tab state (selected tab, hidden tabs and tab order per tab group) in a
 * Properties map and stores it as one data object per user. getInstance creates a tracker and
 * loads the stored text into the map. The mutators change the map and set a stale flag only when a
 * value really changes, and persist writes the whole map back only while that flag is set. Keys
 * are built from the group id plus a suffix, so many groups share one map, and every public method
 * is synchronized on the tracker.
 */
package com.lantato.tvc.core.gui.tabpage;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DataObjectUtils;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class TabTracker
{

    private static final Logger logger = Logger.getLogger(TabTracker.class);

    /**
     * Together with the user, this name identifies the stored mapping.
     */
    private static final String DATA_OBJECT_NAME = ".tvc.tabtracker";

    private final String user;

    /**
     * Takes the user from the current transaction, and a missing user is an error here, unlike in
     * the overload that takes the user directly.
     */
    public static TabTracker getInstance() throws TVCException
    {
        String user = TxManager.getCurrentUser();
        if (user == null)
        {
            throw new TVCException("No user!!!");
        }
        return getInstance(user);
    }

    public static TabTracker getInstance(String user)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("About to fetch the tab-tracker instance... [user="
                    + user + "]");
        }

        // Nothing is cached: each call builds a fresh tracker and reloads it, so one instance sees
        // another's changes only after they are persisted and reloaded.
        final TabTracker t = new TabTracker(user);
        try
        {
            // Loading runs in the current transaction if there is one, and otherwise inside
            // doPrivileged. A TVCException while loading is only logged, and the caller still gets
            // a tracker, possibly an empty one.
            if (TxManager.available())
            {
                t.load();
            }
            else
            {
                TxManager.doPrivileged(new TxExecAction()
                {
                    @Override
                    public void exec() throws Exception
                    {
                        t.load();
                    }
                });
            }
        }
        catch (TVCException e)
        {
            logger.warn("Unable to load tab-tracking info for user!!", e);
        }

        return t;
    }

    private final Properties mapping = new Properties();

    /**
     * True when the map differs from what was last loaded or written, and persist clears it.
     */
    private boolean stale;

    private TabTracker(String user)
    {
        this.user = user;
    }

    public synchronized void unsetSelected(String tabsId)
    {
        if (tabsId != null)
        {
            String key = selectedKey(tabsId);
            if (mapping.remove(key) != null)
            {
                stale = true;
            }
        }
    }

    public synchronized void setSelected(String tabsId, String tabId)
    {
        if (tabsId != null && tabId != null)
        {
            String key = selectedKey(tabsId);
            Object oldValue = mapping.setProperty(key, tabId);
            // setProperty returns the previous value, so stale is set only when the selection
            // changes; selecting tab2 twice in a row marks it once.
            if (oldValue == null || !tabId.equals(oldValue))
            {
                stale = true;
            }
        }
    }

    public synchronized String getSelected(String tabsId)
    {
        if (tabsId != null)
        {
            return mapping.getProperty(selectedKey(tabsId));
        }
        return null;
    }

    public synchronized boolean isSelected(String tabsId, String tabId)
    {
        if (tabsId != null && tabId != null)
        {
            String value = getSelected(tabsId);
            if (value != null)
            {
                return value.equals(tabId);
            }
        }
        return false;
    }

    public synchronized void setVisible(String tabsId, String tabId,
            boolean visible)
    {
        if (tabsId != null && tabId != null)
        {
            // A hidden tab is recorded by the presence of "<tabsId>.<tabId>.hidden", and making a
            // tab visible deletes that key instead of storing false.
            String key = visibilityKey(tabsId, tabId);
            if (visible)
            {
                if (mapping.remove(key) != null)
                {
                    stale = true;
                }
            }
            else
            {
                if (mapping.setProperty(key, "true") == null)
                {
                    stale = true;
                }
            }

            // The initialized marker is written the first time visibility is set for a tab and is
            // never changed afterward; this step does not set stale by itself.
            key = getInitializedKey(tabsId, tabId);
            if (mapping.getProperty(key) == null)
            {
                mapping.setProperty(key, "true");
            }

        }
    }

    public synchronized boolean isVisible(String tabsId, String tabId)
    {
        if (tabsId != null && tabId != null)
        {
            String key = visibilityKey(tabsId, tabId);
            String value = mapping.getProperty(key);
            if (value != null)
            {
                // With a stored value, the tab is hidden when StringUtils.isTrue reads the value
                // as true, and with no key the tab counts as visible.
                return !StringUtils.isTrue(value, false);
            }
        }
        return true;
    }

    public synchronized boolean isVisible(String tabsId, String tabId,
            boolean checkForInitialize)
    {
        // With checkForInitialize set, a tab that never went through setVisible reports not
        // visible even though it has no hidden key.
        if (checkForInitialize)
        {
            String key = getInitializedKey(tabsId, tabId);
            String value = mapping.getProperty(key);
            if (value == null)
            {
                return false;
            }
        }

        return isVisible(tabsId, tabId);

    }

    public synchronized void resetVisbility(String tabsId)
    {
        if (tabsId != null)
        {
            // Only keys shaped "<tabsId>.<tabId>.hidden" match, so the group's selection, order
            // and initialized markers stay in place.
            String start = tabsId + ".";
            String end = ".hidden";

            Iterator<Map.Entry<Object, Object>> itr = mapping.entrySet()
                    .iterator();
            while (itr.hasNext())
            {
                Map.Entry<Object, Object> entry = itr.next();
                String key = entry.getKey().toString();
                if (key.startsWith(start) && key.endsWith(end))
                {
                    itr.remove();
                    stale = true;
                }
            }
        }
    }

    public synchronized void setOrder(String tabsId, String[] tabIds)
    {
        if (tabsId != null && tabIds != null)
        {
            // Each id is Base64-encoded separately and the results are joined with "|", so for ids
            // x and y the value is encode(x)|encode(y), which getOrder splits and decodes. An
            // empty array stores an empty string, which getOrder later reports as null.
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < tabIds.length; i++)
            {
                if (i > 0)
                {
                    value.append("|");
                }
                value.append(Base64.encode(tabIds[i]));
            }
            Object oldValue = mapping.setProperty(orderKey(tabsId),
                    value.toString());
            if (oldValue == null || !value.toString().equals(oldValue))
            {
                stale = true;
            }
        }
    }

    public synchronized void resetOrder(String tabsId)
    {
        if (tabsId != null)
        {
            Object oldValue = mapping.remove(orderKey(tabsId));
            if (oldValue != null)
            {
                stale = true;
            }
        }
    }

    public synchronized String[] getOrder(String tabsId)
    {
        if (tabsId != null)
        {
            String value = mapping.getProperty(orderKey(tabsId));
            // A missing or blank value gives null, meaning no stored order.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(value))
            {
                String[] values = StringUtils.split(value, "|");
                for (int i = 0; i < values.length; i++)
                {
                    values[i] = Base64.decode(values[i]);
                }
                return values;
            }
        }
        return null;
    }

    public synchronized void resetAll(String tabsId)
    {
        if (tabsId != null)
        {
            // Each helper sets stale on its own if it removed anything, and initialized markers
            // are kept.
            unsetSelected(tabsId);
            resetVisbility(tabsId);
            resetOrder(tabsId);
        }
    }

    public synchronized void persist() throws TVCException
    {
        // Stale is cleared only after persistImpl returns, so if it throws the flag stays set and
        // the next persist tries again. When data objects are unavailable nothing is written, but
        // the flag is still cleared.
        if (stale)
        {
            persistImpl();
            stale = false;
        }
    }

    private void persistImpl() throws TVCException
    {
        if (DataObjectUtils.isAvailable())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("About to store the tab-tracking information...");
            }

            // An existing object is modified and a missing one is created, and the whole
            // serialized map is written each time.
            if (DataObjectUtils.exists(DATA_OBJECT_NAME, user))
            {
                DataObjectUtils.modify(DATA_OBJECT_NAME, user,
                        serializeMapping());
            }
            else
            {
                DataObjectUtils.add(DATA_OBJECT_NAME, user, serializeMapping());
            }
        }
    }

    private String serializeMapping()
    {
        // The version marker goes into the live map, so it stays in memory and tells a later load
        // that keys already use the suffixed format.
        mapping.setProperty("version", "2");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            mapping.store(baos, null);
        }
        catch (IOException e)
        {
            logger.warn("??", e);
        }
        // The bytes become text in the platform default charset, and load turns the text back into
        // bytes with getBytes in the same default charset.
        return new String(baos.toByteArray());
    }

    private void load() throws TVCException
    {
        if (!DataObjectUtils.isAvailable())
        {
            logger.warn("Data objects not supported on this platform...");
        }
        else if (!DataObjectUtils.exists(DATA_OBJECT_NAME, user))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("There is no data object for the tab-tracker in the DB... Load aborted.");
            }
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Loding the tab-tracker from DB...");
            }
            String content = DataObjectUtils.getValue(DATA_OBJECT_NAME, user);
            if (!StringUtils.isOnlyWhitespaceOrEmpty(content))
            {
                try
                {
                    // The map is cleared before parsing, so a parse failure leaves it empty or
                    // partly filled instead of keeping the earlier state.
                    mapping.clear();

                    Properties loaded = new Properties();
                    loaded.load(new ByteArrayInputStream(content.getBytes()));

                    // Data without a version key counts as version 1.
                    int version = StringUtils.parseInt(loaded.getProperty("version"), 1);
                    if (version == 1)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Upgrading tab-tracker data format from version 1 -> 2");
                        }
                        // In version 1 data each key is taken as a group id and its value as the
                        // selected tab, and it is rewritten under the selected suffix; for example
                        // main=tab2 becomes main.selected=tab2.
                        Iterator<Object> itr = loaded.keySet().iterator();
                        while (itr.hasNext())
                        {
                            String key = itr.next().toString();
                            String value = loaded.getProperty(key);
                            mapping.setProperty(selectedKey(key), value);
                        }
                    }
                    else
                    {
                        mapping.putAll(loaded);
                    }
                }
                catch (IOException e)
                {
                    logger.warn(
                            "Unable to parse tab information from data object [user="
                                    + user + "]", e);
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("The dataobject were empty.");
                }
            }
        }
    }

    private static String selectedKey(String tabsId)
    {
        return String.format("%s.selected", tabsId);
    }

    private static String orderKey(String tabsId)
    {
        return String.format("%s.order", tabsId);
    }

    /**
     * Group and tab ids are joined with dots and not escaped, and resetVisbility's prefix and
     * suffix match relies on this layout.
     */
    private static String visibilityKey(String tabsId, String tabId)
    {
        return String.format("%s.%s.hidden", tabsId, tabId);
    }

    private static String getInitializedKey(String tabsId, String tabId)
    {
        return String.format("%s.%s.initialized", tabsId, tabId);
    }

}
