package com.lantato.tvc.core.db.select;

import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

/**
 * Model class representing a Select Component.
 */
public class Component implements Serializable {

    /**
     * Member variables
     */
    private static final long serialVersionUID = 1L;
    private final String identifier;
    private final String[] qualifiers;
    private final String whereExpression;
    
    /**
     * Constructs a new select component with the specified identifier.
     * 
     * @param identifier
     */
    public Component(String identifier) {
    	// The cast to String[] picks the array overload, since a plain null would match both
    	// constructors.
    	this(identifier, (String[]) null, null);
    }
    
    /**
     * Constructs a new select component with the specified identifier and qualifier.
     * 
     * @param identifier
     * @param qualifier
     */
    public Component(String identifier, String qualifier) {
    	this(identifier, qualifier, null);
    }
    
    /**
     * Constructs a new select component.
     * 
     * @param identifier 
     * @param qualifiers 
     */
    public Component(String identifier, String[] qualifiers) {
    	this(identifier, qualifiers, null);
    }
    
    /**
     * Constructs a new select component with the specified identifier, qualifiers and where expression.
     * 
     * @param identifier
     * @param qualifier
     * @param whereExpression
     */
    public Component(String identifier, String qualifier, String whereExpression) {
    	// A null qualifier gives no qualifiers at all rather than an array holding null.
    	this(identifier, qualifier == null ? null : new String[] { qualifier }, whereExpression);
    }
    
    /**
     * Constructs a new select component.
     * 
     * @param identifier 
     * @param qualifiers 
     * @param whereExpression select where expression
     */
    public Component(String identifier, String[] qualifiers, String whereExpression) {
        // The identifier is required; a null one fails fast here.
        if (identifier == null) {
            throw new NullPointerException();
        }
        this.identifier = identifier;
        if (qualifiers == null) {
        	// Qualifiers are never null after construction, so callers may read length directly.
        	qualifiers = StringUtils.EMPTY_STRING_ARRAY;
        }
        this.qualifiers = qualifiers;
        this.whereExpression = whereExpression;
    }

    /**
     *  Returns the identifier.
     * 
     * @return the identifier.
     */
    public String getIdentifier() {
        return identifier;
    }
    
    /**
     * @return the qualifiers
     */
    public String[] getQualifiers() {
        return qualifiers;
    }
    
    /**
     * @return the whereExpression
     */
    public String getWhereExpression() {
        return whereExpression;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder s = new StringBuilder().append(identifier);
        if ((qualifiers != null && qualifiers.length > 0) || whereExpression != null) {
        	s.append('[');
        	if (qualifiers != null) {
	        	for (int i=0; i < qualifiers.length; ++i) {
	        		if (i > 0) s.append(',');
	        		s.append(qualifiers[i]);
	        	}
        	}
        	if (whereExpression != null) {
        		s.append('|').append(whereExpression);
        	}
            s.append(']');
        }
        return s.toString();
    }
    
}
