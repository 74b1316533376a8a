/*
 * Fetches select data for business objects or relationships by id through the JDL interface of the
 * context that TxManager provides. Each public select overload converts its statements (a
 * Statement, a string, an array or a list) into a bosStringSt array and hands it to doSelect.
 * doSelect either traces or debug-logs the call and delegates to doSelectImpl, which runs the
 * query and wraps the raw result in a DataSelectListImpl. The single-id overloads wrap the id in a
 * one-element array and return entry 0 of that list.
 */
package com.lantato.tvc.core.db.jdl.impl.pre2012;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosInterface;
import com.matrixone.jdl.bosSelectObjectsDataSt;
import com.matrixone.jdl.bosStringSt;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.jdl.impl.DataSelectHelperBase;
import com.lantato.tvc.core.db.jdl.impl.EmptyDataSelectList;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

import matrix.db.Context;

public class DataSelectHelperImpl extends DataSelectHelperBase 
{
	private static final Logger logger = Logger.getLogger(DataSelectHelperImpl.class);
	
	
	public DataSelect select(String id, Statement statement, boolean otherParam) throws TVCException
	{
		if (id == null) throw new NullPointerException();
		// A null id fails at once. If the returned list has no entries, getSelectedData(0) throws
		// IndexOutOfBoundsException.
		return doSelect(new String[] { id }, toBosStringSt(statement), otherParam).getSelectedData(0);
	}

	public DataSelect select(String id, String statement, boolean otherParam) throws TVCException 
	{
		if (id == null) throw new NullPointerException();
		return doSelect(new String[] { id }, toBosStringSt(statement), otherParam).getSelectedData(0);
	}

	public DataSelect select(String id, Statement[] statement, boolean otherParam) throws TVCException
	{
		if (id == null) throw new NullPointerException();
		return doSelect(new String[] { id }, toBosStringSt(statement), otherParam).getSelectedData(0);
	}
	
	public DataSelect select(String id, String[] statement, boolean otherParam) throws TVCException
	{
		if (id == null) throw new NullPointerException();
		return doSelect(new String[] { id }, toBosStringSt(statement), otherParam).getSelectedData(0);
	}
	
	/**
	 * Unlike the single-id forms, a null ids array is rejected only inside doSelect, and an empty
	 * array returns the empty list without any query.
	 */
	public DataSelectList select(String[] ids, Statement[] statement, boolean otherParam) throws TVCException 
	{
		return doSelect(ids, toBosStringSt(statement), otherParam);
	}
	
	public DataSelectList select(String[] ids, String[] statement, boolean otherParam) throws TVCException 
	{
		return doSelect(ids, toBosStringSt(statement), otherParam);
	}
	
	public DataSelectList select(String[] ids, List<String> statement, boolean otherParam) throws TVCException 
	{
		return doSelect(ids, toBosStringSt(statement), otherParam);
	}
	
	public DataSelectList select(String[] ids, String statement, boolean otherParam) throws TVCException 
	{
		return doSelect(ids, toBosStringSt(statement), otherParam);
	}
	
	public DataSelectList select(String[] ids, Statement statement, boolean otherParam) throws TVCException 
	{
		return doSelect(ids, toBosStringSt(statement), otherParam);
	}
	
	
	/**
	 * otherParam chooses the kind of data: true queries business objects and false queries
	 * relationships. It also picks the noun used in the trace and debug text.
	 */
	private static DataSelectList doSelect(String[] ids, bosStringSt[] statements, boolean otherParam) throws TVCException
	{	
		// Null statements reach this point when a null array or list is passed to a converter.
		// Both nulls are rejected before the empty-ids check.
		if (statements == null || ids == null) throw new NullPointerException();
		if (ids == null || ids.length <= 0) return EmptyDataSelectList.getInstance();
		
		// The trace message is written in finally, so a started trace is ended even when the
		// select throws. The message ends with the statements joined, as in [name, type].
		if (Tracer.startTrace())
		{
			try
			{
				return doSelectImpl(ids, statements, otherParam);
			}
			finally 
			{
				Tracer.endTrace("Selected data from " + ids.length + (otherParam ? " object" : " relationship") + (ids.length == 1 ? ": " : "s: ") + " [" + concat(statements, ", ") + "]");
			}
		}
		else 
		{
			// The format arguments, including the walk over every statement in concat, are built
			// only when debug logging is on.
			if (logger.isDebugEnabled()) logger.debug(String.format("About to select data from %d %s%s [%s]", ids.length, otherParam ? " object" : " relationship", (ids.length == 1 ? "" : "s"), concat(statements, ", ")));
			return doSelectImpl(ids, statements, otherParam);
		}
	}
	
	private static DataSelectList doSelectImpl(String[] ids, bosStringSt[] statements, boolean otherParam) throws TVCException
	{	
		bosSelectObjectsDataSt result;
		Context ctx;
		try 
		{
			// Any exception from getting the context, interface or session, or from running the
			// query, is rethrown as a TVCException that keeps the message and the cause.
			ctx = TxManager.getLocalTxContext().getContext();
			bosInterface inter = ctx.getInterface();
			MatrixSession session = ctx.getSession();
			if (otherParam)  result = inter.getSelectBusinessObjectData(session, ids, statements);
			else             result = inter.getSelectRelationshipData(session, ids, statements);
		}
		catch (Exception e) 
		{
			throw new TVCException(e.getMessage(), e);
		}
		return new DataSelectListImpl(result);
	}
	
	
	
	/*
	 * Converters etc...
	 */
	
	private static bosStringSt[] toBosStringSt(Statement s) 
	{
		// A null Statement fails here with NullPointerException rather than at doSelect's check. A
		// single statement becomes a one-element array.
		return toBosStringSt(s.getStatement());
	}
	
	private static bosStringSt[] toBosStringSt(Statement[] s)
	{
		// Returning null lets doSelect reject the missing statements. Elements are converted in
		// order, so the output keeps the input order.
		if (s == null) return null;
		bosStringSt[] result = new bosStringSt[s.length];
		for (int i = 0; i < result.length; ++i)
		{
			result[i] = new bosStringSt(s[i].getStatement());
		}
		return result;
	}
	
	private static bosStringSt[] toBosStringSt(String[] s)
	{
		if (s == null) return null;
		bosStringSt[] result = new bosStringSt[s.length];
		for (int i = 0; i < result.length; ++i)
		{
			result[i] = new bosStringSt(s[i]);
		}
		return result;
	}
	
	private static bosStringSt[] toBosStringSt(List<String> s)
	{
		if (s == null) return null;
		bosStringSt[] result = new bosStringSt[s.size()];
		for (int i = 0; i < result.length; ++i)
		{
			// toString() is called on each element, so a null entry fails here with
			// NullPointerException.
			result[i] = new bosStringSt(s.get(i).toString());
		}
		return result;
	}
	
	private static bosStringSt[] toBosStringSt(String statement)
	{
		return new bosStringSt[] { new bosStringSt(statement) };
	}
	
	/**
	 * Joins the raw statement texts for log messages. For example, name and type with ", " give
	 * "name, type", and an empty array gives an empty string.
	 */
	private static String concat(bosStringSt[] s, String delim)
	{
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < s.length; ++i)
		{
			if (i > 0) buf.append(delim);
			buf.append(s[i].str);
		}
		return buf.toString();
	}
	
}
