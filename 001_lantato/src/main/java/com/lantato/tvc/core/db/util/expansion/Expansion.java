package com.lantato.tvc.core.db.util.expansion;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.selection.Select;
import com.lantato.tvc.core.db.util.selection.SelectSupport;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.ExpansionWithSelect;
import matrix.util.StringList;

/**
 * Configuration for expanding a business object and reading the selected data from the result.
 */
public interface Expansion extends SelectSupport {
    /**
     * Preforms a deep copy of the expansion configuration. This
     * method should be used for thread safety if the same expansion
     * configuration is to be used over several threads.
     * 
     * @return A copy of this expansion.
     * @throws TVCException
     *             if copying the expansion configuration did not
     *             succeed.
     */
    Expansion copy() throws TVCException;

    /**
     * Expands the socurrounding objects of the provided business
     * object. The configuration of this object determines how the
     * expansion is performed.
     * 
     * @param object
     *            The object to expand.
     * @return A result object from the expansion.
     * @throws TVCException
     *             if the expansion failed.
     */
    ExpansionWithSelect expand(BusinessObject object) throws TVCException;

    /**
     * Expands the socurrounding objects of the provided business
     * object id. The configuration of this object determines how the
     * expansion is performed.
     * 
     * @param objectId
     *            The id of the object to expand.
     * @return A result object from the expansion.
     * @throws TVCException
     *             if the expansion failed.
     */
    ExpansionWithSelect expand(String objectId) throws TVCException;

    /**
     * Returns the list of expression that this expansion uses to form
     * a business object select statement.
     * 
     * @return The business object list of select expressions. This
     *         list may be an empty list but never <code>null</code>.
     */
    List<Select> getBusinessObjectSelects();

    /**
     * Returns the current string to use in a business object where
     * clause.
     * 
     * @return The string to use as where clause for business objects.
     */
    String getBusinessObjectWhere();

    /**
     * Returns the array of substitution values that are used to
     * narrow business objects in this expansion configuration. This
     * array is used to parse the business object string of this
     * expansion object.
     * <p>
     * It is the responsibility of the client to set this values
     * before an operation that uses this object.
     * 
     * @return The length 5 array of substitution values.
     */
    String[] getBusinessObjectWhereSubstitutes();

    /**
     * Returns the maximum levels to expand.
     * 
     * @return The number of levels to expand this object.
     */
    short getLevel();

    /**
     * Returns the relationships pattern that this expansion uses.
     * This values is used to determine the relationship pattern
     * that is supplied in a relationship traversal item.
     * 
     * @return The relationship pattern to use for this expansion.
     */
    String getRelationshipPattern();

    /**
     * Returns the list of relationships that this expansion uses.
     * 
     * @return The list of relationships. This list may be an empty
     *         list but never <code>null</code>.
     */
    List<String> getRelationships();

    /**
     * Returns the list of expression that this expansion uses to form a
     * relationship select statement.
     * 
     * @return The relationship list of select expressions. This list may be
     *         an empty list but never <code>null</code>.
     */
    List<Select> getRelationshipSelects();

    /**
     * Returns the current string to use in a relationship where clause.
     * 
     * @return The string to use as where clause for relationships.
     */
    String getRelationshipWhere();

    /**
     * Returns the array of substitution values that are used to
     * narrow relationships in this expansion configuration. This
     * array is used to parse the relationship string of this
     * expansion object.
     * <p>
     * It is the responsibility of the client to set this values
     * before an operation that uses this object.
     * 
     * @return The length 5 array of substitution values.
     */
    String[] getRelationshipWhereSubstitutes();

    /**
     * Returns the types pattern that this expansion uses. This values is
     * used to determine the type pattern that is supplied in a
     * relationship traversal item.
     * 
     * @return The types pattern to use for this expansion.
     */
    String getTypePattern();

    /**
     * Returns the list of types that this expansion uses.
     * 
     * @return The list of types. This list may be an empty
     *         list but never <code>null</code>.
     */
    List<String> getTypes();

    /**
     * Tells whether to expand from the business object.
     * 
     * @return <code>true</code> if the business object is to be expanded
     *         from or <code>false</code> otherwise.
     */
    boolean isFrom();

    /**
     * Tells whether to expand to the business object.
     * 
     * @return <code>true</code> if the business object is to be expanded
     *         to or <code>false</code> otherwise.
     */
    boolean isTo();

    /**
     * Sets the substitute value at the provided index.
     * 
     * @param index
     *            The index to replace.
     * @param value
     *            The new value to assign.
     * @throws IndexOutOfBoundsException
     *             if the provided index is outside the
     *             range of this array;
     */
    void setBusinessObjectWhereSubstitute(int index, String value) throws IndexOutOfBoundsException;

    /**
     * Sets the substitute value at the provided index.
     * 
     * @param index
     *            The index to replace.
     * @param value
     *            The new value to assign.
     * @throws IndexOutOfBoundsException
     *             if the provided index is outside the
     *             range of this array;
     */
    void setRelationshipWhereSubstitute(int index, String value) throws IndexOutOfBoundsException;

    /**
     * Looks up a business object select by alias, or by numeric id below.
     */
    Select getBusinessObjectSelectWithAlias(String alias);
    Select getBusinessObjectSelectWithId(int id);
    /**
     * Business object select expressions in the form passed to the expansion call.
     */
    public StringList getBusinessObjectSelectKeys();
    /**
     * Relationship counterparts of the business object select lookups above.
     */
    Select getRelationshipSelectWithAlias(String alias);
    Select getRelationshipSelectWithId(int id);
    public StringList getRelationshipSelectKeys();
}
