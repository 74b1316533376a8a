/*
 * Holds one expansion configuration and runs it against a business object through
 * BusinessObjectUtils.expandSelect. The configuration covers relationship and type filters,
 * direction, depth, where clauses with numbered placeholders and two sets of select expressions.
 * Setters and add methods fill the configuration. expand turns the lists into comma-joined
 * patterns, resolves the placeholders in the where clauses and passes everything in one call.
 * Business object selects and relationship selects live in two separate DefaultSelectSupport
 * instances, and each select-data lookup goes to one of them by the kind of row passed in. copy()
 * produces independent instances by deserializing a byte template taken from this object.
 */
package com.lantato.tvc.core.db.util.expansion.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.util.expansion.Expansion;
import com.lantato.tvc.core.db.util.selection.Select;
import com.lantato.tvc.core.db.util.selection.impl.DefaultSelectSupport;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public final class DefaultExpansion implements Expansion, Serializable {
    private static final Logger logger = Logger.getLogger(DefaultExpansion.class);

    private static final long serialVersionUID = 8055801390682107186L;
    private String businessObjectWhere;
    /**
     * Five slots, where slot i replaces the placeholder {i} in the business object where clause,
     * so valid indices are 0 to 4.
     */
    private final String[] businessObjectWhereSubstitute = new String[5];
    /**
     * Serialized form of this object, created on the first copy() call and reused for every later
     * copy.
     */
    private byte[] copy;
    private boolean from;
    private short level;
    private final List<String> relationships = new ArrayList<String>();
    private String relationshipWhere;
    private final String relationshipWhereSubstitute[] = new String[5];
    /**
     * Business object selects and relationship selects are kept apart so their keys can be passed
     * to the expansion separately.
     */
    private final DefaultSelectSupport selectBusImpl = new DefaultSelectSupport();
    private final DefaultSelectSupport selectRelImpl = new DefaultSelectSupport();
    private boolean to;
    private final List<String> types = new ArrayList<String>();

    public void addBusinessObjectStatement(final Select statement) {
        selectBusImpl.addSelect(statement);
    }

    /**
     * The name is stored as returned by Naming.resolve, not as given.
     */
    public void addRelationship(final String relationship) throws TVCException {
        relationships.add(Naming.resolve(relationship, relationship));
    }

    public void addRelationshipStatement(final Select statement) {
        selectRelImpl.addSelect(statement);
    }

    public void addType(final String type) throws TVCException {
        types.add(Naming.resolve(type, type));
    }

    public final Expansion copy() throws TVCException {
        try {
            // The check is repeated inside the lock so concurrent first callers serialize the
            // object only once. The template is taken while copy is still null, so copies carry no
            // template of their own. State changed on this object after the first call, such as
            // substitutes, is not seen by later copies.
            if (copy == null)
                synchronized (this) {
                    if (copy == null) {
                        final long t1 = System.currentTimeMillis();

                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        final ObjectOutputStream out = new ObjectOutputStream(bos);
                        out.writeObject(this);
                        out.flush();
                        out.close();

                        copy = bos.toByteArray();

                        final long t2 = System.currentTimeMillis();
                        logger.debug("Created expansion-config copy template [time=" + (t2 - t1) + "]");
                    }
                }

            final long t1 = System.currentTimeMillis();
            final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(copy));
            final long t2 = System.currentTimeMillis();

            logger.debug("Successfully copied expansion-config [time=" + (t2 - t1) + "]");
            // Each call deserializes a fresh object graph from the same bytes.
            return ((Expansion) in.readObject());

        } catch (final Exception e) {
            throw new TVCException(e);
        }
    }

    public ExpansionWithSelect expand(final BusinessObject bo) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("About to expand [object=" + bo.getObjectId() + "]");
            logger.debug(this);
        }

        final long t1 = System.currentTimeMillis();

        // Lists become patterns here, so an empty relationship or type list expands over "*". The
        // where clauses are passed after placeholder substitution.
        final ExpansionWithSelect ews = BusinessObjectUtils.expandSelect(
                bo,
                getRelationshipPattern(), // relationshipPattern
                getTypePattern(), // typePattern
                getBusinessObjectSelectKeys(), // businessSelects
                getRelationshipSelectKeys(), // relationshipSelects
                isTo(), // getTo
                isFrom(), // getFrom
                getLevel(), // recurses
                getBusinessObjectWhere(), // businessWhere
                getRelationshipWhere(), // relationshipWhere
                true);

        final long t2 = System.currentTimeMillis();
        logger.debug("Expansion finished [size=" + ews.getRelationships().size() + ", time=" + (t2 - t1) + "]");
        return ews;
    }

    public ExpansionWithSelect expand(final String object) throws TVCException {
        try {
            // Only a MatrixException is rewrapped, while a TVCException from the expansion passes
            // through unchanged.
            return expand(new BusinessObject(object));
        } catch (final MatrixException me) {
            throw new TVCException(me);
        }
    }

    public StringList getBusinessObjectSelectKeys() {
        return selectBusImpl.getSelectKeys();
    }

    public List<Select> getBusinessObjectSelects() {
        return selectBusImpl.getSelectList();
    }

    public Select getBusinessObjectSelectWithAlias(final String alias) {
        return selectBusImpl.getSelectWithAlias(alias);
    }

    public Select getBusinessObjectSelectWithId(final int id) {
        return selectBusImpl.getSelectWithId(id);
    }

    public String getBusinessObjectWhere() {
        // A blank clause yields an empty string. Otherwise each non-null substitute replaces its
        // placeholder. With "name == '{0}'" and slot 0 set to "A", the result is "name == 'A'".
        // Placeholders whose slot is null stay in the text.
        String tmp = "";
        if (StringUtils.isNotBlank(businessObjectWhere)) {
            tmp = businessObjectWhere;
            final String[] bow = getBusinessObjectWhereSubstitutes();
            for (int i = 0; i < bow.length; i++) {
                if (bow[i] != null) {
                    tmp = StringUtils.replace(tmp, "{" + i + "}", bow[i]);
                }
            }
        }
        return tmp;
    }

    public String[] getBusinessObjectWhereSubstitutes() {
        // Returns the live array, so writes into it affect later where clauses just as
        // setBusinessObjectWhereSubstitute does.
        return businessObjectWhereSubstitute;
    }

    public short getLevel() {
        return level;
    }

    public String getRelationshipPattern() {
        // No relationships means every relationship, and the list ["a", "b"] gives "a,b".
        if (getRelationships().isEmpty())
            return "*";
        return StringUtils.join(getRelationships(), ',');
    }

    public List<String> getRelationships() {
        return relationships;
    }

    public StringList getRelationshipSelectKeys() {
        return selectRelImpl.getSelectKeys();
    }

    public List<Select> getRelationshipSelects() {
        return selectRelImpl.getSelectList();
    }

    public Select getRelationshipSelectWithAlias(final String alias) {
        return selectRelImpl.getSelectWithAlias(alias);
    }

    public Select getRelationshipSelectWithId(final int id) {
        return selectRelImpl.getSelectWithId(id);
    }

    public String getRelationshipWhere() {
        // Uses the same substitution as the business object clause, but with the relationship
        // slots.
        String tmp = "";
        if (StringUtils.isNotBlank(relationshipWhere)) {
            tmp = relationshipWhere;
            final String[] bow = getRelationshipWhereSubstitutes();
            for (int i = 0; i < bow.length; i++) {
                if (bow[i] != null) {
                    tmp = StringUtils.replace(tmp, "{" + i + "}", bow[i]);
                }
            }
        }
        return tmp;
    }

    public String[] getRelationshipWhereSubstitutes() {
        return relationshipWhereSubstitute;
    }

    public String getSelectData(final BusinessObjectWithSelect bows, final String key) {
        // Business object rows are read through the business object selects and relationship rows
        // through the relationship selects, and the same split holds for every lookup below.
        return selectBusImpl.getSelectData(bows, key);
    }

    public String getSelectData(final RelationshipWithSelect rws, final String key) {
        return selectRelImpl.getSelectData(rws, key);
    }

    public StringList getSelectDataList(final BusinessObjectWithSelect bows, final String key) {
        return selectBusImpl.getSelectDataList(bows, key);
    }

    public StringList getSelectDataList(final RelationshipWithSelect rws, final String key) {
        return selectRelImpl.getSelectDataList(rws, key);
    }

    public StringList getSelectDataListWithAlias(final BusinessObjectWithSelect bows, final String alias) {
        return selectBusImpl.getSelectDataListWithAlias(bows, alias);
    }

    public StringList getSelectDataListWithAlias(final RelationshipWithSelect rws, final String alias) {
        return selectRelImpl.getSelectDataListWithAlias(rws, alias);
    }

    public StringList getSelectDataListWithId(final BusinessObjectWithSelect bows, final int id) {
        return selectBusImpl.getSelectDataListWithId(bows, id);
    }

    public StringList getSelectDataListWithId(final RelationshipWithSelect rws, final int id) {
        return selectRelImpl.getSelectDataListWithId(rws, id);
    }

    public String getSelectDataWithAlias(final BusinessObjectWithSelect bows, final String alias) {
        return selectBusImpl.getSelectDataWithAlias(bows, alias);
    }

    public String getSelectDataWithAlias(final RelationshipWithSelect rws, final String alias) {
        return selectRelImpl.getSelectDataWithAlias(rws, alias);
    }

    public String getSelectDataWithId(final BusinessObjectWithSelect bows, final int id) {
        return selectBusImpl.getSelectDataWithId(bows, id);
    }

    public String getSelectDataWithId(final RelationshipWithSelect rws, final int id) {
        return selectRelImpl.getSelectDataWithId(rws, id);
    }

    public StringList getSelectKeys() {
        // Business object keys come first, then relationship keys, in a new list on each call.
        final StringList sel = new StringList();
        sel.addAll(selectBusImpl.getSelectKeys());
        sel.addAll(selectRelImpl.getSelectKeys());
        return sel;
    }

    public List<Select> getSelectList() {
        final List<Select> coll = new ArrayList<Select>();
        coll.addAll(selectBusImpl.getSelectList());
        coll.addAll(selectRelImpl.getSelectList());
        return coll;
    }

    public Select getSelectWithAlias(final String alias) {
        // Combined lookups by alias or id are not supported, so callers must use the business
        // object or relationship variants.
        throw new UnsupportedOperationException();
    }

    public Select getSelectWithId(final int id) {
        throw new UnsupportedOperationException();
    }

    public String getTypePattern() {
        if (getTypes().isEmpty())
            return "*";
        return StringUtils.join(getTypes(), ',');
    }

    public List<String> getTypes() {
        return types;
    }

    public boolean isFrom() {
        return from;
    }

    public boolean isTo() {
        return to;
    }

    public void setBusinessObjectWhere(final String businessObjectWhere) {
        // The clause goes through the select-expression macro resolver, and if that yields an
        // empty result the raw text is kept.
        final String tmp = SelectExpressionMacroResolver.parse(businessObjectWhere);
        this.businessObjectWhere = StringUtils.defaultIfEmpty(tmp, businessObjectWhere);
    }

    public void setBusinessObjectWhereSubstitute(final int index, final String value)
            throws IndexOutOfBoundsException {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        businessObjectWhereSubstitute[index] = value;
    }

    public void setFrom(final boolean fr) {
        from = fr;
    }

    public void setLevel(final String level) {
        // Throws NumberFormatException for text that is not a number within the short range, for
        // example "40000".
        this.level = Short.parseShort(level);
    }

    public void setRelationshipWhere(final String relationshipWhere) {
        final String tmp = SelectExpressionMacroResolver.parse(relationshipWhere);
        this.relationshipWhere = StringUtils.defaultIfEmpty(tmp, relationshipWhere);
    }

    public void setRelationshipWhereSubstitute(final int index, final String value)
            throws IndexOutOfBoundsException {
        relationshipWhereSubstitute[index] = value;
    }

    public void setTo(final boolean to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // Reports the effective patterns and where clauses after substitution, not the raw fields,
        // and expand logs it at debug level.
        final StringBuffer sb = new StringBuffer(512);
        sb.append("Expansion ");
        sb.append("[level=");
        sb.append(getLevel());
        sb.append(", relationship=");
        sb.append(getRelationshipPattern());
        sb.append(", type=");
        sb.append(getTypePattern());
        sb.append(", from=");
        sb.append(isFrom());
        sb.append(", to=");
        sb.append(isTo());
        sb.append(", where(b)=");
        sb.append(getBusinessObjectWhere());
        sb.append(", where(r)=");
        sb.append(getRelationshipWhere());
        sb.append(", select(b)=");
        sb.append(getBusinessObjectSelectKeys());
        sb.append(", select(r)=");
        sb.append(getRelationshipSelectKeys());
        sb.append("]");
        return sb.toString();
    }
}
