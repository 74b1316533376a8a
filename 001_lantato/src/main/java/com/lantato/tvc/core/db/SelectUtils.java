package com.lantato.tvc.core.db;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Offers utilities to work with Select statements.
 * 
 */
public final class SelectUtils {
	
	/**
	 * StringList with "id".
	 */
	public static final StringList SELECT_ID = StringUtils.toStringList("id");
	
	/**
	 * Matches a whole expression that contains "attribute[" followed later by "]", so the
	 * attribute step may sit at the end of a longer path such as from[X].to[Y].attribute[Z]. The
	 * search is case-sensitive, unlike parseAttributeName.
	 */
	private static final Pattern IS_ATTRIBUTE_SELECT = Pattern.compile("^(.*)attribute\\[[^\\]]*\\].*$");
	
	/**
	 * The constructor is hidden, the class cannot be instantiated.
	 */
	private SelectUtils()
		{
		// Utility class
		}
	/**
	 * 
	 * Removes where-clauses from Select expressions.
	 * 
	 * @param select the select statement to remove where-clause from
	 * 
	 */
	public static String removeWhereClause(String select) {
		if (select == null) {
			throw new IllegalArgumentException("select argument may not be null");
		}
		// Scans character by character and tracks bracket depth. A '|' only opens a where-clause
		// when it occurs inside brackets (depth > 0), and the clause ends when the depth drops
		// back to zero.
		char[] ch = select.toCharArray();
		StringBuilder sb = null;
		boolean insideWhere = false;
		int bracket = 0;
		for (int i = 0; i < ch.length; i++) {
			// The builder is only created on the first where-clause, so when there is no
			// where-clause the method returns the same input string instance with no copying.
			if (!insideWhere && bracket > 0 && ch[i] == '|') {
				insideWhere = true;
				if (sb == null) {
					sb = new StringBuilder(ch.length);
					// Backwards a bit to exclude whitespaces
					int j = i;
					// Drops the whitespace just before the '|', so "from[X | cond]" becomes
					// "from[X]". If everything before the '|' were whitespace, the index would go
					// below zero; inside a bracket a '[' always precedes it, so the loop stops
					// there.
					while (Character.isWhitespace(ch[j - 1])) {
						j--;
					}
					sb.append(new String(ch, 0, j));
				}
			} else if (ch[i] == '[') {
				bracket++;
			} else if (ch[i] == ']') {
				if (--bracket == 0) {
					insideWhere = false;
				}
			}
			// The closing ']' is appended because insideWhere is cleared before this check, which
			// keeps the brackets balanced. Characters between '|' and that ']' are skipped.
			if (!insideWhere && sb != null) {
				sb.append(ch[i]);
			}
		}
		return (sb != null ? sb.toString() : select);
	}
	
	/**
	 * 
	 * Parses the name from the attribute[name] select expression.
	 * 
	 * @param expression select expression
	 */
	public static String parseAttributeName(String expression) {
		if (expression == null) {
			return null;
		} 
		// Where clauses are removed first, so an attribute that only filters a step is not taken
		// for the selected one.
		expression = removeWhereClause(expression);
		// lastIndexOf picks the innermost attribute in a nested path; for "from[R].attribute[A]"
		// this yields "A". The lower-casing only affects the search, so the returned name keeps
		// its original case.
		int begin = expression.toLowerCase().lastIndexOf("attribute[");
		if (begin != -1) {
			// Ten is the length of "attribute[". The length stays the same after toLowerCase for
			// this ASCII prefix, so the index is also valid in the original string.
			begin = begin + 10;
			int end = expression.indexOf("]", begin);
			if (end != -1) {
				return expression.substring(begin, end);
			}
		}
		return null;
	}
	/**
	 * 
	 * Converts an attribute name with a name looking up on {@code symbolic names}.
	 * 
	 * @param name name of attribute
	 */
	public static String toAttributeSelect(SymbolicName name) {
		return toAttributeSelect(name.get());
	}
	
	/**
	 * 
	 * Converts an attribute name to a select expression.
	 * 
	 * @param attributeName name of attribute
	 * 
	 */
	public static String toAttributeSelect(String attributeName) {
		// The capacity is the name plus 11 characters for "attribute[" and "]". A null
		// attributeName fails here with a NullPointerException.
		StringBuilder sb = new StringBuilder(attributeName.length() + 11);
		sb.append("attribute[").append(attributeName).append("]");
		return sb.toString();
	}
		
