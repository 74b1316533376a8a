/*
 * Builds a progress snapshot of a report job for a polling page and publishes it, with related
 * flags, as servlet request attributes. initialBind sets the report name, format name and the
 * PollingData built by create. For a composite handle it also sets the subreport names and
 * completed/failed flags. create takes the overall status from a CompositeHandle's statistics, or
 * from a single handle, and can add one SubReportInfo per subreport with queue position, error
 * message and stack trace. Statuses are stored as Status enum ordinals, so readers compare them
 * against ordinal() values.
 */
package com.lantato.tvc.reportgenerator.util.beans;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.concurrent.CompositeHandle;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.util.Status;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PollingData {
	
	/**
	 * A value of -1 means no queue position; create replaces it only when a single, non-composite
	 * handle is pending.
	 */
	private int queuePosition = -1;
	private int status;
	private CompositeHandle.Statistics statistics;
	private String duration;
	
	/**
	 * Filled only by create, for composite handles with includeSubReportInfo set; the getter
	 * returns this live list itself.
	 */
	private final List<SubReportInfo> subReportInfos = new LinkedList<SubReportInfo>();
	
	public int getQueuePosition() {
		return queuePosition;
	}
	public void setQueuePosition(int queuePosition) {
		this.queuePosition = queuePosition;
	}
	
	public int getStatus() { 
		return status;
	}
		
	public void setStatus(int status) {
		this.status = status;
	}
	
	public CompositeHandle.Statistics getStatistics() {
		return statistics;
	}
	
	public void setStatistics(CompositeHandle.Statistics statistics) {
		this.statistics = statistics;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public List<SubReportInfo> getSubReportInfos() {
		return subReportInfos;
	}
	
	public void addSubReportInfo(SubReportInfo subReportInfo) {
		this.subReportInfos.add(subReportInfo);
	}
	
	/**
	 * Publishes attributes for the first render of the polling page; pollData comes from create
	 * with the same include flags.
	 */
	public static void initialBind(
			HttpServletRequest request,
			SessionData data, 
			boolean includeSubReportInfo, 
			boolean includeStackTrace ) {
		
		request.setAttribute("reportName", data.getReport().getName());
		request.setAttribute("format", data.getReport().getFormat().getName());
		request.setAttribute("pollData", create(data, includeSubReportInfo, includeStackTrace));
		
		if(isOpenReportOnComplete(data.getReport())) { 
			request.setAttribute("openReportOnComplete", Boolean.TRUE);
		}
		
		// hasCompleted and hasFailed are set to TRUE once any subhandle succeeded or failed and
		// are never set to false, so an absent attribute means no such subhandle.
		if(data.getHandle() instanceof CompositeHandle) {
			if(includeSubReportInfo) {
				request.setAttribute("showSubReportStatus", "true");
			}
			request.setAttribute("compositeReport", Boolean.TRUE);
			CompositeHandle ch = (CompositeHandle) data.getHandle();
			List<String> names = new LinkedList<String>();
			for(Handle handle : ch.getHandles()) {
				names.add( ch.getDescription(handle) );
				if( handle.isSuccess() ) {
					request.setAttribute("hasCompleted", Boolean.TRUE);
				} else if(handle.isFailure()) {
					request.setAttribute("hasFailed", Boolean.TRUE);
				}
			}
			request.setAttribute("reportNames", names);
		}
	}

	/**
	 * Takes the first non-null value from the report setting, then RGConfig, then the TVCSystem
	 * property, and parses it with a false default; for example, a report setting of "false"
	 * overrides a system property of "true".
	 */
	private static boolean isOpenReportOnComplete(Report r) {
		String value = r.getSettings().getSetting("openReportOnComplete");
		if(value == null) {
			value = RGConfig.getInstance().getValue("openReportOnComplete");
			if(value == null) {
				value = TVCSystem.getInstance().getProperty("tvc.reportgenerator.openReportsOnComplete");
			}
		}
		
		return StringUtils.isTrue(value, false);
	}
	
	/**
	 * Reads the handle once; the duration string uses the current transaction locale and the
	 * handle's time value.
	 */
	public static PollingData create(
			SessionData data, 
			boolean includeSubReportInfo, 
			boolean includeStackTrace ) {
		Handle h = data.getHandle();
		PollingData pd = new PollingData();
		pd.setDuration( DateUtils.getDurationString(TxManager.getCurrentLocale(), h.getTime()) );
		if(h instanceof CompositeHandle) {
			CompositeHandle ch = (CompositeHandle)h;
			pd.setStatistics( new CompositeHandle.Statistics(ch) );
			// All processed gives COMPLETE even if some subreports failed; otherwise any running
			// or completed subreport gives RUNNING, else PENDING; for example, 0 running, 1
			// completed and 2 waiting gives RUNNING.
			if(pd.getStatistics().isAllProcessed() ) {
				pd.setStatus(Status.COMPLETE.ordinal());
			} else {
				if( pd.getStatistics().getRunning() > 0 || pd.getStatistics().getCompleted() > 0) {
					pd.setStatus(Status.RUNNING.ordinal());
				} else {
					pd.setStatus(Status.PENDING.ordinal());
				}
			}
			
			if(includeSubReportInfo) {
				for( Handle handle : ch.getHandles() ) {
					SubReportInfo sri = new SubReportInfo();
					sri.setStatus( Status.getStatusForHandle( handle ).ordinal() );

					if( sri.getStatus()==Status.PENDING.ordinal() ) {
						// Stores the handle's queue position plus one, unlike the single-handle
						// branch below, which stores the raw value.
						sri.setQueuePosition( handle.getQueuePosition()+1 );
					} else if( sri.getStatus()==Status.FAILURE.ordinal() ) {
						// The error message is always copied for a failure; the stack trace is
						// added only when includeStackTrace is set and the failure has a non-null
						// cause.
						TaskFailure tf = handle.getTaskFailure();
						sri.setError( tf.getMessage() );
						if( includeStackTrace ) {
							Throwable cause = tf.getCause();
							if(cause!=null) {
								sri.setStackTrace( StringUtils.getStackTrace(cause) );
							}
						}
					}
					pd.addSubReportInfo(sri);
				}
			}
			
		} else {					
			
			pd.setStatus( Status.getStatusForHandle( h ).ordinal() );
			if( pd.getStatus() == Status.PENDING.ordinal() ) {
				pd.setQueuePosition( h.getQueuePosition() );
			}
		}
		
		return pd;
	}
		
	/**
	 * Per-subreport entry: status ordinal, optional error and stack trace, and queue position,
	 * which stays -1 unless the subreport is pending.
	 */
	public static class SubReportInfo {
		private int status;
		private String error;
		private String stackTrace;
		private int queuePosition = -1;
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getError() {
			return error;
		}
		public void setError(String error) {
			this.error = error;
		}
		public String getStackTrace() {
			return stackTrace;
		}
		
		public void setStackTrace(String stackTrace) {
			this.stackTrace = stackTrace;
		}
		
		public int getQueuePosition() {
			return queuePosition;
		}
		
		public void setQueuePosition(int queuePosition) {
			this.queuePosition = queuePosition;
		}
	}
}
