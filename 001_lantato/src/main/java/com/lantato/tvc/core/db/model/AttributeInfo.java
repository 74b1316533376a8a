/*
 * Describes one Matrix attribute and builds each instance once per name through a shared cache. On
 * a cache miss, newInstance issues an MQL print whose selects depend on the server version, then
 * parses the type, flags, default, range definitions, dimension and owner into an immutable
 * object. Range definitions become a RangeValues holding either literal choices or a program
 * range, which asks the database for choices every time they are read. The static
 * getLocalAttributes methods load every attribute and filter those owned by a type, relationship
 * or interface. getBooleanValues turns a boolean attribute's choices into localized false/true
 * labels.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Representation of a Matrix attribute.
 */
public final class AttributeInfo extends InfoBase {
    
    /**
     * Kind of admin object that owns a local attribute, as read from the "ownerkind" select.
     */
    public static enum OwnerKind {
        
        TYPE,

        RELATIONSHIP,

        INTERFACE;
        
        /**
         * Matches the constant name without regard to case, so "relationship" gives RELATIONSHIP;
         * blank or unmatched text gives null, which leaves the attribute's ownerKind null.
         */
        private static OwnerKind parse(final String str) {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(str)) {
                for (final OwnerKind value : values()) {
                    if (value.name().equalsIgnoreCase(str)) {
                        return value;
                    }
                }
            }
            return null;
        }
        
