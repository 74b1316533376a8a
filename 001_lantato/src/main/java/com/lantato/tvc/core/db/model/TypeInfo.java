/*
 * Reads type definitions from the database through one MQL print query per type and caches the
 * results in a static AdminObjectCache, whose newInstance hook calls TypeInfo.newInstance. Static
 * helpers build derivative trees by recursing through each cached type's sorted
 * immediate-derivative names. They also answer name lookups from the cache's full name list and
 * from a lazily built, sorted list of root types that clearing the cache discards. Instance
 * methods walk the parent chain through the same cache, so isDerivedFrom and getHasAttribute can
 * trigger further queries for ancestor types not yet loaded.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.TreeNode;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Information about a type in the database. 
 * 
 * <p>Usage:
 * <pre>
 *   TypeInfo info = TypeInfo.getInstance(&quot;Document&quot;);
 *   System.out.println(info);
 * </pre>
 * 
 */
public class TypeInfo extends InfoBase implements Deriveable {

    private static final Logger logger = Logger.getLogger(TypeInfo.class);

     /**
      * Cache for the admin kind "type". Besides the per-name entries it holds the derived list of
      * root type names, which has to be dropped whenever the cache is cleared.
      */
     private static final class TypeInfoCache extends AdminObjectCache<TypeInfo> {

        public TypeInfoCache() {
            super("type");
        }

        @Override
        protected TypeInfo newInstance(String name) throws TVCException {
            return TypeInfo.newInstance(name);
        }

        @Override
        protected void onClear() {
            // Discarding the root list here makes the next getRootTypeNames call query the
            // database again, instead of returning names from before the clear.
            rootTypeNames = null;
        }

        private List<String> rootTypeNames;

        /**
         * Double-checked lazy load: the unsynchronized read returns at once when the list already
         * exists. The check repeated under the lock lets only one thread run the query, while the
         * others wait and then reuse its result.
         */
        private List<String> getRootTypeNames() throws TVCException {
            List<String> ret=rootTypeNames;
            if(ret==null) {
                synchronized(this) {
                    if(rootTypeNames==null) {
                        List<String> list = new ArrayList<String>();
                        // The query asks for name and derived joined by "|". Only lines with no
                        // "|" are kept, and the code treats these as types with no parent, so a
                        // line "Part|Item" is dropped and "Item" is kept.
                        String[] mqlResult = StringUtils.split(MQLUtils.mql("list type select name derived dump |"), "\n");
                        for (String element : mqlResult) {
                            if (element.indexOf("|")==-1)
                                list.add(element); 
                        }
                        // Sorted and wrapped unmodifiable before it is published, so every caller
                        // shares one list that cannot be changed.
                        Collections.sort(list);
                        list = Collections.unmodifiableList(list);
                        rootTypeNames=list;
                    }
                    ret=rootTypeNames;
                }
            }
            return ret;
        }

    }

    private static final TypeInfoCache CACHE = new TypeInfoCache();

    //
    // Select params
    //

    private static final String HIDDEN = "hidden";
    private static final String ATTRIBUTE = "attribute";
    private static final String DERIVED = "derived";
    private static final String IMMEDIATE_DERIVATIVE = "immediatederivative";
    private static final String ABSTRACT = "abstract";
    private static final String POLICY = "policy";
    private static final String FROMREL = "fromrel";
    private static final String TOREL = "torel";
    private static final String CREATE = "create";

    /**
     * Fields requested in the single print query per type. newInstance reads each result back by
     * the same constant, so a new select needs both an entry here and a read there.
     */
    private static final String[] SELECTS = {
        HIDDEN,
        ATTRIBUTE,
        DERIVED,
        IMMEDIATE_DERIVATIVE,
        ABSTRACT,
        POLICY,
        FROMREL,
        TOREL,
        CREATE
    };

    private boolean hidden;    
    private List<String> attributeNames;
    private String derivedName;
    private List<String> immediateDerivativeNames;
    private boolean abstractType;
    private List<String> policyNames;
    private List<String> fromRelNames;
    private List<String> toRelNames;
    private String symbolicName;
    /**
     * Final, unlike the other fields, which package-level setters can replace after construction.
     */
    private final List<String> createPolicies;

    /**
     * Check if a type with this name exists.
     * 
     * @param name the name
     * @return true if it exists; otherwise false
     * @throws TVCException if a TVC error occurs
     */
    public static boolean exists(String name) throws TVCException {
        // Null names give false without a lookup; otherwise the answer is a contains check on the
        // cached list of all type names.
        return name != null && getTypeNames().contains(name);
    }
    