	/**
	 * 
	 * Returns an array with the select data represented by the specified statement.
	 * 
	 * @param bowsl 		business object list
	 * @param statement 	the statement to scan for
	 *
	 */
	public static String[] getSelectData(BusinessObjectWithSelectList bowsl, Statement statement) {
		// The result array is parallel to the list: entry i holds the data for object i, or null
		// when none of that object's keys match.
		String[] result = new String[bowsl.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getSelectData(((BusinessObjectWithSelect)bowsl.get(i)), statement);	
		}
		return result;
	}	

	/**
	 * 
	 * Returns the select data represented by the specified statement.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 *
	 */
	public static String getSelectData(BusinessObjectWithSelect bows, Statement statement) {
		String key;
		// Returns the first key the statement matches. When a wildcard matches several keys, which
		// one wins depends on the iteration order of getSelectKeys.
		for (Iterator<?> i = bows.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				return bows.getSelectData(key);
			}
		}
		return null;
	}	
	/**
	 * 
	 * Returns the select data represented by the specified statement.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static String getSelectData(BusinessObjectWithSelect bows, String statement) {
		return getSelectData(bows, new Statement(statement));
	}		
	/**
	 * 
	 * Gets the matrix data type represented with the specified Select statement. 
	 * If there are multiple select statements matched by the specified statement 
	 * and the types are NOT equal it returns 0.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static short getSelectDataType(BusinessObjectWithSelect bows, Statement statement) {
		// -1 means no match was seen yet, so a statement that matches nothing returns -1. Any
		// disagreement between matched keys returns 0 immediately.
		short type = -1; // undecided
		short tmp;
		String key;
		for (Iterator<?> i = bows.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				tmp = bows.getSelectDataType(key);
				if (type == -1) {
					type = tmp;
				} else if (type != tmp) {
					return 0;
				}
			}	
		}
		return type;
	}	
	/**
	 * 
	 * Gets the matrix data type represented with the specified Select statement. 
	 * If there are multiple select statements matched by the specified statement 
	 * and the types are NOT equal it returns 0.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static short getSelectDataType(BusinessObjectWithSelect bows, String statement) {
		return getSelectDataType(bows, new Statement(statement));
	}	
	/**
	 * 
	 * Returns the select data represented by the specified statement. The statement
	 * may be a complex expression with wildcards, all matching values are added to
	 * the resulting StringList.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static StringList getSelectDataList(BusinessObjectWithSelect bows, Statement statement) {
		// Returns null, not an empty list, when no key matches. Callers must tell "no match" apart
		// from "matched but empty".
		StringList sl = null;
		String key;
		for (Iterator<?> i = bows.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				if (sl == null) {
					sl = new StringList();
				}
				sl.addAll(bows.getSelectDataList(key));
			}
		}
		return sl;
	}
	/**
	 * 
	 * Returns the select data represented by the specified statement. The statement
	 * may be a complex expression with wildcards, all matching values are added to
	 * the resulting StringList.
	 * 
	 * @param bows 			business object with select
	 * @param statements 	the statements to scan for
	 * 
	 */
	public static StringList[] getSelectDataList(BusinessObjectWithSelect bows, Statement[] statements) {
		// Slots stay null for statements that matched nothing, as in the single-statement version.
		StringList[] sl = new StringList[statements.length];
		for (int i = 0; i < sl.length; i++) {
			sl[i] = getSelectDataList(bows, statements[i]);
		}
		return sl;
	}	
	/**
	 * 
	 * Returns the select data represented by the specified statement. The statement
	 * may be a complex expression with wildcards, all matching values are added to
	 * the resulting StringList.
	 * 
	 * @param bows 			business object with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static StringList getSelectDataList(BusinessObjectWithSelect bows, String statement) {
		return getSelectDataList(bows, new Statement(statement));
	}	
	//
	// Relationship with select
	//	
	/**
	 * 
	 * Returns the select data represented by the specified statement. 
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static String getSelectData(RelationshipWithSelect rws, Statement statement) {
		String key;
		for (Iterator<?> i = rws.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				return rws.getSelectData(key);
			}
		}
		return null;
	}	
	/**
	 * 
	 * Returns the select data represented by the specified statement. 
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static String getSelectData(RelationshipWithSelect rws, String statement) {
		return getSelectData(rws, new Statement(statement));
	}	
	/**
	 * 
	 * Gets the matrix data type represented with the specified Select statement. 
	 * If there are multiple select statements matched by the specified statement 
	 * and the types are NOT equal it returns 0.
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static short getSelectDataType(RelationshipWithSelect rws, Statement statement) {
		short type = -1; // undecided
		short tmp;
		String key;
		for (Iterator<?> i = rws.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				tmp = rws.getSelectDataType(key);
				if (type == -1) {
					type = tmp;
				} else if (type != tmp) {
					return 0;
				}
			}	
		}
		return type;
	}	
	/**
	 * 
	 * Gets the matrix data type represented with the specified Select statement. 
	 * If there are multiple select statements matched by the specified statement 
	 * and the types are NOT equal it returns 0.
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static short getSelectDataType(RelationshipWithSelect rws, String statement) {
		return getSelectDataType(rws, new Statement(statement));
	}
	/**
	 * 
	 * Returns the select data represented by the specified statement. The statement
	 * may be a complex expression with wildcards, all matching values are added to
	 * the resulting StringList.
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static StringList getSelectDataList(RelationshipWithSelect rws, Statement statement) {
		// Same null-when-unmatched contract as the business object variant.
		StringList sl = null;
		String key;
		for (Iterator<String> i = rws.getSelectKeys().iterator(); i.hasNext();) {
			key = (String)i.next();
			if (statement.match(key)) {
				if (sl == null) {
					sl = new StringList();
				}
				sl.addAll(rws.getSelectDataList(key));
			}
		}
		return sl;	
	}	
	/**
	 * 
	 * Returns the select data represented by the specified statement. The statement
	 * may be a complex expression with wildcards, all matching values are added to
	 * the resulting StringList.
	 * 
	 * @param rws 			relationship with select
	 * @param statement 	the statement to scan for
	 * 
	 */
	public static StringList getSelectDataList(RelationshipWithSelect rws, String statement) {
		return getSelectDataList(rws, new Statement(statement));
	}
	/**
	 * 
	 * Returns the statement as a {@code StringList}.
	 * 
	 * @param statement the statement
	 * 
	 */
	public static StringList toStringList(Statement statement) {
		return new StringList(statement.toString());
	}	
	/**
	 * 
	 * Returns the statement array as a {@code StringList}.
	 * 
	 * @param statement the statement
	 * 
	 */
	public static StringList toStringList(Statement[] statement) {
		StringList sl = new StringList(statement.length);
		for (Statement element : statement) {
			sl.add(element.toString());
		}
		return sl;
	}	
	/**
	 * 
	 * Returns a {@code Select} list as a {@code StringList}.
	 * 
	 * @param statements the statements
	 * 
	 */
	public static StringList toStringList(List<Statement> statements) {
		StringList sl = new StringList(statements.size());
		for(Statement s : statements) {
			sl.add(s.toString());
		}
		return sl;
	}

   /**
    * 
    * Returns true if the given Statement is an attribute[] Statement, false otherwise.
    * Handles nested statements like {@code from[TYPE].to[TYPE].attribute[NAME]}.
    * 
    * @param statement
    *            the statement
    *            
    */
   public static boolean isAttributeSelect(final String statement) {
      // A null statement counts as not an attribute select rather than throwing.
      return statement != null ? IS_ATTRIBUTE_SELECT.matcher(statement).matches() : false;
   }
   
   /**
    * 
    * Looks up and returns the matrix data type of the specified Statement. If the
    * statement processed is not a valid select statement the behaviour is undefined.
    * 
    * @param statement the statement to retrieve the data type for
    */
   public static int getDataType(final Statement statement) {
	   return getDataType(statement.getStatement());
   }
   /**
    * 
    * Looks up and returns the matrix data type of the specified statement. If the
    * statement processed is not a valid select statement the behaviour is undefined.
    * 
    * @param statement the statement to retrieve the data type for, needs to be
    * 					a select statement
    */
   public static int getDataType(final String statement) {
	   int dataType;
	   String select = statement != null ? removeWhereClause(statement) : null;
	   // An attribute select takes its type from the attribute definition of the innermost
	   // attribute name. Every other statement is resolved through BasicUtils.
	   if (isAttributeSelect(select)) {
		   dataType = AttributeUtils.getType(parseAttributeName(select));
	   } else {
		   dataType = BasicUtils.getBasicInfo(statement).getDataType();
	   }
	   return dataType;
   }
}
