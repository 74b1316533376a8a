package com.lantato.tvc.core.services.mql;

import com.lantato.tvc.commons.jxpath.JXPathContext;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DataObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.db.DataObjectStorageHandler;
import com.lantato.tvc.core.xml.DOMBuilder;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This service exposes a method for executing an MQL command and is
 * exposed as an AJAX service. Only administrators may execute commands;
 * the executed commands are kept in a per-user history.
 */
@AjaxService("mql")
public class MQLService {

	private static final Logger logger = Logger.getLogger(MQLService.class);

	/** The name of the DataObject where the command history is stored */
	private static final String DATA_OBJECT_NAME = ".tvc.mql.history";
	/** The max number of command to store in the history, older commands will be removed from the list */
	private static final int MAX_HISTORY_SIZE = 25;

	/**
	 * Stores the history as XML of the form history/command elements, in list order.
	 */
	private static class SerializerImpl implements Serializer<List<String>>
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isBinary()
		{
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public List<String> read(InputStream in) throws Exception
		{
			List<String> list = new ArrayList<String>();
			Document doc = XMLUtils.parse(in);
			DOMBuilder builder = new DOMBuilder(doc);
			Iterator<DOMBuilder> itr = builder.iterate("/history/command");
			while(itr.hasNext()) {
				// Blank entries are skipped on read, so they never reappear in the loaded history.
				String value = itr.next().getValue(".");
				if(StringUtils.isOnlyWhitespaceOrEmpty(value)) {
					continue;
				}
				list.add(value);
			}
			return list;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void write(List<String> list, OutputStream out) throws Exception
		{
			Document doc = XMLUtils.newDocument();
			DOMBuilder builder = new DOMBuilder(doc);
			JXPathContext ctx = builder.getContext();
			ctx.createPath("/history");
			if(!CollectionUtils.isEmpty(list)) {
				for(int i = 0; i < list.size(); i++) {
					String str = list.get(i);
					// XPath positions are 1-based, so list index 0 becomes command[1].
					ctx.createPath("/history/command[" + (i + 1) + "]").setValue(str);
				}
			}
			XMLUtils.serialize(doc, out);
		}
	}

	private static DataObjectStorageHandler<List<String>> getStorageHandler() {
		// Bound to the current user, so each user gets a separate history under the same object
		// name.
		return new DataObjectStorageHandler<List<String>>(new SerializerImpl(), TxManager.getCurrentUser(), DATA_OBJECT_NAME);
	}

	/**
	 * Read the command history from storage.
	 * 
	 * @return a List with all the saved commands, never null (but might be empty)
	 * @throws TVCException
	 */
	@SuppressWarnings("unchecked")
	private static List<String> loadCommandHistory() throws TVCException {
		// The raw List cast is needed because the handler's read result is not typed as List of
		// String.
		List<String> list = null;
		if(DataObjectUtils.isAvailable()) {
			list = (List<String>)(List)getStorageHandler().read();
		}
		// When storage is unavailable or nothing has been stored yet, an empty list is returned
		// instead of null.
		if(list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Save the provided list of commands to the history.
	 * 
	 * @param commands the commands to save
	 * @throws TVCException
	 */
	private static void saveCommandHistory(List<String> commands) throws TVCException {
		// Without storage, saves are silently dropped.
		if(DataObjectUtils.isAvailable()) {
			getStorageHandler().store(commands);
		}
	}

	/**
	 * Add the given command to the history, take care of the max size.
	 * 
	 * @param command
	 * @throws TVCException
	 */
	private static void saveToHistory(String command) throws TVCException {
		List<String> history = loadCommandHistory();
		
		// A repeated command moves to the end instead of being stored twice, keeping the most
		// recent use last.
		int index = history.indexOf(command);
		if(index != - 1) {
			history.remove(index);
		}
		history.add(command);

		// The oldest entries are at index 0; for example, a 26th distinct command drops the first
		// one.
		while(history.size() > MAX_HISTORY_SIZE) {
			history.remove(0);
		}

		saveCommandHistory(history);
	}

	/**
	 * Clear the command history.
	 * 
	 * @throws TVCException
	 */
	@AjaxMethod(useContext = true, async = false,
			txType = TxType.INACTIVE)
	public void clearHistory() throws TVCException {
		// Stores an empty list instead of deleting the object, so the next load sees an empty
		// history.
		saveCommandHistory(new ArrayList<String>(0));
	}

	/**
	 * Remove the specified command from the command history.
	 * 
	 * @param cmd the command to remove
	 * @return true if remove was made
	 */
	@AjaxMethod(useContext = true, async = false,
			txType = TxType.INACTIVE)
	public boolean removeFromHistory(String cmd) throws TVCException {
		// Only the first equal entry is removed; saveToHistory keeps entries unique, so that is
		// enough.
		List<String> list = getMqlCommandHistory();
		if(list.remove(cmd)) {
			saveCommandHistory(list);
			return true;
		}
		return false;
	}

	/**
	 * Get the list of already executed commands.
	 * 
	 * @return a List with all the stored commands, never null
	 * @throws TVCException
	 */
	@AjaxMethod(useContext = true, async = false,
			txType = TxType.INACTIVE)
	public List<String> getMqlCommandHistory() throws TVCException {
		return loadCommandHistory();
	}

	/**
	 * Execute the given MQL command.<br>
	 * 
	 * Will throw an exception if not Administrator.<br>
	 * 
	 * This method will record the MQL command to the history.<br>
	 * 
	 * @param command the MQL command to execute
	 * @return an instance of Result with the result
	 * @throws TVCException
	 * @see MQLUtils#mql(String)
	 * @see PersonUtils#isAdministrator()
	 */
	@AjaxMethod(useContext = true, txType = TxType.INACTIVE)
	public Result execMql(String command) throws TVCException {
		// This check comes first, so non-administrators get neither execution nor history.
		if(!PersonUtils.isAdministrator()) {
			throw new TVCException("Unauthorized use of the MQL service");
		}
		Result res = new Result();
		// Blank commands are neither run nor recorded.
		if(StringUtils.isOnlyWhitespaceOrEmpty(command)) {
			res.setExecutionTime(0);
			res.setResult("No Result");
		}
		else {
			long start = System.currentTimeMillis();
			try {
				res.setResult(MQLUtils.mql(command));
				// A failure to save history only logs a warning, so it never hides a successful
				// result.
				try {
					saveToHistory(command);
				}
				catch(Throwable t) {
					logger.warn("Unable to save command to history...", t);
				}
			}
			catch(TVCException tvce) {
				res.setError(tvce.getMessage());
				res.setFailed(true);
			}
			// The elapsed time is set on both success and failure, and it includes the time spent
			// saving history.
			res.setExecutionTime(System.currentTimeMillis() - start);
		}
		return res;

	}

	/**
	 * Returned to the AJAX caller. On failure, error holds the exception message and result stays
	 * null.
	 */
	public static class Result
	{
		private String result;
		private String error;
		private boolean failed;
		private long executionTime;

		public Result() {
			super();
		}

		/**
		 * @param executionTime the executionTime to set
		 */
		public void setExecutionTime(long executionTime) {
			this.executionTime = executionTime;
		}

		/**
		 * @return the executionTime
		 */
		public long getExecutionTime() {
			return executionTime;
		}

		/**
		 * @return the error
		 */
		public String getError() {
			return error;
		}

		/**
		 * @param error the error to set
		 */
		public void setError(String error) {
			this.error = error;
		}

		/**
		 * @return the result
		 */
		public String getResult() {
			return result;
		}
		
		/**
		 * @param result the result to set
		 */
		public void setResult(String result) {
			this.result = result;
		}
		
		/**
		 * @return the failed
		 */
		public boolean getFailed() {
			return failed;
		}
		
		/**
		 * @param failed the failed to set
		 */
		public void setFailed(boolean failed) {
			this.failed = failed;
		}
	}
}
