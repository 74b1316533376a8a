/*
 * Carries a Report through a queue as a Java-serialized, Base64-encoded string stored in the job
 * object's description. create() builds the job object, stores the payload, connects it to a queue
 * and promotes it. The constructor decodes the payload back into a Report. createTask checks
 * validity and the CancelRequested attribute before handing out a WorkerTask. That task runs a
 * ReportProducer and ends in completed() or failed(), which write JobStatus, clear the description
 * and promote the object. When the queue does not keep jobs, the object is deleted instead. Only
 * the static createCount is shared across instances.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.concurrent.Task;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.log4j.NDC;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.Job;
import com.lantato.tvc.reportgenerator.producer.ProducerChain;
import com.lantato.tvc.reportgenerator.producer.ReportProducer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import matrix.db.BusinessObject;

public class ReportJob implements Job {

  private static final Logger logger = Logger.getLogger(ReportJob.class);

  /**
   * Incremented only under the class lock inside create(), so two jobs created in the same
   * millisecond still get distinct names.
   */
  private static volatile int createCount = 0;

  private final String id;

  private final Report report;

  private final ReportQueue reportQueue;

  /**
   * A payload that cannot be decoded leaves report null instead of throwing, which makes isValid
   * false.
   */
  public ReportJob(final String id, final String data, final ReportQueue reportQueue) {
    this.id = id;
    this.report = deserialize(data, Report.class);
    this.reportQueue = reportQueue;
  }

  public String getId() {
    return id;
  }

  public Report getReport() {
    return report;
  }

  public ReportQueue getQueue() {
    return reportQueue;
  }

  public boolean isValid() {
    return report != null;
  }

  /**
   * Returns a WorkerTask only for a valid, uncancelled job. Corrupt data marks the job failed, a
   * requested cancel cancels it, and both of those cases return null.
   */
  public Task createTask() throws TVCException {
    if (logger.isInfoEnabled()) {
      logger.info("About to start job [id=" + getId() + "]");
    }
    if (!isValid()) {
      failed("Corrupt Data");
    }
    else if (!isCancelRequested()) {
      return new WorkerTask(this);
    }
    else {
      cancelled();
    }
    return null;
  }

  private boolean isCancelRequested() throws TVCException {
    // Reads the CancelRequested attribute; a value that is missing or not a boolean counts as
    // false.
    return StringUtils.isTrue(BusinessObjectUtils.select(getId(), SelectUtils.toAttributeSelect(SchemaConstants.attribute_CancelRequested.get())), false);
  }

  /**
   * Runs in its own transaction on a copy of the system context. The cancel flag is checked again
   * because it may have been set while the report was being produced. Any exception thrown inside
   * the transaction ends in failed() with its message.
   */
  private void completed(final ProducerChain chain) {
    try {
      TxManager.doAlloc(ContextUtils.copyContext(ContextUtils.getSystemContext()), new TxExecAction() {
        public void exec() throws Exception {
          TxManager.getLocalTxContext().start(true);
          if (isCancelRequested()) {
            cancelled();
            return;
          }
          Report r = chain.getReport();
          // The job is kept if either condition holds: a report generated on demand is kept even
          // when the queue's keepJobs is false.
          boolean keepJob = r.getSettings().isGeneratedOnDemand() || reportQueue.getKeepJobs();
          if (keepJob) {
            if (r.getSettings().isCheckInToJobDisabled()) {
              logger.info("The generated report will not be checked in to the Job according to configuration");
            }
            else if (!doCheckin(r)) {
              return;
            }
            // For example, a chain time of 1250 gives the status "Completed:1250 ms.".
            BusinessObjectUtils.setAttribute(getId(), SchemaConstants.attribute_JobStatus.get(), String.format("Completed:%d ms.", chain.getTime()));
            BusinessObjectUtils.setDescription(getId(), "");
            BusinessObjectUtils.promote(getId());
          }
          else {
            if (logger.isInfoEnabled()) {
              logger.debug("Deleting job object [id=" + getId() + "]");
            }
            BusinessObjectUtils.delete(getId());
          }
        }

        // Takes a savepoint so that a failed checkin can be rolled back before the job is marked
        // failed. The report stream is closed whether or not the checkin succeeds.
        private boolean doCheckin(final Report r) throws Exception {
          TxContext c = TxManager.getLocalTxContext();
          if (logger.isDebugEnabled()) {
            logger.debug(String.format("Checking-in the generated report to Job [id: %s, sessionId: %s, file: %s, workspace: %s]",
                getId(), c.getContext().getSession().getSessionId(), r.getFileName(), c.getContext().getWorkspacePath()));
          }
          TxSavepoint sp = c.savepoint();
          try {
            InputStream in = chain.getReportData();
            try {
              BusinessObjectUtils.checkinFile(getId(), in, r.getFileName(), null, null, false, false);
            }
            finally {
              in.close();
            }
            if (logger.isDebugEnabled()) {
              logger.debug("File has been checked in to the job object now");
            }
            return true;
          }
          catch (TVCException e) {
            sp.abort();
            failed("Unable to checkin the generated report", e);
            return false;
          }
        }
      });
    }
    catch (Exception e) {
      failed(e.getMessage(), e);
    }
  }

  /**
   * With keepJobs on, the object stays as a record with status Cancelled and is promoted;
   * otherwise it is deleted.
   */
  private void cancelled() throws TVCException {
    if (logger.isInfoEnabled()) {
      logger.info("Job has been flaged to be cancelled");
    }
    if (reportQueue.getKeepJobs()) {
      BusinessObjectUtils.setDescription(id, "");
      BusinessObjectUtils.setAttribute(id, SchemaConstants.attribute_JobStatus.get(), "Cancelled");
      BusinessObjectUtils.promote(id);
    }
    else {
      BusinessObjectUtils.delete(id);
    }
  }

  private void failed(final String reason) {
    failed(reason, null);
  }

  private void failed(final Throwable cause) {
    failed(cause != null ? cause.getMessage() : null, cause);
  }

  /**
   * Builds the status as "Failed:" plus the reason, or "Unknown Reason" when there is none, then a
   * blank line and the stack trace when a cause is given. For example, failed("Corrupt Data")
   * stores "Failed:Corrupt Data". The update runs privileged, and a TVCException from it is only
   * logged as fatal, never rethrown.
   */
  private void failed(final String reason, final Throwable cause) {
    try {
      final StringBuilder status = new StringBuilder();
      status.append("Failed:");
      if (reason != null) {
        status.append(reason);
      }
      else {
        status.append("Unknown Reason");
      }
      if (cause != null) {
        status.append("\r\n\r\n");
        status.append(StringUtils.getStackTrace(cause));
      }
      logger.error(String.format("Report creation failed:%n%n%s", status));
      TxManager.doPrivileged(new TxExecAction() {
        public void exec() throws Exception {
          BusinessObjectUtils.setAttribute(getId(), SchemaConstants.attribute_JobStatus.get(), status.toString());
          BusinessObjectUtils.setDescription(getId(), "");
          BusinessObjectUtils.promote(getId());
        }
      });
    }
    catch (TVCException e) {
      logger.fatal("Failed to update status on job object: " + getId(), e);
    }
  }

  /**
   * A null object or queueId throws NullPointerException. The object is named from the current
   * millis and the counter, for example "1234-7". Its steps run in order: create it, store the
   * payload, optionally set JobInfo, connect it from the queue, and promote it. The new object id
   * is returned, and any failure along the way is logged and rethrown as a RuntimeException.
   */
  public static String create(final Serializable object, final String queueId, final String description) throws TVCException {
    if (object == null || queueId == null) {
      throw new NullPointerException("Invalid args !");
    }
    String data = serialize(object);
    if (data == null) {
      throw new RuntimeException("Unable to serialize report");
    }
    try {
      String name;
      synchronized (ReportJob.class) {
        name = System.currentTimeMillis() + "-" + (++createCount);
      }
      BusinessObject bo = BusinessObjectUtils.newBusinessObject( //
          SchemaConstants.type_Job.get(), //
          name, //
          "", //
          com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get()//
      );
      BusinessObjectUtils.create(bo, SchemaConstants.policy_Job.get(), null, null);
      BusinessObjectUtils.setDescription(bo, data);
      if (description != null) {
        BusinessObjectUtils.setAttribute(bo, SchemaConstants.attribute_JobInfo.get(), description);
      }
      BusinessObjectUtils.connect( //
          BusinessObjectUtils.newBusinessObject(queueId), //
          bo, //
          SchemaConstants.relationship_Job.get()//
      );
      // Promotion comes after the payload and the queue link are in place.
      BusinessObjectUtils.promote(bo);
      return BusinessObjectUtils.getObjectId(bo);
    }
    catch (Exception e) {
      logger.fatal("Unable to create job", e);
      throw new RuntimeException("Unable to serialize report");
    }
  }

  /**
   * Java serialization followed by Base64. Base64 output is plain ASCII, so latin1 stores it
   * without loss. Any error is logged and yields null.
   */
  private static String serialize(Object object) {
    String data = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bytes);
      oos.writeObject(object);
      oos.flush();
      oos.close();
      byte[] block = Base64.encodeBase64(bytes.toByteArray());
      data = new String(block, "latin1");
    }
    catch (Exception e) {
      logger.error(e, e);
      return null;
    }
    return data;
  }

  /**
   * Reverses serialize. Blank data, an object that is not a clazz, or any error yields null.
   */
  private static <T> T deserialize(String data, Class<T> clazz) {
    try {
      if (StringUtils.isOnlyWhitespaceOrEmpty(data)) {
        return null;
      }
      ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.decodeBase64(data.getBytes("latin1")));
      ObjectInputStream in = new ObjectInputStream(bytes);
      Object object = in.readObject();
      in.close();
      if (!clazz.isAssignableFrom(object.getClass())) {
        return null;
      }
      return clazz.cast(object);
    }
    catch (Exception e) {
      logger.error(e, e);
      return null;
    }
  }

  private static final class WorkerTask extends Task {

    private final ReportJob job;

    private WorkerTask(ReportJob job) {
      this.job = job;
    }

    /**
     * With debug on, pushes an NDC tag built from the user name padded or cut to 20 characters, a
     * dash and the job id right-padded to 23, inside brackets. A 5-character user name gets 15 pad
     * characters. The finally block pops the tag even when the task throws.
     */
    public void execute() throws TaskFailure {
      if (logger.isDebugEnabled()) {
        try {
          StringBuilder ndc = new StringBuilder(" [");
          Report r = job.getReport();
          String uid = r.getContextProvider().getUserName();
          if (uid.length() < 20) {
            ndc.append(StringUtils.leftpad(uid, 20, ' '));
          }
          else {
            ndc.append(uid.substring(0, 20));
          }
          ndc.append("-");
          ndc.append(StringUtils.rightpad(job.getId(), 23, ' '));
          ndc.append("]");
          NDC.push(ndc.toString());
          ndc = null;
          executeImpl();
        }
        finally {
          NDC.pop();
        }
      }
      else {
        executeImpl();
      }
    }

    /**
     * On a producer error, marks the job failed and then throws TaskFailure so the pool's failure
     * handler logs it. The producer is released in every case.
     */
    private void executeImpl() throws TaskFailure {
      Report r = job.getReport();
      ReportProducer p = new ReportProducer(r);
      try {
        p.produce();
        if (p.hasError()) {
          job.failed(p.getError());
          throw new TaskFailure("Unable to create report", p.getError());
        }
        else {
          job.completed(p.getChain());
        }
      }
      finally {
        p.release();
      }
    }

  }
}
