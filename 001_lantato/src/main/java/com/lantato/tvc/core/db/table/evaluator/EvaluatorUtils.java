/*
 * Static helpers for table evaluation. They strip a trailing ".value" from attribute select
 * expressions that match a configurable regex, and run per-column JPOs over a list of row maps.
 * They also run a select over ids and statements through whichever evaluator is the default, and
 * add non-blank select expressions to an EvaluationInput. The regex and the strip flag are read
 * once from system properties when the class loads. In getJPOColumnValues, rows without an id are
 * held back from the JPO call, and their cells are filled back in afterwards so each column list
 * matches the full row count.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EvaluatorUtils {
    private static final Logger logger = Logger.getLogger(EvaluatorUtils.class);

    /**
     * Read once at class load and defaults to true when the property is not set.
     */
    public static final boolean STRIP_ENDING_VALUE = TVCSystem.getInstance().getBooleanProperty("tvc.core.db.table.evaluator.removeEndingValue", true);
    /**
     * Stays null when the configured pattern is blank or fails to compile; removeEndingValue then
     * returns its input unchanged.
     */
    private static final Pattern ATTRIBUTE_VALUE_PATTERN;
    


    private EvaluatorUtils() {
        
    }
    

    static {
        // The default matches any expression that ends in attribute[...].value, with any prefix
        // before it, such as "to[X].attribute[Name].value".
        String pattern = TVCSystem.getInstance().getProperty(
                "tvc.core.db.table.evaluator.attributeValuePattern", "^(.*)attribute\\[[^\\]]*\\]\\.value$");
    
        Pattern p = null;
        if (StringUtils.isOnlyWhitespaceOrEmpty(pattern) == false) {
            try {
                p = Pattern.compile(pattern);
            } catch (Exception e) {
                // A bad pattern is only logged, so stripping is switched off instead of class
                // loading failing.
                logger.warn(String.format("Unable to compile pattern '%s'", pattern), e);
            }
        }
        
        ATTRIBUTE_VALUE_PATTERN = p;
    }

    public static String removeEndingValue(final String statement) {
        if (statement != null && ATTRIBUTE_VALUE_PATTERN != null) {
            final Matcher matcher = ATTRIBUTE_VALUE_PATTERN.matcher(statement);
            // Six characters is the length of ".value", which the default pattern requires at the
            // end; "attribute[A].value" becomes "attribute[A]".
            if (matcher.matches()) {
                // strip the trailing ".value"
                return statement.substring(0, statement.length()-6);
            }
        }
        return statement;
    }
    

    public static Statement removeEndingValue(final Statement stmt) {
        if (stmt != null) {
            final String s1 = stmt.getStatement();
            final String s2 = removeEndingValue(s1);
            // The reference comparison works because the String overload returns the same instance
            // when nothing was stripped, so a new Statement is built only when the text changed.
            if (s1 != s2) {
                return new Statement(s2);
            }
        }
        return stmt;
    }

    /**
     * Returns column to values, with one value per input row in input order; columns whose JPO
     * failed or returned a list of the wrong length are left out, and the result is null when no
     * column succeeded.
     */
    public static Map<Column, List<Object>> getJPOColumnValues(final List<? extends Map<Object, Object>> entryList, final Map<Column, JPOName> jpos, final Environment env) throws TVCException {
    	
        Map<Column, List<Object>> map = null;

        List<Map<Object, Object>> mapList = MapListUtils.validate(entryList, true, false);
        List<Map<Object, Object>> newMapList = null;
        
        for (Map<Object, Object> m : mapList) {
        	// In NEW compatibility mode each row map is changed in place: "parent::id" is copied
        	// to "id[parent]" and "id[level]" is set to "0" before any JPO sees it.
        	if (JPOUtils.compatibilityMode == JPOUtils.JPOCompatMode.NEW) {
        		final Object parentId = m.get("parent::id");
        		if (parentId != null) {
        			m.put("id[parent]", parentId);
                    m.put("id[level]", "0");
                }
        	}
        	
	       	// On the first row without an id, newMapList is started with all earlier rows; later
	       	// rows with an id are appended, and rows without one never are. For rows A, B (no id),
	       	// C this gives [A, C].
	       	if (m.get("id") == null) {
	        	if (newMapList == null) {
	        		newMapList = MapListUtils.newMapList();
	        		for (Map<Object, Object> o : mapList) {
	        			if (o == m) {
	        				break;
	        			}
	        			newMapList.add(o);
	        		}
	        	}
        		continue;
        	}
        	if (newMapList != null) {
        		newMapList.add(m);
        	}
        }
        
        final int size = mapList.size();
        // -1 means no rows were filtered out and newMapList is not used.
        final int newSize = newMapList != null ? newMapList.size() : -1; 

        for (Map.Entry<Column, JPOName> entry : jpos.entrySet()) {

            try {
                long t0 = 0;
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Executing column JPO [column=%s, jpo=%s]", entry.getKey().getName(), entry.getValue()));
                    t0 = System.currentTimeMillis();
                }
                List<Object> values;

                if (newMapList != null) {
                	values = JPOUtils.getJPOColumnValues(entry.getKey(), entry.getValue(), newMapList, env);
                	if (values == null) {
                		logger.error("Got illegal column values list [null]");
                	} else if (values.size() != newSize) {        
                		logger.error(String.format("Got illegal length of column values list [length=%d, expectedLength=%d]", 
                				Integer.valueOf(values.size()), Integer.valueOf(newSize)));
                		values = null;                        
                	} else {
                		// insert empty values for the rows that were left out
                		int j = 0;
                		for (int i = 0; i < size; i++) {
                			final Object o1 = mapList.get(i);
                			if (i < values.size()) {
                				final Object o2 = newMapList.get(i - j);
                				if (o1 != o2) {
                					j++;
                					values.add(i, "");
                				}
                			} else {
                				values.add("");
                			}
                		}
                	}
                } else {
                	values = JPOUtils.getJPOColumnValues(entry.getKey(), entry.getValue(), mapList, env);
                }
                
                if (logger.isDebugEnabled()) {
                    final long t1 = System.currentTimeMillis();
                    logger.debug("Executed column JPO [column=" + entry.getKey().getName() + ", jpo=" + entry.getValue() + ", time=" + (t1 - t0) + "ms]");
                }

                // This final check against the full row count covers both the filtered and the
                // unfiltered path.
                if (values != null) {
                    if (values.size() != size) {
                        logger.error("Got illegal length of column values list [length=" + values.size() + ", expectedLength=" + size + "]");
                    } else {
                        if (map == null) {
                            map = new HashMap<Column, List<Object>>();
                        }
                        map.put(entry.getKey(), values);
                    }
                }
            } catch (TVCException e) {
               // A failure in one column's JPO is logged and the remaining columns are still
               // evaluated.
               logger.error("Error while getting column values", e);
            }
        }  
        
        return map;
    }

    public static Map<String, SelectedData> doSelect(final Collection<String> ids, Collection<String> statements, final boolean businessObjectSelect, final boolean exactMatch) throws TVCException {
        // Same as the full overload, with stripping of the ending ".value" turned off.
        return doSelect(ids, statements, businessObjectSelect, exactMatch, false);
    }

    public static Map<String, SelectedData> doSelect(final Collection<String> ids, Collection<String> statements, final boolean businessObjectSelect, final boolean exactMatch, final boolean stripEndingValue) throws TVCException {
        // "id" is always added because results are keyed by each row's id. Adding it copies into a
        // new set, so the caller's collection is not changed.
        if (statements.contains("id") == false) {
            final Set<String> stmts = new HashSet<String>(1 + statements.size());
            stmts.add("id");
            stmts.addAll(statements);
            statements = stmts;
        }
        // An exact class check; any default evaluator other than JDLBasedEvaluator goes to
        // ADKBasedEvaluator. A null data map makes each call build a fresh result map.
        if  (EvaluatorFactory.getDefaultEvaluator().getClass() == JDLBasedEvaluator.class) {
            return JDLBasedEvaluator.doSelect(null, ids, statements, businessObjectSelect, exactMatch, stripEndingValue);
        } else {
            return ADKBasedEvaluator.doSelect(null, ids, statements, businessObjectSelect, exactMatch, stripEndingValue);
        }
    }

    public static void addSelect(final EvaluationInput input, final String expression, final boolean selectBus) {
        // Blank expressions are skipped; selectBus picks addSelectBus, otherwise addSelectRel.
        if (StringUtils.isOnlyWhitespaceOrEmpty(expression) == false) {
            if (selectBus) {
                input.addSelectBus(expression);
            } else {
                input.addSelectRel(expression);
            }
        }
    }

    public static void addSelects(final EvaluationInput input, final String[] expressions, final boolean selectBus) {
        // A null array is ignored; each element goes through addSelect, so blank entries are
        // dropped.
        if (expressions != null) {
            for (String expression : expressions) {
                addSelect(input, expression, selectBus);
            }
        }
    }

    public static void addSelects(final EvaluationInput input, final List<String> expressions, final boolean selectBus) {
        // A null list is ignored; each element goes through addSelect.
        if (expressions != null) {
            for (String expression : expressions) {
                addSelect(input, expression, selectBus);
            }
        }
    }

    public static void addSelects(final EvaluationInput input, final Iterator<String> expressions, final boolean selectBus) {
        // A null iterator is ignored; the iterator is consumed.
        if (expressions != null) {
            while (expressions.hasNext()) {
                addSelect(input, expressions.next(), selectBus);
            }
        }
    }
}
