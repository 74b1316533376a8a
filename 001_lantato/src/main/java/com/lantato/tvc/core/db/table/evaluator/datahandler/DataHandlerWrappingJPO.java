/*
 * Exposes a data handler class as a JPO entry point. getValues runs doIt inside
 * TVCSystem.execFromJPO, and doIt unpacks the JPO arguments and evaluates the object list through
 * DataHandlerUtils. A thread-local flag lets code running during that evaluation detect it through
 * isMxTableEvaluation.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.db.JPO;

public class DataHandlerWrappingJPO {
	private static final Logger logger = Logger.getLogger(DataHandlerWrappingJPO.class);
	// Set while the current thread evaluates values on behalf of a JPO call
	private static final ThreadLocal<Boolean> FROM_EMX_TABLE_TL = new ThreadLocal<Boolean>();

	public static final boolean isMxTableEvaluation(){
		return FROM_EMX_TABLE_TL.get() != null;
	}
	
	private final String dataHandlerClass;

	public DataHandlerWrappingJPO(String dataHandlerClass) {
		this.dataHandlerClass = dataHandlerClass;
	}
	
	public Vector<String> getValues(Context ctx, final String[] args)throws Exception{
		return TVCSystem.execFromJPO(ctx, new TxAction<Vector<String>>() {
			public Vector<String> run() throws TVCException {
				try {
					// The flag is cleared in finally so a reused thread does not report a table
					// evaluation afterwards; any failure is logged and rethrown wrapped in a
					// TVCException.
					FROM_EMX_TABLE_TL.set(Boolean.TRUE);
					return doIt(args);
				} catch (Exception e) {
					if(logger.isEnabledFor(Level.ERROR)){
						logger.error("Problems to evaluate table", e); 
					}
					throw new TVCException(e);
				}finally{
					FROM_EMX_TABLE_TL.set(null);
				}
			}
		});
	}

	protected Vector<String> doIt(final String[] args)throws Exception{

			Map paramMap= (Map) JPO.unpackArgs(args);
			// Settings come from settingsMap, else from columnMap's settings, else from its
			// settingsMap; they may stay null, which evaluate accepts.
			Map settingsMap = (Map)paramMap.get("settingsMap");
			if(settingsMap == null){
				Map columnMap= (Map) paramMap.get("columnMap");
				if(columnMap != null){
					settingsMap = (Map)columnMap.get("settings");
					if(settingsMap == null)settingsMap = (Map)columnMap.get("settingsMap");
				}
			}
			return (Vector<String>)DataHandlerUtils.evaluate(new Vector<String>(), 
																DataHandlerUtils.toEntryList((List<Map<?,?>>)paramMap.get("objectList")), 
																new Environment((Map)paramMap.get("paramList")), 
																dataHandlerClass, 
																settingsMap);
		
	}
}
