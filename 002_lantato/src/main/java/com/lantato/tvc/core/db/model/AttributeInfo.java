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
 * This class is used to cache attribute information so the attribute object need not be opened each time
 * attribute information is needed.
 */
public final class AttributeInfo extends InfoBase {

	/**
	 * Describes what type of object an attribute is local to.
	 *
	 */
	public enum OwnerKind {
		TYPE,
		RELATIONSHIP,
		INTERFACE;
		
		/**
		 * Case-insensitive match on the enum name. Returns null for blank or unknown text.
		 */
		private static OwnerKind parse(String text) {
			if(!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
				for(OwnerKind value : values()) {
					if(value.name().equalsIgnoreCase(text)) {
						return value;
					}
				}
			}
			return null;
		}
		
		/**
		 * Checks whether the admin object named by value is, or derives from, owner, looking it up
		 * with the info class that matches this kind.
		 */
		public boolean checkOwner(String owner, String value) throws TVCException {
			switch(this) {
				case TYPE: return TypeInfo.getInstance(value).isDerivedFrom(owner);
				case INTERFACE: return InterfaceInfo.getInstance(value).isDerivedFrom(owner);
				case RELATIONSHIP: return RelationshipInfo.getInstance(value).isDerivedFrom(owner);
			}
			return false;
		}
	}
	
    private static final Logger logger = Logger.getLogger(AttributeInfo.class);

    /**
     * One cached instance per attribute name. Entries are built lazily by newInstance, which
     * queries the database.
     */
    private static final AdminObjectCache<AttributeInfo> CACHE = new AdminObjectCache<AttributeInfo>("attribute") {
        @Override
        protected AttributeInfo newInstance(String name) throws TVCException {
            return AttributeInfo.newInstance(name);
        }
    };

    /**
     * Returns <code>true</code> if an attribute with the given name exists.
     * 
     * @param name
     *            the name of the attribute
     * 
     * @return a <code>boolean</code> indicating if attribute exists or not
     */
    public static boolean exists(String name) throws TVCException {

        /*
         * Modified is a some sort of pseudo-attribute. It can be seen through mql expand type or mql list attributes
         * but the attribute always report that it doesn't exist. For now, just hard-code this.
         */
        if (BasicUtils.MODIFIED.getName().equalsIgnoreCase(name)) {
            return false;
        }
        return CACHE.exists(name);
    }

    /**
     * Returns a list of all attributes in the system.
     * 
     * @return a <code>Collection</code> with the names of all the attributes in the system
     * @throws TVCException
     */
    public static Collection<String> getAttributeNames() throws TVCException {
        return CACHE.getAllNames();
    }

    /**
     * Returns a list with information on all attributes in the database.
     * 
     * @return a <code>List</code> with information on all attributes
     * @throws TVCException
     */
    public static List<AttributeInfo> getAllAttributeInfos() throws TVCException {
        Collection<String> names = getAttributeNames();
        List<AttributeInfo> retval = new ArrayList<AttributeInfo>(names.size());

        Iterator<String> i = names.iterator();
        while (i.hasNext()) {
            retval.add(getInstance(i.next()));
        }

        return retval;
    }

    /**
     * Returns attribute information for the given attribute.
     * 
     * @param name
     *            the name of the attribute
     * 
     * @return attribute information for the given attribute.
     */
    public static AttributeInfo getInstance(String name) throws TVCException {
        return CACHE.get(name);
    }