        /**
         * Looks up `value` as an object of this kind and asks whether it derives from `owner`. A
         * subtype passed as `value` therefore matches an attribute owned by one of its ancestors.
         * Lookup failures surface as TVCException.
         */
        public boolean checkOwner(
                final String owner, 
                final String value) throws TVCException {
            
            switch (this) {
            
            case TYPE:
                return TypeInfo.getInstance(value).isDerivedFrom(owner);
                
            case INTERFACE:
                return InterfaceInfo.getInstance(value).isDerivedFrom(owner);
                
            case RELATIONSHIP:
                return RelationshipInfo.getInstance(value).isDerivedFrom(owner);
                
            // All three constants are handled above, so this branch only gives the switch a return
            // on every path.
            default:
                return false;
            }
        }
    }
    
    private static final Logger logger = Logger.getLogger(AttributeInfo.class);
    
    /**
     * Shared by every static lookup; newInstance runs only when the cache has no entry for the
     * requested name.
     */
    private static final AdminObjectCache<AttributeInfo> CACHE = 
            new AdminObjectCache<AttributeInfo>("attribute") {
        @Override
        protected AttributeInfo newInstance(final String name) throws TVCException {
            return AttributeInfo.newInstance(name);
        }
    };
    
    // Basic defaults
    private static final String TYPE        = "type";
    private static final String DEFAULT     = "default";
    private static final String MULTILINE   = "multiline";
    private static final String HIDDEN      = "hidden";
    private static final String RANGE       = "range";
    
    private static final String DIMENSION   = "dimension";
    
    // New in 6R2012
    private static final String OWNER       = "owner";
    private static final String OWNERKIND   = "ownerkind";
    
    /**
     * Always requested; the dimension and owner selects are appended in newInstance only on
     * servers that support them.
     */
    private static final List<String> DEFAULT_SELECTS = 
            Arrays.asList(TYPE,DEFAULT,MULTILINE,HIDDEN,RANGE);
    
    private static final List<String> OWNER_SELECTS = 
            Arrays.asList(OWNER,OWNERKIND);
    
    /**
     * One of the AttributeConstants TYPE_* values, as returned by AttributeUtils.parseString.
     */
    private final int type;
    private final boolean multiline;
    private final boolean hidden;
    /**
     * Null when no range definition produced a usable entry; getChoices and getUsesProgram both
     * test for this.
     */
    private final RangeValues ranges;
    private final String defaultValue;
    private final String symbolicName;
    private final DimensionInfo dimension;
    
    /**
     * Non-null only for local attributes. The full name is then expected to start with this owner
     * plus one separator character, which getLocalName depends on.
     */
    private final String owner;
    private final OwnerKind ownerKind;
    
    /**
     * The name of BasicUtils.MODIFIED is reported as absent, compared without case, before the
     * cache is consulted.
     */
    public static boolean exists(final String name) throws TVCException {
        if (BasicUtils.MODIFIED.getName().equalsIgnoreCase(name)) {
            return false;
        }
        return CACHE.exists(name);
    }
    
    public static Collection<String> getAttributeNames() throws TVCException {
        return CACHE.getAllNames();
    }
    
    /**
     * Creates and caches an instance for every name not yet loaded, so the first call can issue
     * one database query per attribute.
     */
    public static List<AttributeInfo> getAllAttributeInfos() throws TVCException {
        final Collection<String> names = getAttributeNames();
        final List<AttributeInfo> retval = new ArrayList<AttributeInfo>(names.size());
        for (final Iterator<String> i = names.iterator(); i.hasNext();) {
            retval.add(getInstance(i.next()));
        }
        return retval;
    }
    
    public static AttributeInfo getInstance(final String name) throws TVCException {
        return CACHE.get(name);
    }
    
    private static AttributeInfo newInstance(final String name) throws TVCException {
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Querying database for information on attribute '%s'", name));
        }
        
        final List<String> selects = new LinkedList<String>();
        selects.addAll(DEFAULT_SELECTS);
        
        // The checks are nested because V6R2012 is later than 10.7. The contents of `selects` are
        // checked again below to learn which values were actually requested.
        if (MxVersion.isTenSevenOrLater()) {
            selects.add(DIMENSION);
            if (MxVersion.isV6R2012OrLater()) {
                selects.addAll(OWNER_SELECTS);
            }
        }

        final MQLPrint print = new MQLPrint("attribute", 
                name, 
                StringUtils.toStringArray(selects));
        
        // Basic info
        final int type = AttributeUtils.parseString(print.getValue(TYPE));
        // A missing flag can come back as null; the constructor call below maps null to false.
        final Boolean multiline = print.getBooleanValue(MULTILINE);
        final Boolean hidden = print.getBooleanValue(HIDDEN);
        
        final RangeValues ranges = getRanges(name,print,type);
        final String defaultValue = print.getValue(DEFAULT);
        
        // A failure here is only logged, leaving the symbolic name null so the attribute still
        // loads.
        String symbolicName = null;
        try {
            symbolicName = Naming.getInstance().getSymbolicNameForAttribute(name);
        } catch (final TVCException e) {
            logger.error("Failed to get symbolic name for attribute",e);
        }
        
        DimensionInfo dimension = null;
        
        // A dimension is read only for integer and real attributes, and only when it was selected.
        // A blank value means no dimension, and a failed lookup leaves it null with a warning.
        if ((type == AttributeConstants.TYPE_INT || type == AttributeConstants.TYPE_REAL) &&
                selects.contains(DIMENSION)) {
            try {
                final String dim = print.getValue(DIMENSION); 
                if (!StringUtils.isOnlyWhitespaceOrEmpty(dim)) {
                    dimension = DimensionInfo.getInstance(dim);
                }
                
            } catch (final TVCException t) {
                logger.warn("Failed to get dimension informaton",t);
            }
        }
        
        String owner = null;
        OwnerKind ownerKind = null;
        
        // An empty owner becomes null, which makes isLocal false even on servers that return the
        // owner select.
        if (selects.contains(OWNER)) {
            owner = StringUtils.nullIfEmpty(print.getValue(OWNER));
            ownerKind = OwnerKind.parse(print.getValue(OWNERKIND));
        }
        
        return new AttributeInfo(name,
                symbolicName,type,
                multiline==null?false:multiline,
                hidden==null?false:hidden,
                ranges,defaultValue,
                dimension,
                owner,ownerKind);
    }
    
    private AttributeInfo(final String name, final String symbolicName, 
            final int type,final boolean multiline,
            final boolean hidden, final RangeValues ranges,
            final String defaultValue,final DimensionInfo dimension, 
            final String owner, final OwnerKind ownerKind) {
        super(name);
        this.symbolicName = symbolicName;
        this.type = type;
        this.multiline = multiline;
        this.hidden = hidden;
        this.ranges = ranges;
        this.defaultValue = defaultValue;
        this.dimension = dimension;
        this.owner = owner;
        this.ownerKind = ownerKind;
    }
    
    /**
     * Gets symbolic name for this attribute.
     */
    public String getSymbolicName() {
        return symbolicName;
    }
    
    /**
     * Gets the data type of this attribute.
     */
    public int getType() {
        return this.type;
    }
    
    /**
     * Checks whether this attribute represents a multiline string
     */
    public boolean isMultiline() {
        return this.multiline;
    }
    
    @Override
    public boolean isHidden() {
        return this.hidden;
    }
    
    /**
     * Checks whether this attribute has any choices.
     */
    public boolean hasChoices() {
        // Goes through getChoices, so for a program range this runs a database call.
        return !CollectionUtils.isEmpty(getChoices());
    }
    
    public boolean getUsesProgram() {
        // True only when the single stored range is a ProgramRange, because getRanges discards
        // every other entry once a program range appears.
        return this.ranges != null && this.ranges.getUsesProgram();
    }
    
    /**
     * Builds a new list on each call from the stored range entries in order. A program range
     * queries the database each time through the current local transaction context.
     */
    public List<String> getChoices() {
        if (this.ranges == null) {
            return Collections.emptyList();
        }
        return this.ranges.getValues();
    }
    
    public String getDefault() {
        return this.defaultValue;
    }
    
    /**
     * Get the dimension of this attribute.
     */
    public DimensionInfo getDimension() {
        return this.dimension;
    }
    
    /**
     * Checks whether this attribute has an dimension.
     * @deprecated Use {@link #getHasDimension()}.
     */
    @Deprecated
    public boolean hasDimension() {
        return this.dimension != null;
    }
    
    /**
     * Gets whether this attribute has a dimension.
     */
    public boolean getHasDimension() {
        return this.dimension != null;
    }
    
    public boolean isLocal() {
        return this.owner != null;
    }
    
    public String getOwner() {
        return this.owner;
    }
    
    public OwnerKind getOwnerKind() {
        return this.ownerKind;
    }
    
    /**
     * Drops the owner's length plus one separator character from the front of the full name: with
     * a 4-character owner, the local name starts at index 5. The name must be longer than the
     * owner, or substring throws.
     */
    public String getLocalName() {
        final String owner = getOwner();
        final String name = getName();
        
        if (owner != null) {
            return name.substring(owner.length() + 1);
        } else {
            return name;
        }
    }
    
    /**
     * Returns the first attribute owned by `owner` or an ancestor of it, of the given kind, whose
     * local name matches exactly (case-sensitive); returns null if none matches.
     */
    public static AttributeInfo getLocalAttribute(
            final String owner, 
            final OwnerKind ownerKind, 
            final String localName) throws TVCException {
        
        for (final Iterator<AttributeInfo> itr = getLocalAttributes(owner,ownerKind);
                itr.hasNext();) {

            final AttributeInfo ai = itr.next();
            if (ai.getLocalName().equals(localName)) {
                return ai;
            }
        }
        
        return null;
    }
    
    /**
     * The filter is lazy, but getAllAttributeInfos loads every attribute before the first element
     * is seen. `owner` is passed to checkOwner as the value being tested, so inherited local
     * attributes match. A lookup failure is logged, and that attribute is skipped.
     */
    public static Iterator<AttributeInfo> getLocalAttributes(
            final String owner,
            final OwnerKind ownerKind) throws TVCException {
        
        return IteratorUtils.filteredIterator(
                getAllAttributeInfos().iterator(), 
                new Predicate<AttributeInfo>() {
            @Override
            public boolean evaluate(final AttributeInfo ai) {
                try {
                    // The null and == tests come first: they rule out a null kind before checkOwner
                    // is called on it.
                    return ai.getOwnerKind() != null && ai.getOwnerKind() == ownerKind && 
                        ai.getOwnerKind().checkOwner(ai.getOwner(),owner);
                } catch (final TVCException e) {
                    logger.error(e,e);
                    return false;
                }
            }
        });
    }
    
    /**
     * Matches local attributes of any owner and any kind by exact local name.
     */
    public static Iterator<AttributeInfo> getLocalAttributes(
            final String localName) throws TVCException {
        
        return IteratorUtils.filteredIterator(
                getAllAttributeInfos().iterator(), 
                new Predicate<AttributeInfo>() {
            @Override
            public boolean evaluate(final AttributeInfo ai) {
                return ai.isLocal() && ai.getLocalName().equals(localName);
            }
        });
    }
    
    /**
     * Every attribute with a non-null owner, whatever its kind.
     */
    public static Iterator<AttributeInfo> getLocalAttributes() throws TVCException {
        return IteratorUtils.filteredIterator(
                getAllAttributeInfos().iterator(), 
                new Predicate<AttributeInfo>() {
            @Override
            public boolean evaluate(final AttributeInfo ai) {
                return ai.isLocal();
            }
        });
    }
    
    /**
     * XORs the inherited hash with the type and each non-null field. The flags use bits 0x10000000
     * and 0x20000000, well above the TYPE_* values, which go up to 1 << 4. RangeValues does not
     * override hashCode, so ranges contribute an identity hash.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash ^= this.type;
        if (this.multiline) {
            hash ^= 0x10000000;
        }
        if (this.hidden) {
            hash ^= 0x20000000;
        }
        if (this.ranges != null) {
            hash ^= this.ranges.hashCode();
        }
        if (this.defaultValue != null) {
            hash ^= this.defaultValue.hashCode();
        }
        if (this.dimension != null) {
            hash ^= this.dimension.hashCode();
        }
        if (this.owner != null) {
            hash ^= this.owner.hashCode();
        }
        if (this.ownerKind != null) {
            hash ^= this.ownerKind.hashCode();
        }
        return hash;
    }
    
    /**
     * Another AttributeInfo is compared only by InfoBase's equality; none of the fields declared
     * in this class take part.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttributeInfo)) {
            return false;
        }
        return super.equals(o);
    }
    
    /**
     * Listing the choices calls getValues, so for a program range building this string runs a
     * database query.
     */
    @Override
    String paramString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.paramString())
                .append(", hidden=").append(this.hidden)
                .append(", multiline=").append(this.multiline)
                .append(", choices={");
        if (this.ranges != null) {
            final List<String> l = this.ranges.getValues();
            for (int i=0;i<l.size();i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(l.get(i));
            }
        }
        sb.append("}");
        if (this.defaultValue != null) {
            sb.append(", default=").append(this.defaultValue);
        }
        if (this.dimension != null) {
            sb.append(", dimension=").append(this.dimension.getName());
        }
        if (this.owner != null) {
            sb.append(", owner={")
                .append(this.ownerKind).append(":")
                .append(this.owner).append("}");
        }
        return sb.toString();
    }
    
    // ------------------------------------------------------------------------
    // Range definitions and values for attribute
    
    private static final String USES_PROGRAM    = "uses program";
    private static final String WITH_INPUT      = "with input";
    private static final String BETWEEN         = "between";
    /**
     * getRanges tests these prefixes in a fixed order; only USES_PROGRAM and EQUAL produce
     * entries, and every other form is only logged.
     */
    private static final String MATCH_CASE      = "smatch";
    private static final String NOT_MATCH_CASE  = "!smatch";
    private static final String MATCH           = "match";
    private static final String NOT_MATCH       = "!match";
    private static final String EQUAL           = "=";
    private static final String NOT_EQUAL       = "!=";
    private static final String GREATER_THAN_OR_EQUAL   = ">=";
    private static final String GREATER_THAN            = ">";
    private static final String LESS_THAN_OR_EQUAL      = "<=";
    private static final String LESS_THAN               = "<";
    
    /**
     * Keeps the attribute name because a program range needs it to open the attribute type when
     * values are requested.
     */
    private static final class RangeValues {
        
        private final String attributeName;
        private final RangeValue[] rangeValues;
        
        private RangeValues(final String attributeName, final RangeValue[] ranges) {
            this.attributeName = attributeName;
            this.rangeValues = ranges;
        }
        
        /**
         * Compares exact classes, so only a ProgramRange entry counts.
         */
        private boolean getUsesProgram() {
            for (final RangeValue rangeValue : rangeValues) {
                if (rangeValue.getClass() == ProgramRange.class) {
                    return true;
                }
            }
            return false;
        }
        
        private List<String> getValues() {
            final List<String> ret = new ArrayList<String>();
            for (final RangeValue rangeValue : rangeValues) {
                rangeValue.getValues(ret,this.attributeName);
            }
            return ret;
        }
    }
    
    /**
     * One parsed range definition that appends its choices to a shared list.
     */
    private static abstract class RangeValue {
        protected abstract void getValues(List<String> appendTo, String attributeName);
    }
    
    /**
     * A literal choice taken from an "= value" definition.
     */
    private static class SimpleRange extends RangeValue {
        private final String value;
        private SimpleRange(final String value) {
            this.value = value;
        }
        @Override
        protected void getValues(List<String> appendTo, final String attributeName) {
            appendTo.add(this.value);
        }
        
    }
    
    /**
     * The choices come from the attribute type's getChoices call. programName and input appear
     * only in the debug message.
     */
    private static class ProgramRange extends RangeValue {
        
        private final String programName;
        private final String input;
        
        public ProgramRange(final String programName) {
            this(programName,null);
        }
        
        private ProgramRange(final String programName, final String input) {
            this.programName = programName;
            this.input = input;
        }
        
        /**
         * On failure the error is logged and nothing is appended, so callers see fewer choices
         * rather than an exception.
         */
        @Override
        protected void getValues(List<String> appendTo, final String attributeName) {
            if (logger.isDebugEnabled()) {
                logger.debug("About to get range values from range program[program=" + 
                        this.programName + ", input=" + this.input + "]");
            }
            try {
                final List<String> l = getChoicesImpl(attributeName);
                if (l != null && !l.isEmpty()) {
                    appendTo.addAll(l);
                }
            } catch (TVCException e) {
                logger.warn("Unable to get program ranges",e);
            }
        }
        
        /**
         * Opens the attribute type in the current local transaction context and reads its choices.
         * The finally block closes the type even after a failure, and errors from close are
         * swallowed so they cannot replace the result or the exception already thrown. A null
         * result becomes an empty list.
         */
        private static List<String> getChoicesImpl(final String name) throws TVCException {
            List<String> retval = null;
            final AttributeType attributeType = new AttributeType(name);
            final Context ctx = TxManager.getLocalTxContext().getContext();
            try {
                attributeType.open(ctx);
                retval = attributeType.getChoices();
            } catch (final MatrixException e) {
                throw new TVCException(e);
            } finally {
                try { if (attributeType.isOpen()) { attributeType.close(ctx); } } catch (final Exception e) {}
            }
            if (retval == null) {
                return Collections.emptyList();
            } else {
                return retval;
            }
        }
    }
    
    /**
     * Reads every "range" value of the print. Only "uses program" and "=" definitions become
     * entries; all other definitions are logged at info level and skipped.
     */
    private static RangeValues getRanges(final String name, 
            final MQLPrint print, final int type) {
        
        final List<RangeValue> ranges = new ArrayList<RangeValue>();
        
        for (final Iterator<String> itr = print.getValues(RANGE); itr.hasNext();) {
            
            // `break ParseBlock` moves on to the next definition. The plain `break` in the program
            // case leaves the whole loop.
            ParseBlock:
            {
                String choice = itr.next();
                
                // "uses program" is 12 characters, so the program name starts at 13. For "uses
                // program P1 with input x", i is 16, the program is substring(13,15) = "P1", and
                // the input starts at 16 + 10 + 1 = 27, giving "x". The earlier entries are
                // cleared and the loop ends, so the program range is the only entry.
                if (choice.startsWith(USES_PROGRAM)) {
                    ranges.clear(); // program range takes precedence
                    
                    final int i = choice.indexOf(WITH_INPUT);
                    if (i != -1) {
                        ranges.add(new ProgramRange(
                                choice.substring(USES_PROGRAM.length() + 1,i - 1),
                                choice.substring(WITH_INPUT.length() + i + 1)));
                    } else {
                        ranges.add(new ProgramRange(
                                choice.substring(USES_PROGRAM.length() + 1)));
                    }
                    // stops reading any further range definitions
                    break;
                }
                
                // The value is everything after the first space, so "= Dark Red" gives "Dark Red".
                // Both "=" and "= " give an empty choice, and so does "=Red", which has no space.
                if (choice.startsWith(EQUAL)) {
                    final int space = choice.indexOf(' ');
                    if (space != -1) {
                        choice = ((space + 1) < choice.length() ? 
                                choice.substring(space + 1) : "");
                    } else {
                        choice = "";
                    }
                    ranges.add(new SimpleRange(choice));
                    break ParseBlock;
                }
                
                // Comparison, pattern and between definitions yield no choices; each one is logged
                // and skipped.
                if (choice.startsWith(NOT_EQUAL)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }

                if (choice.startsWith(MATCH_CASE)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }

                if (choice.startsWith(NOT_MATCH_CASE)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(MATCH)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(NOT_MATCH)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }

                if (choice.startsWith(BETWEEN)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(GREATER_THAN_OR_EQUAL)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(GREATER_THAN)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(LESS_THAN_OR_EQUAL)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                if (choice.startsWith(LESS_THAN)) {
                    unhandled(name,choice);
                    break ParseBlock;
                }
                
                // A definition matching none of the known prefixes is logged the same way.
                unhandled(name,choice);
            }
        }
        
        // Null rather than an empty holder, so the attribute reports no choices and no program.
        if (ranges.isEmpty()) {
            return null;
        }
        
        return new RangeValues(name,ranges.toArray(new RangeValue[ranges.size()]));
    }
    
    /**
     * Logged at info level, since the attribute stays usable without the skipped definition.
     */
    private static void unhandled(final String attribute, final String choice) {
        logger.info(String.format("The range definition \"%s\" can not be handled [attribute=%s]",choice,attribute));
    }
    
    /**
     * Returns {falseLabel, trueLabel} for a boolean attribute and null otherwise. A null locale
     * falls back to the transaction's locale when a transaction is available, or else to the
     * system locale.
     */
    public static String[] getBooleanValues(final AttributeInfo attribute, Locale locale) {
        if (attribute == null || attribute.getType() != AttributeConstants.TYPE_BOOL) {
            return null;
        } else {
            if (locale == null) {
                locale = TxManager.available() ? 
                        TxManager.getCurrentLocale() :
                            TVCSystem.getInstance().getLocale();
            }
            String falseStr = null; 
            String trueStr = null;
            final List<String> choices = attribute.getChoices();
            // With no choices, each label is looked up as this attribute's localized
            // "FALSE"/"TRUE" range name, then as the shared "BooleanAttribute" name. If both
            // lookups fail, "False"/"True" are used at the end.
            if (choices == null || choices.isEmpty()) {
                falseStr = AEFUtils.getLocalizedRangeName(attribute.getName(),"FALSE",locale);
                trueStr = AEFUtils.getLocalizedRangeName(attribute.getName(),"TRUE",locale);
                if (falseStr == null) {
                    falseStr = AEFUtils.getLocalizedRangeName("BooleanAttribute", "FALSE", locale);
                }
                if (trueStr == null) {
                    trueStr = AEFUtils.getLocalizedRangeName("BooleanAttribute", "TRUE", locale);
                }
            } else {
                // only the first two choices are considered
                final Iterator<String> i = choices.iterator();
                // The first choice becomes the true label if it reads as true/yes, and the false
                // label otherwise. The second choice fills whichever label is still empty.
                // ["No","Yes"] gives false="No", true="Yes"; ["Yes","No"] gives true="Yes",
                // false="No". Each label is the localized range name when one exists, or else the
                // raw value.
                if (i.hasNext()) {
                    String value = i.next();
                    String localized = AEFUtils.getLocalizedRangeName(attribute.getName(), value, locale);
                    if (StringUtils.isTrueOrYes(value,false)) {
                        trueStr = localized != null ? 
                                localized : value;
                    } else {
                        falseStr = localized != null ? 
                                localized : value;
                    }
                    if (i.hasNext()) {
                        value = i.next();
                        localized = AEFUtils.getLocalizedRangeName(attribute.getName(), value, locale);
                        if (trueStr == null) {
                            trueStr = localized != null ? 
                                    localized : value;
                        } else {
                            falseStr = localized != null ? 
                                    localized : value;
                        }
                    }
                }
            }
            // Index 0 is always the false label and index 1 the true label; a side left unset by a
            // single choice falls back to "False" or "True".
            return new String[] {
                    falseStr != null ? falseStr : "False", 
                    trueStr != null ? trueStr : "True"
            };
        }
    }
}
