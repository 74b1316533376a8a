/*
 * Holds one select expression as text, such as "from[Rel].to.id", together with its split into
 * components. Each component is an identifier with optional bracketed qualifiers and an optional
 * where part after '|'. The text is either kept as given or built by joining components with '.'.
 * For text-built statements, the component list is parsed lazily on first use. match compares a
 * concrete key against those components, while equality and hashing use only the text. The
 * constants give common statements ready for reuse.
 */
package com.lantato.tvc.core.db.select;

import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.util.StringList;

public class Statement implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * The ID component.
     */
    public static final Statement ID                        = new Statement("id");
    
    /**
     * The TYPE component.
     */
    public static final Statement TYPE                      = new Statement("type");
    
    /**
     * The TYPE KINDOF component.
     */
    public static final Statement TYPE_KINDOF               = new Statement("type.kindof");
    
    /**
     * The NAME component.
     */
    public static final Statement NAME                      = new Statement("name");
    
    /**
     * The REVISION component.
     */
    public static final Statement REVISION                  = new Statement("revision");
    
    /**
     * The REVISION INDEX component.
     */
    public static final Statement REV_INDEX                  = new Statement("revindex");
    
    /**
     * The DESCRIPTION component.
     */
    public static final Statement DESCRIPTION               = new Statement("description");
    
    /**
     * The POLICY component.
     */
    public static final Statement POLICY                    = new Statement("policy");
    
    /**
     * The POLICY STORE NAME component.
     */
    public static final Statement POLICY_STORE_NAME         = new Statement("policy.store.name");
    
    /**
     * The VAULT component.
     */
    public static final Statement VAULT                     = new Statement("vault");
    
    /**
     * The TO component.
     */
    public static final Statement TO                        = new Statement("to");
    
    /**
     * The FROM component.
     */
    public static final Statement FROM                      = new Statement("from");
    
    /**
     * The TO ID component.
     */
    public static final Statement TO_ID                     = new Statement("to.id");
    
    /**
     * The TO RELATIONSHIP ID component.
     */
    public static final Statement TOREL_ID                  = new Statement("torel.id");
    
    /**
     * The TO MID ID component.
     */
    public static final Statement TOMID_ID                  = new Statement("tomid.id");
    
    /**
     * The FROM ID component.
     */
    public static final Statement FROM_ID                   = new Statement("from.id");
    
    /**
     * The FROM RELATIONSHIP ID component.
     */
    public static final Statement FROMREL_ID                = new Statement("fromrel.id");
    
    /**
     * The FROM MID ID component.
     */
    public static final Statement FROMMID_ID                = new Statement("frommid.id");
    
    /**
     * The VALUE component.
     */
    public static final Statement VALUE                     = new Statement("value");
    
    /**
     * The CURRENT component.
     */
    public static final Statement CURRENT                   = new Statement("current");
    
    /**
     * The CURRENT ACCESS component.
     */
    public static final Statement CURRENT_ACCESS            = new Statement("current.access");
    
    /**
     * The LAST component.
     */
    public static final Statement LAST                      = new Statement("last");
    
    /**
     * The LAST ID component.
     */
    public static final Statement LAST_ID                   = new Statement("last.id");
    
    /**
     * The FIRST component.
     */
    public static final Statement FIRST                     = new Statement("first");
    
    /**
     * The FIRST ID component.
     */
    public static final Statement FIRST_ID                  = new Statement("first.id");
    
    /**
     * The NEXT component.
     */
    public static final Statement NEXT                      = new Statement("next");
    
    /**
     * The NEXT ID component.
     */
    public static final Statement NEXT_ID                   = new Statement("next.id");
    
    /**
     * The PREVIOUS component.
     */
    public static final Statement PREVIOUS                  = new Statement("previous");
    
    /**
     * The PREVIOUS ID component.
     */
    public static final Statement PREVIOUS_ID               = new Statement("previous.id");
    
    /**
     * The REVISIONS component.
     */
    public static final Statement REVISIONS                 = new Statement("revisions");
    
    /**
     * The REVISIONS REVISION component.
     */
    public static final Statement REVISIONS_REVISION        = new Statement("revisions.revision");
    
    /**
     * The REVISIONS ID component.
     */
    public static final Statement REVISIONS_ID              = new Statement("revisions.id");
    
    /**
     * The REVISIONS INDEX component.
     */
    public static final Statement REVISIONS_INDEX           = new Statement("revisions.revindex");
    
    /**
     * The REVISIONS ORIGINATED component.
     */
    public static final Statement REVISIONS_ORIGINATED      = new Statement("revisions.originated");
    
    /**
     * The REVISIONS OWNER component.
     */
    public static final Statement REVISIONS_OWNER           = new Statement("revisions.owner");
    
    /**
     * The REVISIONS CURRENT component.
     */
    public static final Statement REVISIONS_CURRENT         = new Statement("revisions.current");
    
    /**
     * The REVISIONS POLICY component.
     */
    public static final Statement REVISIONS_POLICY          = new Statement("revisions.policy");
    
    /**
     * The MODIFIED component.
     */
    public static final Statement MODIFIED                  = new Statement("modified");
    
    /**
     * The ATTRIBUTE component.
     */
    public static final Statement ATTRIBUTE                 = new Statement("attribute");
    
    /**
     * The ATTRIBUTE VALUE component.
     */
    public static final Statement ATTRIBUTE_VALUE           = new Statement("attribute.value");
    
    /**
     * The OWNER component.
     */
    public static final Statement OWNER                     = new Statement("owner");
    
    /**
     * The ORIGINATED component.
     */
    public static final Statement ORIGINATED                = new Statement("originated");
    
    /**
     * The SIGNATURE component.
     */
    public static final Statement SIGNATURE                 = new Statement("signature");
    
    /**
     * The STATE component.
     */
    public static final Statement STATE                 	= new Statement("state");
    
    /**
     * Like every constant here, this one is built from text only, so its components are parsed the
     * first time components() or match() runs on it.
     */
    public static final Statement INTERFACE					= new Statement("interface");
    
    public static final Statement FORMAT_FILE_NAME             = new Statement("format.file.name");
    public static final Statement FORMAT_FILE_SIZE             = new Statement("format.file.size");
    public static final Statement FORMAT_FILE_FORMAT           = new Statement("format.file.format");
    public static final Statement FORMAT_FILE_STORE            = new Statement("format.file.store");
    public static final Statement FORMAT_FILE_MODIFIED         = new Statement("format.file.modified");
    public static final Statement FORMAT_FILE_LOCATION         = new Statement("format.file.location");
    public static final Statement FORMAT_FILE_FORMAT_BUS_ID    = new Statement("format.file.format.businessobject.id");
    
    public static final Statement LOCKED					= new Statement("locked");
    public static final Statement LOCKER					= new Statement("locker");
    public static final Statement EXISTS					= new Statement("exists");
    
    /**
     *  Access statements
     */
    public static final Statement READ_ACCESS               = new Statement("current.access[read]");
    /**
     * The access constants carry a qualifier: parsing "current.access[modify]" yields component
     * current, then component access with qualifier modify.
     */
    public static final Statement MODIFY_ACCESS             = new Statement("current.access[modify]");
    public static final Statement DELETE_ACCESS             = new Statement("current.access[delete]");
    public static final Statement PROMOTE_ACCESS            = new Statement("current.access[promote]");
    public static final Statement DEMOTE_ACCESS             = new Statement("current.access[demote]");
    public static final Statement FROMCONNECT_ACCESS        = new Statement("current.access[fromconnect]");
    public static final Statement FROMDISCONNECT_ACCESS     = new Statement("current.access[fromdisconnect]");
    public static final Statement TOCONNECT_ACCESS          = new Statement("current.access[toconnect]");
    public static final Statement TODISCONNECT_ACCESS       = new Statement("current.access[todisconnect]");
    public static final Statement CHECKIN_ACCESS            = new Statement("current.access[checkin]");
    public static final Statement CHECKOUT_ACCESS           = new Statement("current.access[checkout]");
    public static final Statement LOCK_ACCESS               = new Statement("current.access[lock]");
    public static final Statement UNLOCK_ACCESS             = new Statement("current.access[unlock]");
    public static final Statement CHANGENAME_ACCESS         = new Statement("current.access[changename]");
    public static final Statement CHANGETYPE_ACCESS         = new Statement("current.access[changetype]");
    public static final Statement CHANGEOWNER_ACCESS        = new Statement("current.access[changeowner]");
    public static final Statement CHANGEVAULT_ACCESS        = new Statement("current.access[changevault]");
    public static final Statement CHANGEPOLICY_ACCESS       = new Statement("current.access[changepolicy]");

    /**
     * The PHYSICALID
     */
    public static final Statement PHYSICALID				= new Statement("physicalid");

    /**
     * Member variables
     */
    private String statement;
    /**
     * Null until parsed for statements built from text; set directly by the component
     * constructors.
     */
    private List<Component> components;
    
    /**
     * Constructs a new select statement.
     * 
     * @param statement the select statement
     */
    public Statement(String statement) {
        // Components stay null here and are parsed from the text on first use.
        this.statement = statement;
    }
    
    /**
     * Constructs a new select statement.
     * 
     * @param components the select components
     */
    public Statement(Component[] components) {
        // Joins each component's toString with '.', so Component("from", "Rel") and
        // Component("id") give the text "from[Rel].id". A null array gives empty text and no
        // components.
        if (components != null) {
            this.components = new ArrayList<Component>(components.length);
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < components.length; ++i) {
                if (i > 0) s.append('.');
                s.append(components[i]);
                this.components.add(components[i]);
            }
            this.statement = s.toString();
        } else {
        	this.statement = "";
        	this.components = Collections.emptyList();
        }
    }
    
    /**
     * @param components
     */
    Statement(List<Component> components) {
        // Keeps the given list itself rather than a copy, and builds the text the same way as the
        // array constructor.
        if (components != null) {
            this.components = components;
            StringBuilder s = new StringBuilder();
            Iterator<Component> i = components.iterator();
            while (i.hasNext()) {
                s.append(i.next());
                if (i.hasNext()) s.append('.');
            }
            this.statement = s.toString();
        } else {
        	this.statement = "";
        	this.components = Collections.emptyList();
        }
    }
    
    /**
     * Parses the select statement.
     */
    private void parseComponents() {
    	// Checked twice so the parse runs once: the second check inside the lock stops a thread
    	// that waited from parsing again.
    	if (components == null) {
    		synchronized (this) {
    			if (components == null) {
    		    	components = parse(statement);
    			}
    		}
    	}
    }

    /**
     * Parses the specified statement.
     * 
     * @param statement statement to parse
     * 
     * @return a list of components
     */
    private static List<Component> parse(String statement) {
        List<Component> components = new LinkedList<Component>();
    	String delim = "[.";
    	// Delimiters come back as tokens, and each nextToken call passes the current delim set, so
    	// which characters split the text depends on context. The set is "[." outside brackets,
    	// "[,|]" in a qualifier list, "[]" in a where part, and "." right after the closing
    	// bracket.
    	StringTokenizer tokens = new StringTokenizer(statement, delim, true);
    	String identifier = null;
    	List<String> qualifiers = new LinkedList<String>();
    	StringBuilder qualifier = new StringBuilder();
    	StringBuilder whereExpression = new StringBuilder();
    	boolean where = false;
    	String previous = null;
    	int brackets = 0;
    	String token;
    	char ch;
    	while (tokens.hasMoreTokens()) {
    		token = tokens.nextToken(delim);
    		// A token that is not a single character from the current set is plain text and is
    		// held in previous until a delimiter decides its role.
    		if (token.length() != 1 || delim.indexOf(ch = token.charAt(0)) == -1) {
    			previous = token;
    			continue;
    		}
    		switch(ch) {
    		case '.':
    			// A dot closes the component. If no bracket already set the identifier, the text
    			// before the dot becomes the identifier. A leading dot, or two dots in a row, add
    			// nothing because previous is null.
    			if (identifier == null) {
    				identifier = previous;
    			}
    			if (identifier != null) {
    				components.add(new Component(identifier, qualifiers.isEmpty() ? null : StringUtils.toStringArray(qualifiers),
    						whereExpression.length() == 0 ? null : (whereExpression.length() == 0 ? null : whereExpression.toString())));
    				identifier = null;
    				qualifiers.clear();
    				if (whereExpression.length() > 0) { 
    					whereExpression = new StringBuilder();
    				}
    				where = false;
    			}
    			previous = null;
    			delim = "[.";
    			break;
    		case '[':
    			// Only the first bracket opens a qualifier list. Deeper brackets are copied as
    			// text into the current qualifier or where part, so "attribute[a[b]]" keeps "a[b]"
    			// as one qualifier.
    			if (++brackets > 1) {
    				if (where) {
    	    			if (previous != null) whereExpression.append(previous);
    	    			whereExpression.append(token);
    	    		} else {
    	    			if (previous != null) qualifier.append(previous);
    	    			qualifier.append(token);
    	    		}

    			} else {
    				identifier = previous;
    			}
    			previous = null;
    			// Switching to "[,|]" stops dots from splitting text inside the brackets, so a
    			// qualifier like "a.b" stays whole.
    			delim = (brackets > 1) ? delim : "[,|]";
    			break;
    		case ',':
    			// Commas separate qualifiers; an empty piece, as in "[a,,b]", is skipped.
    			if (previous != null) qualifier.append(previous);
    			if (qualifier.length() > 0) {
    				qualifiers.add(qualifier.toString());
    				qualifier = new StringBuilder();
    			}
    			previous = null;
    			break;
    		case ']':
    			// In a where part, text is appended as is, and nested closing brackets are kept as
    			// text.
    			if (where) {
    				whereExpression.append(previous);
        			if (brackets > 1) {
        				whereExpression.append(token);
        			}	    			
    			} else {
	    			if (previous != null) qualifier.append(previous);
	    			if (brackets > 1) {
	    				qualifier.append(token);
	    			} else {
	    				// At depth one the last qualifier is added even when empty, so
	    				// "attribute[]" gives one empty qualifier.
	    				qualifiers.add(qualifier.toString());
	    				qualifier = new StringBuilder();
	    			}
    			}
    			--brackets;
    			previous = null;
    			// Once all brackets close, only '.' splits the text. Any text between ']' and that
    			// dot is ignored because the identifier is already set.
    			delim = (brackets > 0) ? delim : ".";
    			break;
    		case '|':
    			if (previous != null) qualifier.append(previous);
    			// A '|' at depth one ends the qualifier list and starts the where part, and delim
    			// "[]" then keeps commas, dots and pipes inside the where text. Example: "from[Rel
    			// A,Rel B|current==Active].to.id" parses to from (qualifiers Rel A and Rel B,
    			// where current==Active), then to, then id.
    			if (brackets == 1) {
    				qualifiers.add(qualifier.toString());
    				qualifier = new StringBuilder();
    				where = true;
    				delim = "[]";
    			} else {
    				qualifier.append(token);
    			}
    			previous = null;
    			break;
    		// Every delim set uses only the five handled characters, so only those can reach the
    		// switch.
    		default:
    			throw new InternalError(token);
    		}
    	}
		// Text after the last dot becomes the final component; empty text yields an empty list.
		if (identifier == null) {
			identifier = previous;
		}
		if (identifier != null) {
			components.add(new Component(identifier, qualifiers.isEmpty() ? null : StringUtils.toStringArray(qualifiers),
					whereExpression.length() == 0 ? null : (whereExpression.length() == 0 ? null : whereExpression.toString())));
		}
        return components;
    }

    /**
     * Returns the select statement.
     * 
     * @return the statement
     */
    public String getStatement() {
        return statement;
    }

    /**
     * Returns an iterator over the components of this statement.
     * 
     * @return the components
     */
    public Iterator<Component> components() {
    	parseComponents();
        return components.iterator();
    }
    
    /**
     * Returns true if the specified key matches this statement.
     * 
     * @param key 
     * 
     * @return true if this match the specified key
     */
    public boolean match(String key) {
    	// at is the position in key where the next component must start.
    	int at = 0;
		int end;
		String qualifier;
		// Example: "from[Rel A,Rel B].id" against "from[Rel A].id": from matches at 0 and at
		// becomes 4. The bracket ends at 10 and "Rel A" is checked, then at moves to 12 past the
		// dot. Finally id ends the key at 14 as the last component, giving true.
		for (Iterator<Component> i = components(); i.hasNext(); ) {
			Component component = i.next();
			// The identifier must start exactly at at. A key like "typeX" against "type" fails
			// further down, because the next character is neither '[', '.' nor the end.
			if (key.indexOf(component.getIdentifier(), at) != at) {
				return false;
			}
			// If the key ends right after this identifier, it matches only when this is the last
			// component and it requires no qualifier.
			if ((at += component.getIdentifier().length()) == key.length()) {
				return (! i.hasNext() && component.getQualifiers().length <= 0);
			}
			if (key.charAt(at) == '[') {
				// Scans for the bracket that balances the opening one, counting nested brackets;
				// an unbalanced key returns false.
				for (int number = 1, j = at + 1; ; ++j) {
					if (j >= key.length()) {
						return false;
					}
					if (key.charAt(j) == '[') {
						++number;
					} else if (key.charAt(j) == ']' && --number == 0) {
						end = j;
						break;
					}
				}
				// A component with no qualifiers accepts any bracket content, so "attribute.value"
				// matches "attribute[Weight].value". Otherwise the bracket text must pass
				// StringUtils.matchAny against the qualifiers. Where expressions are never
				// compared.
				if (component.getQualifiers().length > 0) {
					qualifier = key.substring(at + 1, end);
					if (! StringUtils.matchAny(qualifier, component.getQualifiers())) {
						return false;
					}
				}
				at = end + 1;
			} else if (component.getQualifiers().length > 0) {
				// A component that requires a qualifier fails when the key has no bracket after
				// the identifier.
				return false;
			}
			// If the key ends after a bracket, it matches only when no components remain.
			if (at == key.length()) {
				return (! i.hasNext());
			}
			// Components must be separated by a single dot in the key.
			if (key.charAt(at) != '.') {
				return false;
			}				
			++at;
		}
		// Reached when components run out before any return; with no components, only an empty key
		// matches.
		return (at == key.length());        
    }

    /**
     * Returns true if an object with class Statement is found and the
     * statement is equal to this.
     * 
     * @return true for equal, false otherwise.
     */
    public boolean equals(Object o) {
    	if (o == this) return true;
        if (o instanceof Statement) {
            // Only the text is compared, so new Statement("to.id") equals TO_ID however either was
            // built.
            return statement.equals(((Statement) o).statement);
        }
        return false;
    }
    
    /**
     * Returns a hash code value for the object.
     * 
     * @return this Objects hash code 
     */
    public int hashCode() {
    	// Hashes the same text that equals compares, keeping the two consistent.
    	return statement.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return statement;
    }

    /**
     * Returns a StringList.
     * 
     * @param statements 
     * 
     * @return a StringList
     */
    public static StringList toStringList(Statement[] statements) {
        // Copies each statement's text into the list in array order.
        StringList sl = new StringList();
        for (Statement statement2 : statements) {
            sl.add(statement2.getStatement());
        }
        return sl;
    }
    
}