    /**
     * The whole subtree of derivatives is built. If the type is missing or hidden,
     * the result is null.
     */
    public static TreeNode getTypeTree(String rootType) throws TVCException {
        // Same filtering and unlimited depth as the list variants, but the returned node is the
        // root type's own node, not an unlabelled container, and it is null when that type fails
        // to load or is hidden.
        return createTreeNodeImpl(rootType, false, -1);
    }
    
    public static TreeNode getTypeTree(List<String> rootTypeNames) throws TVCException {
        return getTypeTree(rootTypeNames, false);
    }
    
    public static TreeNode getTypeTree(List<String> rootTypeNames, boolean includeHidden) throws TVCException {
        return getTypeTree(rootTypeNames, includeHidden, -1);
    }
    
    /**
     * Wraps each requested root's subtree in a new, empty container node. Roots that fail to load,
     * or are hidden while hidden types are excluded, are skipped, so an empty or fully filtered
     * input yields a container with no children.
     */
    public static TreeNode getTypeTree(List<String> rootTypeNames, boolean includeHidden, int levels) throws TVCException {
        TreeNode root = new TreeNode();
        for (int i = 0; i < rootTypeNames.size(); i++) {
            String rootTypeName = rootTypeNames.get(i);
            TreeNode node = createTreeNodeImpl(rootTypeName, includeHidden, levels);
            if (node != null) {
                root.add(node);
            }
        }
        return root;
    }
    
    /**
     * Load errors are logged and turned into null, so one broken type drops only its own subtree
     * while its siblings are still built. A hidden type is dropped together with all its
     * derivatives, even visible ones.
     */
    private static TreeNode createTreeNodeImpl(String typeName, boolean includeHidden, int levels) throws TVCException {
        TypeInfo tInfo;
        try {
            tInfo = getInstance(typeName);
        } 
        catch (TVCException e) {
            logger.error("Error when retreiving info regarding type " + typeName, e);
            return null;
        }
        if (tInfo == null || (!includeHidden && tInfo.isHidden())) {
            return null;
        }
        TreeNode treeNode = new TreeNode(tInfo);
        
        // If negative levels (=all) or positive number left
        if (levels < 0 || levels > 0) {
            if (levels > 0) {
                levels--;
            }
            // These names were sorted in newInstance, so child nodes appear in alphabetical order.
            List<String> immediateDerivatives = tInfo.getImmediateDerivativeNames();
            for (int i = 0; i < immediateDerivatives.size(); i++) {
                String derivative = immediateDerivatives.get(i);
                TreeNode childNode = createTreeNodeImpl(derivative, includeHidden, levels);
                if (childNode != null) {
                    treeNode.add(childNode);
                }
            }
        }
        return treeNode;
    }

    /**
     * Get names of all root type objects. 
     * 
     * @return the root type names
     * @throws TVCException if a TVC error occurs
     */
    public static List<String> getRootTypeNames() throws TVCException {
        return CACHE.getRootTypeNames();
    }
    
    /**
     * Get names of all types. 
     * 
     * @return the type names
     * @throws TVCException if a TVC error occurs
     */
    public static List<String> getTypeNames() throws TVCException {
        return CACHE.getAllNames();
    }

    /**
     * Get information about a type. The type information is 
     * cached internally.
     * 
     * @param name the name of the type
     * @return the information
     * @throws TVCException if a TVC error occurs
     */
    public static TypeInfo getInstance(String name) throws TVCException {
        return CACHE.get(name);
    }
    
