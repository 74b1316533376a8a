package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.def.impl.mx.SchemaConstants;
import com.lantato.tvc.reportgenerator.remote.rmi.RemoteOutputStream;
import com.lantato.tvc.reportgenerator.remote.rmi.impl.RemoteOutputStreamImpl;

import java.io.IOException;
import java.rmi.server.RemoteObject;
import java.util.HashMap;
import java.util.Map;

import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * JPO-report implementation.
 * 
 * <p>
 * A JPO-report, {@link JPOReport} will invoke a JPO class and method given by the user. 
 * The JPO report will call the JPO with the constructor arguments:<br>
 * - sourceId<br>
 * - reportDefId<br>
 * - reportDefType<br>
 * - reportDefName<br>
 * - reportDefRev<br>
 * <br> The method arguments will be:<br>
 * - convProps<br>
 * - outputStream<br>
 * - methodName<br>
 * <br> No return is retrieved from the JPO call, all must be done using the given output stream.
 *
 * @deprecated
 * 
 */
@Deprecated
public class JPOReport extends ReportBase {
	
	/**
	 * The serial version UID. 
	 */		
	private static final long serialVersionUID = 1L;

	/**
	 * {@link DataExtractor} for JPO reports.
	 */
	private static final DataExtractor DATA_EXTRACTOR = new DataExtractor() {
		// The JPO is always invoked on generateXML; the user's method name goes to the JPO only as
		// the "methodName" argument.
		private static final String JPO_METHOD_NAME = "generateXML";
		
		@Override
		public void extract(final DataExtractorCtx ctx) throws TVCException, IOException {
			final JPOReport r = (JPOReport) ctx.getReport();
			
			// The class and method are checked before any remote stream is exported, so a missing
			// value fails without side effects.
			if (StringUtils.isOnlyWhitespaceOrEmpty(r.getClassName()))
				throw new TVCException("No class name specified!");
			if (StringUtils.isOnlyWhitespaceOrEmpty(r.getMethod()))
				throw new TVCException("No method name specified!");
			
			final RemoteOutputStream ros = new RemoteOutputStreamImpl(ctx.getOutputStream());
			// The JPO receives a remote stub rather than the local stream, so its writes are
			// forwarded over RMI into the report output.
			final RemoteOutputStream remoteStub = (RemoteOutputStream) RemoteObject.toStub(ros);
			
			String[] constructorArgs = null;
			
			final ObjectRef source = r.getSourceObject();
			String oid = null;
			
			// Without a source object the first constructor argument is null, and without a report
			// definition the other four are null too.
			if (source != null)
				oid = source.getId();
			
			final ObjectRef def = r.getReportDef();
			if (def != null)
				constructorArgs = new String[] { oid, def.getId(), def.getType(), def.getName(), def.getRevision() };
			else
				constructorArgs = new String[] { oid, null, null, null, null };
			
			final Map<String, Object> paramMap = new HashMap<String, Object>();
			final ReportSettings s = ctx.getReport().getSettings();
			paramMap.put("convProps", s.toMap());
			paramMap.put("outputStream", remoteStub);
			paramMap.put("methodName", r.getMethod());
			
			try {
				// Invoke the JPO
				JPO.invoke(TxManager.getLocalTxContext().getContext(), r.getClassName(), constructorArgs, JPO_METHOD_NAME, JPO.packArgs(paramMap));
			} catch (MatrixException m) {
				throw new TVCException(m);
			} catch (Exception e) {
				throw new TVCException(e);
			}
		}
	};
	
	/**
	 * The class to use on the report.
	 */
	private String className;

	/**
	 * The method to invoke.
	 */
	private String method;

	/**
	 * Create a new {@link JPOReport}.
	 *
	 * @param className Non-<code>null</code> class name.
	 * @param method The method name to call.
	 */	
	public JPOReport(final String className, final String method) {
		this.className = className;
		this.method = method;
	}
	
	/**
	 * Get the class name to use.
	 * 
	 * @return The class name used by this report.
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * Set the class name to use.
	 * 
	 * @param className Non-<code>null</code> class name.
	 */
	public void setClassName(final String className) {
		this.className = className;
	}
	
	/**
	 * @return The method(name) of the JPO call.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method Non-<code>null</code> set the method name to call.
	 */
	public void setMethod(final String method) {
		this.method = method;
	}

	@Override
	public DataExtractor getDataExtractor() {
		return DATA_EXTRACTOR;
	}

	@Override
	protected boolean handleRuntimeParameter(String name, String value) {
		// A value set here replaces the class or method given to the constructor, and it is not
		// checked until extraction.
		if (Util.equals(SchemaConstants.clazz, "className", name))
			setClassName(value);
		else if (Util.equals(SchemaConstants.jpoMethod, "method", name))
			setMethod(value);
		else 
			return false;
		return true;
	}
	
}
