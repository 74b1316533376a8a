/*
 * Fills an autocomplete Result from a named dataset. The dataset is loaded with the request's
 * object and relationship ids and the search pattern. Its object ids are then selected with the
 * statements that the value macro, the label macro and an optional select list need, and each
 * object becomes an option. The value macro gives the option value, the label macro its label, and
 * every other selected key is attached as extra option data. The time taken by each of the three
 * stages is logged at debug level.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroParserUtils;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class DataSetHandler extends AutoCompleteHandler{

	private static final Logger logger = Logger.getLogger(DataSetHandler.class);
	private static final String DATASET_ARG = "dataset";
	private static final String VALUE_ARG = "value";
	private static final String LABEL_ARG = "label";
	private static final String SELECT_ARG = "select";
	private static final String SEARCH_TYPE_ARG = "searchType";
	
	public Result process(AutoCompleteContext context)throws TVCException{
		String datasetUri = context.getArg(DATASET_ARG);
		String valueMacro = context.getArg(VALUE_ARG);
		String labelMacro = context.getArg(LABEL_ARG);
		// select is read from the raw args map because getStatements only uses it when it is a
		// Collection of select expressions.
		Object select               = context.getArgs().get(SELECT_ARG);
		Environment env             = RequestUtils.newEnv(context.getRequest());
		Result result               = new Result(context);
		
		if(StringUtils.isBlank(datasetUri)){
			throw new IllegalArgumentException("No dataset was specified.");
		}
		
		if(StringUtils.isBlank(valueMacro)){
			valueMacro = "$<id>";
		}
		
		// The default label $<name> applies only when no select argument was given; with one,
		// labelMacro may stay blank or null.
		if(StringUtils.isBlank(labelMacro) && select == null){
			labelMacro = "$<name>";
		}
		
		long t0 = System.currentTimeMillis();
		
		String[] objectIds = executeDataSet(context, env);
		
		long t1 = System.currentTimeMillis();
		
		Statement[] statements = getStatements(valueMacro,labelMacro,select);
		BusinessObjectWithSelectList selectedData = BusinessObjectUtils.select(objectIds, statements);
		
		long t2 = System.currentTimeMillis();
		
		addOptions(valueMacro,labelMacro,env,selectedData,result);
		
		long t3 = System.currentTimeMillis();
		
		logger.debug(String.format("DataSetHandler autocomplete exec time [dataset=%d ms, getData=%d ms,addOptions=%d ms]",(t1-t0),(t2-t1),(t3-t2)));
		
		return result;
	}
	
	/**
	 * Gathers the value macro selects, the label macro selects and, when select is a Collection,
	 * each parsed extra select into one set, returned as an array.
	 */
	private Statement[] getStatements(String valueMacro,String labelMacro,Object select){
		Collection<Statement> statements = new HashSet<Statement>();
		String[] valueSelects = BusinessObjectMacroParserUtils.resolveSelectStatements(valueMacro);
		statements.addAll(asStatements(valueSelects));
		String[] labelSelects = BusinessObjectMacroParserUtils.resolveSelectStatements(labelMacro);
		statements.addAll(asStatements(labelSelects));
		if(select != null && select instanceof Collection){
			Collection<? extends String> s = (Collection<? extends String>)select;
			for(String oneSelect : s){
				statements.add(new ParsedStatement(oneSelect).get());
			}
		}
		return statements.toArray(new Statement[statements.size()]);
	}
	
	private static Collection<Statement> asStatements(String[] selects){
		Collection<Statement> statements = new HashSet<Statement>();
		for(String s : selects){
			statements.add(new Statement(s));
		}
		return statements;
	}
	
	/**
	 * Builds request-style parameters for the dataset, each value a one-element array: objectId
	 * and relId when present, plus searchTerm, query, operator, contains and caseSensitive.
	 */
	private String[] executeDataSet(AutoCompleteContext context,Environment env)throws TVCException{
	
		Map<String,String[]> params = new HashMap<String,String[]>();
		
		if(StringUtils.isNotBlank(context.getObjectId())){
			params.put("objectId",new String[]{context.getObjectId()});
		}
		
		if(StringUtils.isNotBlank(context.getRelationshipId())){
			params.put("relId",new String[]{context.getRelationshipId()});
		}
		
		// Example: the input " ab* " is trimmed and stripped to ab; searchType contains yields the
		// query *ab*, and a missing or unknown searchType yields ab*. An empty term still loads
		// the dataset, with the query *.
		String searchTerm = StringUtils.trimToEmpty(context.getQuery());
		searchTerm = searchTerm.replaceAll("[\\?\\*]", "");
		String query = null;
		String operator = null;
		String searchType = context.getArg(SEARCH_TYPE_ARG);
		if(searchType != null) {
			searchType = searchType.toLowerCase();
			if("contains".equals(searchType)) {
				query = "*" + searchTerm + "*";
				operator = "~~";
			}else if("startswith".equals(searchType)) {
				query = searchTerm + "*";
				operator = "~~";
			}else if("endswith".equals(searchType)) {
				query = "*" + searchTerm;
				operator = "~~";
			}
		}
		if(query == null) {
			query = searchTerm + "*";
			operator = "~~";
		}
		
		put(params,"searchTerm",searchTerm);
		put(params,"query",query);
		put(params,"operator",operator);
		put(params,"contains",Boolean.toString(context.isContains()));
		put(params,"caseSensitive",Boolean.toString(context.isCaseSensitive()));
		
		String dataSetName = context.getArg(DATASET_ARG);
		// The same dataset argument checked in process is looked up here; an unknown name raises
		// TVCException.
		DataSet dataset = DataSetFactory.getInstance().get(dataSetName);
		
		if(dataset == null){
			throw new TVCException(String.format("Failed to locate dataset '%s'",dataSetName));
		}
		
		TableBean<?> tablebean = dataset.load(env,params);
		
		return TableUtils.getObjectIds(tablebean);
		
	}
	
	private static void put(Map<String,String[]> params,String key,String value){
		params.put(key,new String[]{value});
	}
	
	/**
	 * Selects used by the value and label macros are excluded, so only the additional selects
	 * become option data.
	 */
	private void addOptions(String valueMacro,String labelMacro,Environment env,BusinessObjectWithSelectList selectedData,Result result){
		
		Iterator<BusinessObjectWithSelect> dataItr = selectedData.iterator();
		
		Set<String> excludeFromData = new HashSet<String>();
		String[] valueSelects = BusinessObjectMacroParserUtils.resolveSelectStatements(valueMacro);
		excludeFromData.addAll(Arrays.asList(valueSelects));
		String[] labelSelects = BusinessObjectMacroParserUtils.resolveSelectStatements(labelMacro);
		excludeFromData.addAll(Arrays.asList(labelSelects));
		
		while(dataItr.hasNext()){
			BusinessObjectWithSelect data = dataItr.next();
			String value = BusinessObjectMacroParserUtils.resolveMacro(data, valueMacro, env.getLocale());
			Result.OptionBuilder builder = new Result.OptionBuilder().value(value);
			if(labelMacro != null){
				String label = BusinessObjectMacroParserUtils.resolveMacro(data, labelMacro, env.getLocale());
				builder.label(label);
			}
			// dataCount counts only keys that are not excluded. So with keys id, name and
			// attribute[Weight] under the default macros, attribute[Weight] is the first extra key
			// and, not being a Java identifier, is stored as select_1.
			int dataCount = 0;
			for(Object key : data.getSelectKeys()){
				if(!excludeFromData.contains(key)){
					++dataCount;
					String dataKey = getDataKey(key.toString(), dataCount);
					// Multi-valued selects are joined with the comma from getSelectValueSeparator.
					String dataValue = StringUtils.concat(data.getSelectDataList(key.toString()),getSelectValueSeparator());
					builder.data(dataKey, dataValue);
				}
			}
			// Stops adding options as soon as build returns true.
			if(builder.build(result, false)){
				break;
			}
		}
		
	}
	
	/**
	 * Keys that are valid identifiers keep their name; all others get a positional select_N key.
	 */
	private String getDataKey(String selectKey,int count){
		if(StringUtils.isJavaIdentifier(selectKey)){
			return selectKey;
		}else{
			return String.format("select_%s",count);
		}
	}
	
	private String getSelectValueSeparator(){
		return ",";
	}
	
}