    /**
     * Cache loader: runs one print query, turns missing boolean answers into false, and wraps each
     * list unmodifiable so that the cached instance cannot be changed through its getters.
     */
    private static TypeInfo newInstance(String name) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Querying database for information on type '" + name + "'");
        }
        MQLPrint print = new MQLPrint("type", name, SELECTS);
        // Process results
        Boolean hidden = print.getBooleanValue(HIDDEN);
        List<String> attributeNames = 
            Collections.unmodifiableList(print.getValues(ATTRIBUTE, new ArrayList()));
        String derivedName = print.getValue(DERIVED);
        List<String> immediateDerivativeNames = 
            print.getValues(IMMEDIATE_DERIVATIVE, new ArrayList());
        // Only the derivative list is sorted, which fixes the child order in trees built by
        // createTreeNodeImpl. Attribute, policy and relationship lists keep the order the query
        // returned.
        Collections.sort(immediateDerivativeNames);
        immediateDerivativeNames = 
            Collections.unmodifiableList(immediateDerivativeNames);
        Boolean abstractType = print.getBooleanValue(ABSTRACT);
        List<String> policyNames = 
            Collections.unmodifiableList(print.getValues(POLICY, new ArrayList()));
        List<String> fromRelNames = 
            Collections.unmodifiableList(print.getValues(FROMREL, new ArrayList()));
        List<String> toRelNames = 
            Collections.unmodifiableList(print.getValues(TOREL, new ArrayList()));
        String symbolicName=null;
        // A failed symbolic-name lookup is logged but does not fail the load; the type is then
        // cached with a null symbolic name.
        try {
            symbolicName = Naming.getInstance().getSymbolicNameForType(name);
        }
        catch (TVCException e) {
            logger.error("Failed to get symbolic name for type", e);
        }
        List<String> createPolicies = 
            Collections.unmodifiableList(print.getValues(CREATE, new ArrayList()));
        // Create object
        return new TypeInfo(
            name,
            symbolicName,
            hidden == null ? false : hidden.booleanValue(),
            attributeNames,
            derivedName,
            immediateDerivativeNames,
            abstractType == null ? false : abstractType.booleanValue(),
            policyNames,
            fromRelNames,
            toRelNames,
            createPolicies
        );
    }

    /**
     * Package-private, so only this package builds instances; the lists are stored as given,
     * without copying.
     */
    TypeInfo(
        String name,
        String symbolicName,
        boolean hidden,
        List<String> attributeNames,
        String derivedName,
        List<String> immediateDerivativeNames,
        boolean abstractType,
        List<String> policyNames,
        List<String> fromRelNames,
        List<String> toRelNames,
        List<String> createPolicies
    ) {
        super(name);
        this.symbolicName=symbolicName;
        this.hidden = hidden;
        this.attributeNames = attributeNames;
        this.derivedName = derivedName;
        this.immediateDerivativeNames = immediateDerivativeNames;
        this.abstractType = abstractType;
        this.policyNames = policyNames;
        this.fromRelNames = fromRelNames;
        this.toRelNames = toRelNames;
        this.createPolicies = createPolicies;
    }

    /**
     * Package-level setters like this one replace a field in place. Instances from getInstance
     * come from the cache, so such a change is seen by every holder of the same instance.
     */
    void setSymbolicName(String symbolicName) {
        this.symbolicName=symbolicName;
    }
    
    /** Get the symbolic name, if present. */
    public String getSymbolicName() {
        return symbolicName;
    }
    
    void setHidden(boolean b) {
        hidden = b;
    }
    
    /** 
     * Check if this type is hidden. 
     */
    public boolean isHidden() {
        return hidden;
    }

    void setAttributeNames(List<String> names) {
        attributeNames = names;
    }

    /** 
     * Get the names of the attributes of this type.
     * 
     * @return the names
     */
    public List<String> getAttributeNames() {
        return attributeNames;
    }

    void setDerivedName(String s) {
        derivedName = s;
    }

    /** 
     * Get the name of the type this type derives from.
     * 
     * @return the name or null if this type is not a subtype.
     */
    public String getDerivedName() {
        return derivedName;
    }
    
    /**
     * Get the type this type derives from.
     * 
     * @return the type, or null if this type is not a subtype
     * @throws TVCException if a TVC error occurs
     */
    public TypeInfo getDerived() throws TVCException {
        // A null parent name marks a root type; otherwise the parent comes from the cache, which
        // may query the database on first use.
        if(derivedName==null) {
            return null;
        }
        else {
            return TypeInfo.getInstance(derivedName);
        }
    }

    void setImmediateDerivativeNames(List<String> names) {
        immediateDerivativeNames = names;
    }

    /** 
     * Get all types that directly derive from this type.
     * 
     * @return the names
     */
    public List<String> getImmediateDerivativeNames() {
        return immediateDerivativeNames;
    }

    void setAbstract(boolean b) {
        abstractType = b;
    }
    
    /** 
     * Check if this is an abstract type. 
     */
    public boolean isAbstract() {
        return abstractType;
    }
    
    void setPolicyNames(List<String> names) {
        policyNames = names;
    }

    /** 
     * Get the names of all policies associated with this type.
     * 
     * @return the names
     */
    public List<String> getPolicyNames() {
        return policyNames;
    }

    void setFromRelNames(List<String> names) {
        fromRelNames = names;
    }

    /** 
     * Get the names of the relationships selected as "fromrel".
     * 
     * @return the names
     */
    public List<String> getFromRelNames() {
        return fromRelNames;
    }

    void setToRelNames(List<String> names) {
        toRelNames = names;
    }

    /** 
     * Get the names of the relationships selected as "torel".
     * 
     * @return the names
     */
    public List<String> getToRelNames() {
        return toRelNames;
    }
    
    /**
     * Get the names of the create policies.
     */
    public List<String> getCreatePolicies() {
        return createPolicies;
    }

    /**
     * Mixes the superclass hash with every field that equals compares. symbolicName and
     * createPolicies are left out of both, so two instances that differ only in those fields are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (abstractType ? 1231 : 1237);
        result = prime * result + ((attributeNames == null) ? 0 : attributeNames.hashCode());
        result = prime * result + ((derivedName == null) ? 0 : derivedName.hashCode());
        result = prime * result + ((fromRelNames == null) ? 0 : fromRelNames.hashCode());
        result = prime * result + (hidden ? 1231 : 1237);
        result = prime * result + ((immediateDerivativeNames == null) ? 0 : immediateDerivativeNames.hashCode());
        result = prime * result + ((policyNames == null) ? 0 : policyNames.hashCode());
        result = prime * result + ((toRelNames == null) ? 0 : toRelNames.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so a subclass instance never equals a plain TypeInfo, even with
        // identical fields.
        if (getClass() != obj.getClass())
            return false;
        TypeInfo other = (TypeInfo)obj;
        if (abstractType != other.abstractType)
            return false;
        if (attributeNames == null) {
            if (other.attributeNames != null)
                return false;
        } 
        else if (!attributeNames.equals(other.attributeNames))
            return false;
        if (derivedName == null) {
            if (other.derivedName != null)
                return false;
        } 
        else if (!derivedName.equals(other.derivedName))
            return false;
        if (fromRelNames == null) {
            if (other.fromRelNames != null)
                return false;
        } 
        else if (!fromRelNames.equals(other.fromRelNames))
            return false;
        if (hidden != other.hidden)
            return false;
        if (immediateDerivativeNames == null) {
            if (other.immediateDerivativeNames != null)
                return false;
        } 
        else if (!immediateDerivativeNames.equals(other.immediateDerivativeNames))
            return false;
        if (policyNames == null) {
            if (other.policyNames != null)
                return false;
        } 
        else if (!policyNames.equals(other.policyNames))
            return false;
        if (toRelNames == null) {
            if (other.toRelNames != null)
                return false;
        } 
        else if (!toRelNames.equals(other.toRelNames))
            return false;
        return true;
    }
    
    /**
     * Extends the superclass text with the compared fields. derivedName is written only for
     * subtypes, and symbolicName and createPolicies do not appear.
     */
    @Override String paramString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(super.paramString())
            .append(", hidden=").append(hidden)
            .append(", attributeNames={");
        appendList(attributeNames, sb);
        sb.append("}");
        if (derivedName != null) {
            sb.append(", derivedName=").append(derivedName);
        }
        sb.append(", immediateDerivativeNames={");
        appendList(immediateDerivativeNames, sb);

        sb.append("}, abstractType=").append(abstractType)
            .append(", policyNames={");
        appendList(policyNames, sb);
        
        sb.append("}, fromRelNames={");
        appendList(fromRelNames, sb);
        
        sb.append("}, toRelNames={");
        appendList(toRelNames, sb);
        
        sb.append("}");
        
        return sb.toString();
    }

    /**
     * A type counts as derived from itself; otherwise the loop walks up one parent per step
     * through the cache until a name matches or a root is reached. If Part derives from Item,
     * Part.isDerivedFrom("Item") checks Part, loads Item and returns true.
     */
    public boolean isDerivedFrom(String otherType) throws TVCException {
        if (otherType == null)
            throw new NullPointerException();
        TypeInfo ti = this;
        while (!ti.getName().equals(otherType)) {
            String derivedType = ti.getDerivedName();
            if (derivedType == null) {
                return false;
            }
            ti = TypeInfo.getInstance(derivedType);
        }
        return true;
    }
    
    /**
     * A local attribute has a single owner, so it applies here only when that owner is a type and
     * this type is, or derives from, that owner. Any other attribute is looked up in this type's
     * attribute name list.
     */
    public boolean getHasAttribute(AttributeInfo ai) throws TVCException {
        if (ai.isLocal()) {
            if (ai.getOwnerKind() != AttributeInfo.OwnerKind.TYPE) {
                return false;
            }
            return isDerivedFrom(ai.getOwner());
        }
        else {
            return getAttributeNames().contains(ai.getName());
        }
    }


}