    private static AttributeInfo newInstance(String name) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Querying database for information on attribute '%s'", name));
        }

        // The list must be mutable, since the optional selects are added depending on the server
        // version. Arrays.asList would reject add calls.
        List<String> selects = new LinkedList<String>();
        selects.addAll(DEFAULT_SELECTS);
        // Each optional select is only requested on server versions that support it. Code further
        // down checks selects.contains(...) before reading a value, so a field that was not
        // requested keeps its fallback (null, 0, or a value type taken from the ranges).
        if (MxVersion.isTenSevenOrLater()) {
            selects.add(DIMENSION);
            if(MxVersion.isV6R2012OrLater()) {
            	selects.addAll(OWNER_SELECTS);
            	selects.add(MAXLENGTH);
            }
            if (MxVersion.isV6R2013xOrLater()) {
            	selects.add(VALUETYPE);
            }
        }
        
        MQLPrint print = new MQLPrint("attribute", name, StringUtils.toStringArray(selects));

        int type = AttributeUtils.parseString(print.getValue(TYPE));
        Boolean multiline = print.getBooleanValue(MULTILINE);
        Boolean hidden = print.getBooleanValue(HIDDEN);

        RangeValues ranges = getRanges(name, print, type);
        String defaultValue = print.getValue(DEFAULT);
        String symbolicName = null;
        // A failed symbolic-name lookup is logged and leaves symbolicName null, so the attribute
        // still loads.
        try {
            symbolicName = Naming.getInstance().getSymbolicNameForAttribute(name);
        } catch (TVCException e) {
            logger.error("Failed to get symbolic name for attribute", e);
        }

        // A dimension is only read when the server was asked for it, which needs 10.7 or later. A
        // failed lookup is logged and leaves the attribute without a dimension, so creating the
        // AttributeInfo still succeeds.
        DimensionInfo dimension = null;
        // only attributes of type 4 or 8 can carry a dimension
        if ((type == 4 || type == 8)
                && selects.contains(DIMENSION)) {
            try {
                String dim = print.getValue(DIMENSION);
                if (!StringUtils.isOnlyWhitespaceOrEmpty(dim)) {
                    dimension = DimensionInfo.getInstance(dim);
                }
            } catch (TVCException t) {
                logger.warn("Failed to get dimension informaton", t);
            }
        }
        
        String owner = null;
        OwnerKind ownerKind = null;
        if(selects.contains(OWNER)) {
        	owner = StringUtils.nullIfEmpty(print.getValue(OWNER));
        	ownerKind = OwnerKind.parse(print.getValue(OWNERKIND));
        }
        
        AttributeValueType valueType;
        if(selects.contains(VALUETYPE)) {
        	valueType = AttributeValueType.parse(print.getValue(VALUETYPE));
        } else {
        	// Before valuetype can be selected, the value type is taken from whether any usable
        	// range was parsed. Unhandled range operators do not count.
        	valueType = ranges != null ? AttributeValueType.RANGE : AttributeValueType.SINGLE;
        }

        int maxLength = 0;
        if(selects.contains(MAXLENGTH)) {
        	// Stays 0 when the value is missing or cannot be parsed as a number.
        	maxLength = StringUtils.parseInt(print.getValue(MAXLENGTH), maxLength);
        }
        
        // A null multiline or hidden flag is treated as false.
        return new AttributeInfo(name, symbolicName, type, multiline == null ? false : multiline, hidden == null ? false
                : hidden, ranges, defaultValue, dimension, owner, ownerKind, valueType, maxLength);
    }

    /*
     * Constant strings for MQL query selects.
     */
    private static final String TYPE = "type";

    private static final String DEFAULT = "default";

    private static final String MULTILINE = "multiline";

    private static final String HIDDEN = "hidden";

    private static final String RANGE = "range";

    private static final String DIMENSION = "dimension";
    
    private static final String OWNER = "owner";

    private static final String OWNERKIND = "ownerkind";

    private static final String VALUETYPE = "valuetype";

    private static final String MAXLENGTH = "maxlength";
    
    /**
     * List of fields that will always be selected for attributes.
     */
    private static final List<String> DEFAULT_SELECTS =
    		Arrays.asList(new String[]{TYPE, DEFAULT, MULTILINE, HIDDEN, RANGE});
    
    private static final List<String> OWNER_SELECTS =
    		Arrays.asList(new String[]{OWNER, OWNERKIND});
    
    private final int type;

    private final boolean multiline;

    private final boolean hidden;

    private final RangeValues ranges;

    private final String defaultValue;

    private final String symbolicName;

    private final DimensionInfo dimension;
    
    private final String owner;
    
    private final OwnerKind ownerKind;
    
    private final AttributeValueType valueType;

    private final int maxLength;
    
    private AttributeInfo(String name, String symbolicName, int type, boolean multiline, boolean hidden,
            RangeValues ranges, String defaultValue, DimensionInfo dimension, String owner, OwnerKind ownerKind,
            AttributeValueType valueType, int maxLength) {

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
        this.valueType = valueType;
        this.maxLength = maxLength;
    }

    /**
     * Returns the symbolic name of the attribute that this attribute information representes or <code>null</code> if
     * this information is not available.
     * 
     * @return the symbolic name of the attribute
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * Returns the type of this attribute. Valid return values are:
     * <ul>
     * <li>{@link AttributeUtils#BOOLEAN},</li>
     * <li>{@link AttributeUtils#INTEGER},</li>
     * <li>{@link AttributeUtils#REAL_NUMBER},</li>
     * <li>{@link AttributeUtils#STRING},</li>
     * <li>{@link AttributeUtils#TIMESTAMP_NO} or</li>
     * <li>{@link AttributeUtils#TIMESTAMP_YES}</li>
     * </ul>
     * 
     * @return an <code>int</code> with the type of the attribute.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns whether this is a multi-line attribute or not. A multi-line attribute is an attribute where newline
     * characters are allowed other than automatic wrapping.
     * <p>
     * Only the string attributes can be multi-line.
     * <p>
     * 
     * @return <code>true</code> if the attribute is multi-line, <code>false</code> if not
     */
    public boolean isMultiline() {
        return multiline;
    }

    /**
     * Returns <code>true</code> if this attribute is hidden by default.
     * 
     * @return <code>true</code> if this attribute is hidden by default
     */
    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Checks whether this attribute has range (choices) that the value must adhere to.
     * <p>
     * 
     * @return <code>true</code> if this attribute adheres to a certain range, else <code>false</code>.
     */
    public boolean hasChoices() {
        return !CollectionUtils.isEmpty(getChoices());
    }

    /**
     * Tells if the range values for this attribute comes from running a Matrix program.
     * <p>
     * 
     * @return <code>true</code> if this attribute's range values comes from running a Matrix program
     */
    public boolean getUsesProgram() {
        return ranges != null && ranges.getUsesProgram();
    }

    /**
     * Returns the a list of allowed values for this attribute.
     * <p>
     * 
     * @return a {@link List<String>} with allowed values for this attribute.
     */
    public List<String> getChoices() {
        if (ranges == null) {
            return Collections.emptyList();
        }
        return ranges.getValues();
    }

    /**
     * Returns the default value for this attribute, or <code>null</code> if the default value could not be determined.
     * 
     * @return a <code>String</code> with the default value of the attribute
     */
    public String getDefault() {
        return defaultValue;
    }

    /**
     * Returns dimension information for this attribute or <code>null</code> if this attribute is not dimensional.
     * 
     * @return dimension information for this attribute
     */
    public DimensionInfo getDimension() {
        return dimension;
    }

    /**
     * Checks if this attribute is dimensional.
     * 
     * @return <code>true</code> if this attribute is dimensional, else <code>false</code>.
     * @deprecated use {@link #getHasDimension()}
     */
    @Deprecated
    public boolean hasDimension() {
        return dimension != null;
    }

    /**
     * Checks if this attribute is dimensional.
     *
     * @return <code>true</code> if this attribute is dimensional, else <code>false</code>.
     */
    public boolean getHasDimension() {
        return dimension != null;
    }

    /**
     * Returns <code>true</code> if this attribute is local to another object.
     * 
     * @return <code>true</code> if this attribute is local, else <code>false</code>
     */
    public boolean isLocal() {
        return owner != null;
    }

    /**
     * Returns the name of the object that this attribute is local to, or <code>null</code> if this attribute is not
     * local.
     * 
     * @return the object that this attribute is local to
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Returns the kind of the object that this attribute is local to, or <code>null</code> if this attribute is not
     * local.
     * 
     * @return the kind of the object that this attribute is local to
     */
    public OwnerKind getOwnerKind() {
        return ownerKind;
    }

    /**
     * Returns the local name of this attribute. Looking up a local attribute on an object when the local attribute's
     * name is unknown requires that the local name is supplied without the owner prefix. For non-local attributes this
     * is the full name, since the attribute is not tied an object.
     * 
     * @return the local name of this attribute
     */
    public String getLocalName() {
        String owner = getOwner();
        String name = getName();
        if (owner != null) {
            /*
             * +1 to exclude the . too
             */
            return name.substring(owner.length() + 1);
        }
        return name;
    }
    
    /**
     * Returns the value type for this attribute, if known.
     * 
     * @return the value type for this attribute
     */
    public AttributeValueType getValueType() {
    	return valueType;
    }

    /**
     * Returns max length of the value for this attribute.
     * 
     * @return max length of the value for this attribute
     */
    public int getMaxLength() {
    	return maxLength;
    }

    /**
     * Linear scan over every attribute in the system. Returns the first match for the local name,
     * or null if there is none.
     */
    public static AttributeInfo getLocalAttribute(String owner, OwnerKind ownerKind, String localName) throws TVCException {
    	Iterator<AttributeInfo> itr = getLocalAttributes(owner, ownerKind);
    	while(itr.hasNext()) {
    		AttributeInfo ai = itr.next();
    		if(ai.getLocalName().equals(localName)) {
    			return ai;
    		}
    	}
    	return null;
    }

    public static Iterator<AttributeInfo> getLocalAttributes(final String owner, final OwnerKind ownerKind) throws TVCException {
    	return IteratorUtils.filteredIterator(getAllAttributeInfos().iterator(), new Predicate<AttributeInfo>() {
    		@Override
    		public boolean evaluate(AttributeInfo ai) {
    			try {
    				// The null and == tests must come first: they rule out a null ownerKind before checkOwner
    				// is called on it. A lookup failure is logged and counts as no match, so one
    				// bad attribute does not end the iteration.
    				return ai.getOwnerKind() != null && ai.getOwnerKind() == ownerKind && ai.getOwnerKind().checkOwner(ai.getOwner(), owner);
    			} catch (TVCException e) {
					logger.error(e, e);
					return false;
				}
    		}
    	});
    }

    public static Iterator<AttributeInfo> getLocalAttributes(final String localName) throws TVCException {
    	return IteratorUtils.filteredIterator(getAllAttributeInfos().iterator(), new Predicate<AttributeInfo>() {
    		@Override
    		public boolean evaluate(AttributeInfo ai) {
    			return ai.isLocal() && ai.getLocalName().equals(localName);
    		}
    	});
    }

    public static Iterator<AttributeInfo> getLocalAttributes() throws TVCException {
    	return IteratorUtils.filteredIterator(getAllAttributeInfos().iterator(), new Predicate<AttributeInfo>() {
    		@Override
    		public boolean evaluate(AttributeInfo ai) {
    			return ai.isLocal();
    		}
    	});

    }


    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each flag is XORed into its own high bit so that it changes the hash. Since equals
        // compares only what the superclass compares, every instance that equals another must also
        // produce the same values for these fields.
        hash ^= type;
        if (multiline) {
            hash ^= 0x10000000;
        }
        if (hidden) {
            hash ^= 0x20000000;
        }
        if (ranges != null) {
            hash ^= ranges.hashCode();
        }
        if (defaultValue != null) {
            hash ^= defaultValue.hashCode();
        }
        if (dimension != null) {
            hash ^= dimension.hashCode();
        }
        if(owner != null) {
        	hash ^= owner.hashCode();
        }
        if(ownerKind != null) {
        	hash ^= ownerKind.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AttributeInfo)) {
            return false;
        }

        return super.equals(o);
    }

    @Override
    String paramString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.paramString());
        sb.append(", hidden=").append(hidden).append(", multiline=").append(multiline).append(", choices={");

        if (ranges != null) {
            List<String> l = ranges.getValues();
	    for (int i = 0; i < l.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(l.get(i));
            }
        }

        sb.append("}");
        if (defaultValue != null) {
            sb.append(", default=").append(defaultValue);
        }
        if (dimension != null) {
            sb.append(", dimension=").append(dimension.getName());
        }
        if (owner != null) {
            sb.append(", owner={").append(ownerKind).append(":").append(owner).append("}");
        }
        return sb.toString();
    }

    private static RangeValues getRanges(String name, MQLPrint print, int type) {
    	List<RangeValue> ranges = new ArrayList<RangeValue>();
        Iterator<String> itr = print.getValues("range");
        while (itr.hasNext()) {
            String choice = itr.next();
            // Once a program range is seen, any plain choices collected before it are dropped and
            // the loop stops, so the result holds exactly one ProgramRange. With "uses program P
            // with input X" the name is the text between the prefix and " with input" (the +1 and
            // -1 skip the separating spaces) and the input is everything after "with input ".
            if (choice.startsWith(USES_PROGRAM)) {
                ranges.clear();

                int i = choice.indexOf(WITH_INPUT);

                if (i != -1) {
                	ranges.add(new ProgramRange(choice.substring(USES_PROGRAM.length() + 1, i - 1), choice
                            .substring(WITH_INPUT.length() + i + 1)));
                } else {
                	ranges.add(new ProgramRange(choice.substring(USES_PROGRAM.length() + 1)));
                }

                break;
            } else {
                // An "=" choice keeps only the text after the first space, so "= Red" becomes
                // "Red". A choice with no space, or with nothing after its first space, becomes an
                // empty string but is still added as a choice.
                if (choice.startsWith(EQUAL)) {
                    int space = choice.indexOf(' ');
                    if (space != -1) {
                        space++;
                        if (space < choice.length()) {
                            choice = choice.substring(space);
                        } else {
                            choice = "";
                        }
                    } else {
                        choice = "";
                    }
                    ranges.add(new SimpleRange(choice));
                } else if (choice.startsWith(NOT_EQUAL)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(MATCH_CASE)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(NOT_MATCH_CASE)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(MATCH)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(NOT_MATCH)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(BETWEEN)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(GREATER_THAN_OR_EQUAL)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(GREATER_THAN)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(LESS_THAN_OR_EQUAL)) {
                    unhandled(name, choice);
                } else if (choice.startsWith(LESS_THAN)) {
                    unhandled(name, choice);
                } else {
                    unhandled(name, choice);
                }
            }
        }

        // Returns null rather than an empty RangeValues, so "has ranges" is simply ranges != null.
        // newInstance depends on this when it falls back to RANGE or SINGLE.
        if(ranges.isEmpty()) {
        	return null;
        } else {
            return new RangeValues(name, ranges.toArray(new RangeValue[ranges.size()]));
        }
    }

    private static final String USES_PROGRAM = "uses program";

    private static final String WITH_INPUT = "with input";

    private static final String BETWEEN = "between";

    private static final String MATCH_CASE = "smatch";

    private static final String NOT_MATCH_CASE = "!smatch";

    private static final String MATCH = "match";

    private static final String NOT_MATCH = "!match";

    private static final String EQUAL = "=";

    private static final String NOT_EQUAL = "!=";

    private static final String GREATER_THAN_OR_EQUAL = ">=";

    private static final String GREATER_THAN = ">";

    private static final String LESS_THAN_OR_EQUAL = "<=";

    private static final String LESS_THAN = "<";

    private static void unhandled(String attribute, String choice) {
        logger.info(String.format("The range definition \"%s\" can not be handled [attribute=%s]", choice, attribute));
    }
    
    private static final class RangeValues {
    	private final String attributeName;
    	private final RangeValue[] rangeValues;
    	private RangeValues(String attributeName, RangeValue[] ranges) {
    		this.attributeName = attributeName;
    		this.rangeValues = ranges;
    	}
    	
    	/**
    	 * The exact class is compared, so subclasses of ProgramRange would not count.
    	 */
    	private boolean getUsesProgram() {
    		for(RangeValue rangeValue : rangeValues) {
    			if(rangeValue.getClass() == ProgramRange.class) {
    				return true;
    			}
    		}
			return false;
    	}
    	
    	/**
    	 * A new list is built on every call. For program ranges this runs the program each time,
    	 * so hasChoices and getChoices query the database again on each call.
    	 */
    	private List<String> getValues() {
    		List<String> ret = new ArrayList<String>();
    		for(RangeValue rangeValue : rangeValues) {
    			rangeValue.getValues(ret, attributeName);
    		}
    		return ret;
    	}
    }
    
    private static abstract class RangeValue {
    	protected abstract void getValues(List<String> appendTo, String attributeName);
    }
    
    private static class SimpleRange extends RangeValue {
        private final String value;
        
        private SimpleRange(String value) {
        	this.value = value;
        }
        
		@Override
		protected void getValues(List<String> appendTo, String attributeName) {
			appendTo.add(value);
		}
    }

    private static class ProgramRange extends RangeValue {

    	private final String programName;
    	private final String input;
        
        public ProgramRange(String programName) {
            this(programName, null);
        }
        
        private ProgramRange(String programName, String input) {
        	this.programName = programName;
        	this.input = input;
        }
        
		@Override
		protected void getValues(List<String> appendTo, String attributeName) {
            if (logger.isDebugEnabled()) {
                logger.debug("About to get range values from range program[program=" + programName + ", input=" + input + "]");
            }

            try {
                List<String> l = getChoicesImpl(attributeName);
                if (l != null && !l.isEmpty()) {
                    appendTo.addAll(l);
                }
            } catch (TVCException e) {
                logger.warn("Unable to get program ranges", e);
            }
        }

        private static List<String> getChoicesImpl(String name) throws TVCException {
            List<String> retval = null;

            AttributeType attributeType = new AttributeType(name);
            Context ctx = TxManager.getLocalTxContext().getContext();
            try {
                attributeType.open(ctx);
                retval = attributeType.getChoices();
            } catch (MatrixException e) {
                throw new TVCException(e);
            } finally {
                try {
                    if (attributeType.isOpen()) {
                        attributeType.close(ctx);
                    }
                } catch (Exception ignore) {
                }
            }

            if (retval == null) {
                return Collections.emptyList();
            }

            return retval;
        }
    }

    /**
     * Get the values for a boolean attribute. If the attribute is an <code>AttributeInfo</code> for a custom range
     * based boolean attribute, then the range values are used. If the attribute has a fixed set of values of TRUE and
     * FALSE then the built-in localized string resources are used. If the attribute is <code>null</code> or not a
     * boolean attribute, <code>null</code> is returned. If the <code>locale</code> parameter is null then the value
     * of the current users locale is used.
     */
    public static String[] getBooleanValues(AttributeInfo attribute, Locale locale) {
        // Type code 1 is taken here to mean boolean. Any other type, or a null attribute, returns
        // null.
        if (attribute == null || attribute.getType() != 1) {
            return null;

        }
        if (locale == null) {
            locale = TxManager.available() ? TxManager.getCurrentLocale() : TVCSystem.getInstance().getLocale();
        }

        String falseStr = null;
        String trueStr = null;

        List<String> choices = attribute.getChoices();
        // Only the first two choices are used. The first goes to true if it reads as true or yes,
        // otherwise to false; the second fills whichever slot is still empty. A single choice
        // leaves the other slot to the "False"/"True" fallback.
        if (choices != null && !choices.isEmpty()) {
            Iterator<String> i = choices.iterator();
            if (i.hasNext()) {
                String value = i.next();
                String localized = AEFUtils.getLocalizedRangeName(attribute.getName(), value, locale);
                if (StringUtils.isTrueOrYes(value, false)) {
                    trueStr = localized != null ? localized : value;
                } else {
                    falseStr = localized != null ? localized : value;
                }
                if (i.hasNext()) {
                    value = i.next();
                    localized = AEFUtils.getLocalizedRangeName(attribute.getName(), value, locale);
                    if (trueStr == null) {
                        trueStr = localized != null ? localized : value;
                    } else {
                        falseStr = localized != null ? localized : value;
                    }
                }
            }
        } else {
            falseStr = AEFUtils.getLocalizedRangeName(attribute.getName(), "FALSE", locale);
            trueStr = AEFUtils.getLocalizedRangeName(attribute.getName(), "TRUE", locale);
            // An attribute-specific translation is tried first, then the shared "BooleanAttribute"
            // entries.
            if (falseStr == null) {
                falseStr = AEFUtils.getLocalizedRangeName("BooleanAttribute", "FALSE", locale);
            }
            if (trueStr == null) {
                trueStr = AEFUtils.getLocalizedRangeName("BooleanAttribute", "TRUE", locale);
            }
        }

        // The array is always ordered {false, true}, with hard-coded English text as the last
        // fallback.
        return new String[] { falseStr != null ? falseStr : "False", trueStr != null ? trueStr : "True" };
    }

}
