/*
 * Builds a TVC table bean from a MatrixOne UI table bean. createTableBean reads the bean's table
 * data through reflection and turns the object list into a FakeInquiry, or into an indented
 * variant that walks nested children. It then loads a structure or flat bean, depending on whether
 * the inquiry's format carries relationship and level fields. The fake inquiries keep parallel
 * arrays of object ids, relationship ids, levels and directions, which are filled once in the
 * constructor and replayed as pipe-separated strings during evaluation. Directions come from one
 * batched relationship query made in the current transaction context.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.AbstractInquiry;
import com.lantato.tvc.core.db.inquiry.DefaultFormat;
import com.lantato.tvc.core.db.inquiry.Format;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.InquiryDef;
import com.lantato.tvc.core.db.inquiry.ListResult;
import com.lantato.tvc.core.db.inquiry.StructureResult;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.structure.DefaultStructureBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MX1TableBeanUtils {
	
	public static TableBean<? extends TableData > createTableBean(Object tableBean, String timeStamp, String rootOid) throws TVCException {
		// Same as the four-argument form with forceTableChange false, so the table is taken from
		// the request and the bean is validated.
		return createTableBean(tableBean, timeStamp, rootOid, false);
	}
	
	public static TableBean<? extends TableData > createTableBean(Object tableBean, String timeStamp, String rootOid,
	                                                              boolean forceTableChange) throws TVCException {
		Map<Object, Object> tableData = getTableData(tableBean, timeStamp);
		@SuppressWarnings("unchecked")
        Map<Object, Object> requestMap = (Map<Object, Object>)tableData.get("RequestMap");
		@SuppressWarnings("unchecked")
        List<Map<Object, Object>> objectList = (List<Map<Object, Object>>)tableData.get("ObjectList");
		// An empty ObjectList counts as missing and FilteredObjectList is used instead; if that is
		// null too, the inquiries collect no rows.
		if(objectList == null || objectList.isEmpty()) {
			objectList = (List<Map<Object, Object>>)tableData.get("FilteredObjectList");
		}
		
		Environment env = new Environment(requestMap);
		TableBean<? extends TableData> retval = null;
		Inquiry inquiry = null;
		String tableBeanClassName = tableBean.getClass().getName();
		// The class name is compared ignoring case; only the indented UI table gets the inquiry
		// that walks nested "children" lists.
		if("com.matrixone.apps.framework.ui.UITableIndented".equalsIgnoreCase(tableBeanClassName)) {
			inquiry = new FakeInquiryIndented(rootOid, objectList);
		} else {
			inquiry = new FakeInquiry(rootOid, objectList);
		}
		
		// The format has relationship and level fields only when at least one relationship id was
		// collected. For example, rows with no "id[connection]" give the format ${OID}, so a flat
		// bean is built.
		if (inquiry.canEvaluateStructure()) {
			retval = new DefaultStructureBean();
			// Structure beans are given the root object id through the environment.
			env.setObjectId(rootOid);
		} else {
			retval = new DefaultFlatTableBean();
		}
		
		retval.setEnv(env);
		
		ConfigurableView view = new ConfigurableView();
		retval.setView(view);
		// With forceTableChange set, no table is chosen and validation is skipped, leaving both to
		// the caller.
		if (forceTableChange == false) {
			String tableName = (String)requestMap.get("table");
			// Falls back to "selectedTable" when "table" is null, empty or only whitespace.
			if (StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {
				tableName = (String)requestMap.get("selectedTable");
			}
			
			view.setAvailableTableNames( new String[] { tableName });
			view.changeTable(tableName);
		}
		
		retval.loadFromInquiry(inquiry, env, false);
		if(forceTableChange == false) {
			retval.validate(retval.getEnv());
		}
		return retval;
	}
	
	/**
	 * Invokes a public getTableData(String) found by reflection; any failure, including a missing
	 * method or an exception thrown inside it, is wrapped in a TVCException.
	 */
	private static Map<Object, Object> getTableData(Object tableBean, String timeStamp) throws TVCException {
		try {
			Class<?> clazz = tableBean.getClass();
			Class<?>[] args0 = new Class<?>[] { String.class };
			Method getTableData = clazz.getMethod("getTableData", args0);
			
			Object[] getTableDataMethodArgs = new Object[] { timeStamp };
			@SuppressWarnings("unchecked")
			Map<Object, Object> tableData = (Map<Object, Object>) getTableData.invoke(
					tableBean, 
					getTableDataMethodArgs);
			return tableData;
		} catch (Exception e) {
			throw new TVCException("Unable to get tabledata from MatrixOne tablebean", e);
		}
	}
	
	/**
	 * An Inquiry whose results are computed in advance from the UI object list; evaluateList and
	 * evaluateStructure replay the collected arrays instead of querying.
	 */
	protected static class FakeInquiry implements Inquiry {
		private static final Logger logger = Logger.getLogger(FakeInquiry.class);
		/**
		 * Selects read for each relationship in buildLevelInfo; only to.id is read back from the
		 * results.
		 */
		protected static StringList relSelects;

		static {
			relSelects = new StringList();
			relSelects.add("from.id");
			relSelects.add("to.id");
		}
		
		protected String[] oids;
		protected String[] rids;
		protected String[] directions;
		protected String root;
		protected InquiryDef def;

		/**
		 * Working lists filled while the rows are processed and then copied into the arrays above;
		 * levelMap is keyed by the decimal string of an index into oids.
		 */
		protected ArrayList<String> oidsArr = new ArrayList<String>();
		protected ArrayList<String> ridsArr = new ArrayList<String>();
		protected ArrayList<String> directionsArr = new ArrayList<String>();
		protected Map<String, String> levelMap = new HashMap<String, String>();
		
		protected FakeInquiry(String rootObjectId, List<Map<Object, Object>> objectList) throws TVCException {
			// Runs after the field initializers, so the working lists exist even when a subclass
			// overrides processTableData.
			processTableData(rootObjectId, objectList);
		}
		
		protected void processTableData(String rootObjectId, List<Map<Object, Object>> objectList) throws TVCException {
			if(objectList != null) {
				boolean hasRel = false;
				// First pass: hasRel becomes true if any row has both an object id and a non-empty
				// connection id.
				for(Map<Object, Object> row : objectList) {
					String r = (String) row.get("id[connection]");
					hasRel |= row.get("id") != null && r != null && r.length() > 0;
				}
				for(int i = 0; i < objectList.size(); ++i) {
					Map<Object, Object> objectMap = objectList.get(i);
					String oid = (String) objectMap.get("id");
					String rid = (String) objectMap.get("id[connection]");
					String level = (String) objectMap.get("level");
					
					boolean hasRid = rid != null && rid.length() > 0;
					// Example: rows (A, R1, level 1), (B, no connection, level 1) and (C, R2,
					// level 2) make hasRel true, so B is dropped, giving oids [A, C], rids [R1,
					// R2] and levelMap {"0"→"1", "1"→"2"}. When no row has a connection, every row
					// with an id is kept and rids stays empty.
					if(oid != null && (hasRid || !hasRel)) {
						levelMap.put(String.valueOf(oidsArr.size()), level);
						oidsArr.add(oid);
					}
					
					if(oid != null && hasRid) {
						ridsArr.add(rid);
					}
				}
			}
			
			// When any row has a connection, only rows with both ids are kept, so index i lines up
			// in oids and rids.
			oids = oidsArr.toArray(new String[oidsArr.size()]);
			rids = ridsArr.toArray(new String[ridsArr.size()]);
			root = rootObjectId;
			// Sized to the relationship ids before buildLevelInfo fills it, one slot each.
			directions = new String[ridsArr.size()];
			initDef();
			buildLevelInfo();
		}

		protected void buildLevelInfo() throws TVCException {
			// Cannot create level map
			if (rids == null || rids.length == 0) {
				return;
			}
			
			try {
				// One batched query covers all relationship ids; the loop pairs the i-th result
				// with oids[i], relying on results following the order of rids.
				RelationshipWithSelectList rwsl = Relationship.getSelectRelationshipData(
						TxManager.getLocalTxContext().getContext(), rids, relSelects);
				for (int i = 0; i < rwsl.size(); ++i) {
					RelationshipWithSelect rws = (RelationshipWithSelect) rwsl.get(i);
					String toId = rws.getSelectData("to.id");
					boolean isFrom = oids[i].equals(toId);
					// "to" when the row's object is the relationship's to end, otherwise "from".
					directions[i] = isFrom ? "to" : "from";
				}
			} catch (MatrixException me) {
				throw new TVCException(me);
			}
		}

		protected void initDef() {
	        String formatString = null;
	        
			// Only OID when there are no relationship ids; otherwise OID, RELID, LEVEL and
			// DIRECTION separated by '|', which covers the fields canEvaluateStructure checks for.
			if (rids == null || rids.length == 0) {
				formatString = "${OID}";
	        } else {
				formatString = new StringBuilder().append("${OID}").append('|').append("${RELID}").append('|').append("${LEVEL}").append('|').append("${DIRECTION}").toString();
	        }
	        def = new FakeInquriyDef(new DefaultFormat(formatString));
        }
		
		@Override
        public synchronized ListResult evaluateList(Environment env) throws TVCException {
			long t0 = System.currentTimeMillis();
			// Both formats built by initDef contain ${OID}, so this check passes for them.
			if (!canEvaluateList()) {
				throw new TVCException("Unable to evaluate list. Format must include parameter ${OID}");
			}

			// Bridge evaluation
			AbstractInquiry.EvaluationEnumeration e = new AbstractInquiry.EvaluationEnumeration(
					evaluateFlat(), def.getFormat());

			// Create result
			ListResult res = new ListResult(e);

			// Stats
			long t1 = System.currentTimeMillis();
			// Used only in the debug message; a null id array counts as zero.
			int length = res.getObjectId() == null ? 0 : res.getObjectId().length;
			if (logger.isDebugEnabled()) {
				logger.debug("Inquiry evaluated [result=" + length + ", time=" + (t1 - t0) + "ms]");
			}

			return res;
		}
		
		@Override
        public synchronized StructureResult evaluateStructure(Environment env) throws TVCException {
			long t0 = System.currentTimeMillis();
			if (!canEvaluateStructure()) {
				throw new TVCException("Unable to evaluate structure. Format must include parameters ${LEVEL}, ${RELID} and ${OID}");
			}

			// Bridge evaluation
			AbstractInquiry.EvaluationEnumeration e = new AbstractInquiry.EvaluationEnumeration(
					evaluateStructure(), def.getFormat());

			// Create result
			StructureResult res = new StructureResult(root, e);

			// Stats
			long t1 = System.currentTimeMillis();

			if (logger.isDebugEnabled()) {
				logger.debug("Inquiry evaluated [time=" + (t1 - t0) + "ms]");
			}
			return res;
		}

		/**
		 * Yields one "oid|rid|level|direction" string per object index, for example "A|R1|1|from"
		 * for the first row of the earlier example, with the level looked up in levelMap by index.
		 */
		private Enumeration<String> evaluateStructure() {
	        return new Enumeration<String>() {
	        	private int index = 0;
	        	
	        	public boolean hasMoreElements() {
	        		return index < oids.length;
	        	};
	        	
	        	public String nextElement() {
	        		try {
	        			return this.hasMoreElements() 
	        				? oids[index] + '|' + rids[index] + '|' + levelMap.get(String.valueOf(index)) + '|'+ directions[index] : null;
	        		} finally {
	        			// The index advances in finally after the value is built, and also on the
	        			// null returned past the end.
	        			++index; // Increase index afterwards
	        		}
	        	};
	        };
        }
		
		private Enumeration<String> evaluateFlat() {
			return new Enumeration<String>() {
	        	private int index = 0;
	        	
	        	public boolean hasMoreElements() {
	        		return index < oids.length;
	        	};
	        	
	        	public String nextElement() {
	        		// Past the end it returns null instead of throwing NoSuchElementException.
	        		return this.hasMoreElements() ? oids[index++] : null;
	        	};
	        };
        }
		

		@Override
        public String getName() {
        	return def.getName();
        }

		@Override
        public Format getFormat() {
        	return def.getFormat();
        }

		@Override
        public String getPattern() {
	        return def.getPattern();
        }

		@Override
        public Map<String, String> getArguments() {
	        return def.getArguments();
        }

		@Override
        public boolean canEvaluateList() {
			Format format = def.getFormat();
			return format.hasOid();
        }

		@Override
        public boolean canEvaluateStructure() {
			Format format = def.getFormat();
			// Structure evaluation needs OID, RELID and LEVEL in the format; DIRECTION is not
			// checked.
			return format.hasOid() && format.hasRelid() && format.hasLevel();
        }
		
		/**
		 * Holds only the format: the name is fixed, code and pattern are empty strings, arguments
		 * are an empty map, and evaluate returns null because results come from the enclosing
		 * inquiry's own enumerations.
		 */
		private static class FakeInquriyDef implements InquiryDef {
			private final Format format;
			
			private FakeInquriyDef(Format format) {
				this.format = format;
			}
			
			@Override
            public String getName() {
	            return "FakeInquiry";
            }

			@Override
            public String getCode() {
	            return "";
            }

			@Override
            public String getPattern() {
	            return "";
            }

			@Override
            public Map<String, String> getArguments() {
				return Collections.emptyMap();
            }

			@Override
            public Format getFormat() {
	            return format;
            }
			
			@Override
            public Enumeration<String> evaluate(Inquiry inquiry, Map<String, String> env) throws TVCException {
	           return null;
            }
		}
	}
	
	/**
	 * For the indented UI table: collects rows from nested "children" lists depth first, while the
	 * top-level rows themselves add no ids.
	 */
	protected static class FakeInquiryIndented extends FakeInquiry {
		protected FakeInquiryIndented(String rootObjectId, List<Map<Object, Object>> objectList) throws TVCException {
			super(rootObjectId, objectList);
		}

		@Override
		protected void processTableData(String rootObjectId, List<Map<Object, Object>> objectList) throws TVCException {
			if(objectList != null) {
				for(int i = 0; i < objectList.size(); ++i) {
					Map<Object, Object> objectMap = objectList.get(i);
					@SuppressWarnings("unchecked")
                    List<Map<Object, Object>> childNodes = (List<Map<Object, Object>>)objectMap.get("children");
					if(childNodes != null) {
						processNodes(childNodes);
					}
				}
			}
			
			oids = oidsArr.toArray(new String[oidsArr.size()]);
			rids = ridsArr.toArray(new String[ridsArr.size()]);
			root = rootObjectId;
			// initDef and buildLevelInfo run after the arrays are set, and directions is copied
			// only once buildLevelInfo has filled directionsArr.
			initDef();
			buildLevelInfo();
			directions = directionsArr.toArray(new String[directionsArr.size()]);
		}

		/**
		 * Pre-order walk: each node is recorded before its children, so a parent's index is lower
		 * than those of its descendants.
		 */
		private void processNodes(List<Map<Object, Object>> nodes) {
			for(int i = 0; i < nodes.size(); ++i) {
				Map<Object, Object> objectMap = nodes.get(i);
				String oid = (String) objectMap.get("id");
				String rid = (String) objectMap.get("id[connection]");
				String level = (String) objectMap.get("level");
				// The level is keyed by oidsArr's size before this node's id is added, which is
				// the index that id takes.
				levelMap.put(String.valueOf(oidsArr.size()), level);
				
				if(oid != null) {
					oidsArr.add(oid);
				}
				
				// Relationship ids are collected separately from object ids; a node without a
				// connection adds no rid.
				if(rid != null && rid.length() > 0) {
					ridsArr.add(rid);
				}
				
				@SuppressWarnings("unchecked")
                List<Map<Object, Object>> childNodes = (List<Map<Object, Object>>)objectMap.get("children");
                if(childNodes != null) {
					processNodes(childNodes);
                }
			}
		}
		
		@Override
		protected void buildLevelInfo() throws TVCException {
			// Cannot create level map
			if (rids == null || rids.length == 0) {
				return;
			}
			
			try {
				RelationshipWithSelectList rwsl = Relationship.getSelectRelationshipData(
						TxManager.getLocalTxContext().getContext(), rids, relSelects);
				// Same lookup as the base class, except that each direction is appended to
				// directionsArr, which processTableData copies into the array afterwards.
				for (int i = 0; i < rwsl.size(); ++i) {
					RelationshipWithSelect rws = (RelationshipWithSelect) rwsl.get(i);
					String toId = rws.getSelectData("to.id");
					boolean isFrom = oids[i].equals(toId);
					directionsArr.add(isFrom ? "to" : "from");
				}
			} catch (MatrixException me) {
				throw new TVCException(me);
			}
		}
	}
}
