/*
 * Loads each named dimension's definition and keeps it in a per-name cache. The definition holds
 * its units, with label, multiplier, offset and default flag, and its creation and modification
 * dates. The static lookups all go through ensureCache, whose cache calls newInstance on a miss.
 * newInstance parses the XML admin export with a digester whose rules share one object stack: the
 * DimensionInfo sits at the bottom, a list is pushed for unitList, and a Unit is pushed for each
 * unit. Unit converts values through a shared normalized scale, where normalized = value *
 * multiplier + offset.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.ExportUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.gui.table.impl.RealValueFormat;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DimensionInfo extends InfoBase
{
    private static final Logger logger = Logger.getLogger(DimensionInfo.class);
    /**
     * Null until ensureCache first runs; after that it is fixed for the life of the class.
     */
    private static AdminObjectCache<DimensionInfo> cache;
    
    private static volatile int idCounter = 0;
    /**
     * Synchronized so that two DimensionInfo objects built at the same time never get the same id;
     * ids start at 0 and follow creation order.
     */
    private static synchronized int nextId()
    {
        return idCounter++;
    }
    
    /**
     * Creates the cache at most once, using a check, then a lock on the class, then a second
     * check, so concurrent first callers share one instance. When MxVersion.isTenSevenOrLater() is
     * false, AdminObjectCache.emptyCache() is installed instead and the loader below is never
     * wired in.
     */
    private static AdminObjectCache<DimensionInfo> ensureCache() throws TVCException
    {
        if (cache == null)
        {
            synchronized (DimensionInfo.class)
            {
                if (cache == null)
                {
                    if (MxVersion.isTenSevenOrLater())
                    {
                        cache = new AdminObjectCache<DimensionInfo>("dimension", true)
                        {
                            protected DimensionInfo newInstance(String name) throws TVCException
                            {
                                return DimensionInfo.newInstance(name);
                            }
                        };
                    }
                    else cache = AdminObjectCache.emptyCache();
                }
            }
        }
        return cache;
    }
    
    public static boolean exists(final String name) throws TVCException
    {
        return ensureCache().exists(name);
    }

    public static Collection<String> getDimensionNames() throws TVCException
    {
        return ensureCache().getAllNames();
    }
    
    /**
     * Resolves each name through getInstance, so a name not yet cached is parsed now. The list
     * keeps the order of getDimensionNames, and a TVCException on any name aborts the whole call.
     */
    public static Collection<DimensionInfo> getAllDimensionInfos() throws TVCException
    {
        final Collection<String> names = getDimensionNames();
        final List<DimensionInfo> retval = new ArrayList<DimensionInfo>(names.size());
        Iterator<String> i = names.iterator();
        
        while (i.hasNext()) retval.add(getInstance(i.next()));
        return retval;
    }
    
    public static DimensionInfo getInstance(final String name) throws TVCException
    {
        return ensureCache().get(name);
    }
    
    /**
     * Builds one DimensionInfo by registering path rules and then parsing the exported XML. Every
     * rule that pushes onto the digester stack pops the same object in its end method, which keeps
     * the stack balanced between sibling elements.
     */
    private static DimensionInfo newInstance(final String dimensionName) throws TVCException
    {
        if (logger.isDebugEnabled()) logger.debug("Querying database for information on dimension '" + dimensionName + "'");
        
        // The parser does not validate, reports errors to DefaultErrorHandler, and resolves
        // entities with a resolver keyed to the current product version.
        Digester d = new Digester();
        
        d.setValidating(false);
        d.setNamespaceAware(false);
        d.setErrorHandler(DefaultErrorHandler.INSTANCE);
        d.setEntityResolver(KeyValueEntityResolver.newMatrixProductVersionResolver(MxVersion.current()));
        try
        {
            final DimensionInfo di = new DimensionInfo(dimensionName);
            
            // Pushing di first keeps it beneath the unit list, so the unit rule can reach it with
            // peek(1).
            d.push(di);
            // The date rules set fields directly; a date that cannot be parsed leaves created or
            // modified null.
            d.addRule("ematrix/dimension/adminProperties/creationInfo/datetime", new ISODateTimeRule()
            {
                protected void handleDate(Date date)
                {
                    di.created = date;
                }
            });
            d.addRule("ematrix/dimension/adminProperties/modificationInfo/datetime", new ISODateTimeRule()
            {
                protected void handleDate(Date date)
                {
                    di.modified = date;
                }
            });
            // units is assigned only when unitList closes, so it stays null if the export has no
            // unitList element. When the list closes, the default unit is picked from it: if
            // several units are flagged, the last one wins, and if none is flagged, defaultUnit
            // stays null.
            d.addRule("ematrix/dimension/unitList", new Rule()
            {
                public void begin(String namespace, String name, Attributes attributes) throws Exception
                {
                    getDigester().push(new ArrayList<Unit>());
                }
                
                public void end(String namespace, String name) throws Exception
                {
                    // The popped object is the list pushed in begin, because each unit element
                    // pops its own Unit before unitList ends.
                    di.units = Collections.unmodifiableList((List<Unit>) getDigester().pop());
                    
                    Iterator<Unit> itr = di.units.iterator();
                                
                    while(itr.hasNext())
                    {
                        Unit u = itr.next();
                        
                        if (u.isDefault())
                        {
                            di.defaultUnit = u;
                        }
                    }
                }
            });
            d.addRule("ematrix/dimension/unitList/unit", new Rule()
            {
                public void begin(String namespace, String name, Attributes attributes) throws Exception
                {
                    // The list is on top of the stack, so peek(1) is the DimensionInfo pushed
                    // before parsing.
                    getDigester().push(new Unit((DimensionInfo)getDigester().peek(1)));
                }
                
                public void end(String namespace, String name) throws Exception
                {
                    // Pops the finished Unit, which exposes the list again, so units end up in
                    // document order.
                    Unit u = (Unit) getDigester().pop();
                    List<Unit>l = (List<Unit>)getDigester().peek();
                    l.add(u);
                }
            });
            d.addRule("ematrix/dimension/unitList/unit/adminProperties/name", new UnitRule()
            {
                protected void handle(Unit unit, String bodyText)
                {
                    unit.setName(bodyText);
                }
            });
            d.addRule("ematrix/dimension/unitList/unit/unitLabel", new UnitRule()
            {
                protected void handle(Unit unit, String bodyText)
                {
                    unit.setLabel(bodyText);
                }
            });
            d.addRule("ematrix/dimension/unitList/unit/unitMultiplier", new UnitRule()
            {
                protected void handle(Unit unit, String bodyText)
                {
                    // A blank multiplier becomes 1, so normalize only adds the offset.
                    if(StringUtils.isOnlyWhitespaceOrEmpty(bodyText))
                    {
                        unit.setMultiplier(1);
                    }
                    else
                    {
                        unit.setMultiplier(RealValueFormat.getInstance().parseReal(bodyText).doubleValue());
                    }
                }
            });
            d.addRule("ematrix/dimension/unitList/unit/unitOffset", new UnitRule()
            {
                protected void handle(Unit unit, String bodyText)
                {
                    // A blank offset becomes 0, so normalize only scales by the multiplier.
                    if(StringUtils.isOnlyWhitespaceOrEmpty(bodyText))
                    {
                        unit.setOffset(0);
                    }
                    else
                    {
                        unit.setOffset(RealValueFormat.getInstance().parseReal(bodyText).doubleValue());
                    }
                }
            });
            d.addRule("ematrix/dimension/unitList/unit/unitDefault", new UnitRule()
            {
                protected void handle(Unit unit, String bodyText)
                {
                    // The element's text is ignored; any body text that reaches handle marks the
                    // unit as default.
                    unit.setDefault(true);
                }
            });
            d.parse(ExportUtils.exportAdmin("dimension", dimensionName));
            
            if (logger.isDebugEnabled())
            {
                StringBuilder s = new StringBuilder();
                
                s.append("Parsed dimension definition:");
                s.append(" name=").append(di.getName());
                s.append(", unitCount=").append(di.getUnitCount());
                
                Iterator<Unit> itr = di.getUnits().iterator();
                int i = 0;
                
                while (itr.hasNext())
                {
                    s.append("\n\tunit(").append(i+1).append(") ");
                    itr.next().paramString(s);
                    i++;
                }
                logger.debug(s.toString());
            }
            return di;
        }
        catch (IOException e)
        {
            throw new TVCException(e);
        }
        catch (SAXException e)
        {
            // If the SAXException wraps a nested exception, for example one thrown from a rule,
            // that nested exception becomes the cause instead of the wrapper.
            if (e.getException() != null) throw new TVCException(e.getException());
            else throw new TVCException(e);
        }
    }
    
    /**
     * Trims the element text and applies it to the Unit on top of the stack; null text is skipped.
     */
    private static abstract class UnitRule extends Rule
    {
        public void body(String namespace, String name, String text) throws Exception
        {
            if (text != null) handle((Unit) getDigester().peek(), text.trim());
        }
        
        protected abstract void handle(Unit unit, String bodyText);
    }
    
    /**
     * Any exception, whether from null text or from an unparseable value, is swallowed, so
     * handleDate is simply not called.
     */
    private static abstract class ISODateTimeRule extends Rule
    {
        public void body(String namespace, String name, String text) throws Exception
        {
            try
            {
                handleDate(DateUtils.parseISO8601DateTime(text.trim()));
            }
            catch (Exception e) {}
        }
        
        protected abstract void handleDate(Date date);
    }
    
    private final int id;
    private final String name;
    /**
     * units, created, modified and defaultUnit are written only by the parse rules in newInstance.
     */
    private List<Unit> units;
    private Date created;
    private Date modified;
    private Unit defaultUnit;

    DimensionInfo(String name)
    {
        id = nextId();
        this.name = name;
    }
    
    public int getId()
    {
        return id;
    }
    
    public Date getCreated()
    {
        return created;
    }
    
    public Date getModified()
    {
        return modified;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Unit getDefaultUnit()
    {
        return defaultUnit;
    }
    
    public int getUnitCount()
    {
        // Requires that a unitList was parsed, because units is null otherwise.
        return units.size();
    }
    
    public List<Unit> getUnits()
    {
        return units;
    }
    
    /**
     * Linear search that returns the first unit whose name equals the argument exactly,
     * case-sensitively, or null if none matches.
     */
    public Unit getUnit(String name)
    {
        Iterator<Unit> itr = units.iterator();
        
        while (itr.hasNext())
        {
            Unit u = itr.next();
            
            if (u.getName().equals(name)) return u;
        }
        return null;
    }
    
    public static class Unit
    {
        /**
         * Back-reference to the dimension the unit was parsed under, set once in the constructor.
         */
        private final DimensionInfo dim;
        private String name;
        private String description;
        private String label;
        private double multiplier;
        private double offset;
        private boolean def;
        
        protected Unit(DimensionInfo dim)
        {
            this.dim = dim;
        }
        
        public DimensionInfo getDimension()
        {
            return dim;
        }
        
        public boolean isDefault()
        {
            return def;
        }
        
        void setDefault(boolean b)
        {
            def = b;
        }
        
        public String getDescription()
        {
            return description;
        }
        
        void setDescription(String description)
        {
            this.description = description;
        }
        
        public String getLabel()
        {
            return label;
        }
        
        void setLabel(String label)
        {
            this.label = label;
        }
        
        public double getMultiplier()
        {
            return multiplier;
        }
        
        void setMultiplier(double multiplier)
        {
            this.multiplier = multiplier;
        }
        
        public String getName()
        {
            return name;
        }
        
        void setName(String name)
        {
            this.name = name;
        }
        
        public double getOffset()
        {
            return offset;
        }
        
        void setOffset(double offset)
        {
            this.offset = offset;
        }
        
        /**
         * Goes through the normalized scale: normalize with this unit, then unitValue with the
         * target unit. For example, value 10 with multiplier 1.8 and offset 32 normalizes to 50,
         * and a target with multiplier 1 and offset 0 returns 50.
         */
        public double convert(double value, Unit unit)
        {
            return unit.unitValue(normalize(value));
        }
        
        public double normalize(double value)
        {
            return value * multiplier + offset;
        }
        
        /**
         * The inverse of normalize: (50 - 32) / 1.8 gives back 10.
         */
        public double unitValue(double normalizedValue)
        {
            return (normalizedValue - offset) / multiplier;
        }
        
        /**
         * Writes into the caller's builder so that toString and the debug listing in newInstance
         * share one format.
         */
        protected void paramString(StringBuilder into)
        {
            into.append("name=").append(name);
            into.append(", label=").append(label);
            into.append(", multiplier=").append(multiplier);
            into.append(", offset=").append(offset);
            into.append(", default=").append(def);
            into.append(", description=").append(description);
        }
        
        public String toString()
        {
            StringBuilder s = new StringBuilder("Unit[");
            paramString(s);
            s.append("]");
            return s.toString();
        }
    }

    public boolean isHidden()
    {
        // Dimensions never report themselves as hidden.
        return false;
    }
}
