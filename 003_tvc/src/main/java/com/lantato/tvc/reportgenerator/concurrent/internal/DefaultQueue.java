/*
 * Runs report jobs as a process-wide singleton on a ThreadQueue sized from RGConfig, tracks
 * unfinished jobs per user, and writes serializable reports to disk so they can be recovered at
 * the next startup. enqueue wraps a Report in a HandleImpl, which is at once the Task the thread
 * queue runs, the Handle returned to the caller and the Result of waiting. It then registers the
 * handle and queues it, starting the thread queue on first use. When the task runs, it produces
 * the report and in a finally block drops its file and user entry. When recovery is enabled,
 * Serializer.activateJobs runs once at singleton creation; it re-enqueues each stored report and
 * deletes its file.
 */
package com.lantato.tvc.reportgenerator.concurrent.internal;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.concurrent.Task;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.core.util.concurrent.TaskFailureHandler;
import com.lantato.tvc.core.util.concurrent.ThreadQueue;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.io.IOUtils;
import com.lantato.tvc.reportgenerator.log.LogFactory;
import com.lantato.tvc.reportgenerator.producer.ReportProducer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultQueue {

    private static final Logger logger = Logger.getLogger(DefaultQueue.class);
    /**
     * Passed to the ThreadQueue as its failure handler; it only logs a warning and does not use
     * the task argument.
     */
    private static final TaskFailureHandler FAILURE_HANDLER = new TaskFailureHandler() {
        public void failed(Task task) {
            logger.warn("Failed to create report");
        }
    };

    /**
     * Creates the singleton under the class lock, sized by getMaxConcurrentJobs; the outer null
     * check skips locking once the instance exists.
     */
    public static DefaultQueue getInstance() {
        if (instance == null) {
            synchronized (DefaultQueue.class) {
                if (instance == null) {
                    instance = new DefaultQueue(RGConfig.getInstance().getMaxConcurrentJobs());
                    // Recovery runs once the instance is assigned, since activate enqueues on it
                    if (RGConfig.getInstance().isProcessRecoveryEnabled()) {
                        // activate calls getInstance again, which finds instance non-null and
                        // returns it without locking. So recovered jobs go into this same queue
                        // rather than starting a second construction.
                        instance.serializer.activateJobs();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only forces creation and recovery. The thread queue itself starts when the first job is
     * enqueued, which recovery may already do.
     */
    public static void start() {
        getInstance();
    }

    /**
     * instance is not cleared, so later getInstance calls return this same object.
     * ensureThreadQueueStarted calls start again only if the thread queue reports it is not
     * started.
     */
    public static void stop() {
        synchronized (DefaultQueue.class) {
            if (instance != null) {
                instance.threadQueue.stop();
            }
        }
    }

    private final Serializer serializer = new Serializer();
	private final ThreadQueue threadQueue;
	private final long created;
	/**
	 * Counts enqueue calls, recovered jobs included, not completed jobs.
	 */
	private volatile int processedCount;
	/**
	 * Incremented in HandleImpl.execute when the task is marked failed; setFailedCount lets
	 * callers overwrite it.
	 */
	private volatile int failedCount;
	/**
	 * Maps a user name to the handles registered by addJob that have not finished yet. Guarded by
	 * its own monitor, because enqueue threads add to it and worker threads remove from it.
	 */
	private final Map<String, List<Handle>> userJobs =
	    new HashMap<String, List<Handle>>();

	//        ------------- INSTANCE -------------

	private static DefaultQueue instance;

	//        ------------- CTOR AND INITIALISATION -------------

	private DefaultQueue(final int concurrent) {
	    if (logger.isInfoEnabled()) {
	        logger.info("Starting the default queue" + " [threads=" + concurrent + "]");
	    }
	    this.created = System.currentTimeMillis();
	    // The queue is built here but not started. FAILURE_HANDLER is handed to it as its
	    // TaskFailureHandler.
	    this.threadQueue = new ThreadQueue(0, concurrent, true, 5*60*1000, FAILURE_HANDLER);
	}

	/**
	 * Double-checked on the threadQueue monitor, so that two first enqueues running at once do not
	 * both call start.
	 */
	protected ThreadQueue ensureThreadQueueStarted() {
	    if (!threadQueue.isStarted()) {
	        synchronized (threadQueue) {
	            if (!threadQueue.isStarted()) {
	                if (logger.isInfoEnabled()) {
	                    logger.info("Starting up report generator queue");
	                }
	                threadQueue.start();
	            }
	        }
	    }
	    return threadQueue;
	}

	public int getProcessedCount() {
        return processedCount;
    }
	public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(final int failedCount) {
        this.failedCount = failedCount;
    }

    public int getMaxConcurrentProcCount() {
        return threadQueue.getMaxThreads();
    }

    /**
     * Milliseconds since construction; e.g. created at 1000 and now 61000 gives 60000.
     */
    public long getUpTime() {
        return System.currentTimeMillis() - created;
    }

	//        ------------- ENQUEUE -------------

	public Handle enqueue(final Report r) {
	    return enqueue(r, false);
	}

	/**
	 * deactivated is true only for jobs re-enqueued by recovery, and activate runs only when
	 * recovery is enabled. So a recovered report is serialized again under its new handle id,
	 * while its old file was already deleted by activateJobs.
	 */
	Handle enqueue(final Report r, final boolean deactivated) {
        if (logger.isInfoEnabled()) {
            logger.info("Enqueueing job"
                    + " [time=" + DateUtils.formatISO8601DateTime(System.currentTimeMillis())
                    + ", user=" + r.getContextProvider().getUserName() + "]");
        }
        processedCount++;

        final HandleImpl h = new HandleImpl(this, r);
        // Normal jobs (deactivated false) are always registered. A deactivated job is registered
        // only while recovery is enabled; otherwise it still runs but gets no file and no user
        // entry.
        if (!deactivated || RGConfig.getInstance().isProcessRecoveryEnabled()) {
            addJob(h);
        }

        LogFactory.getLoggerFactory().getLogger().logCreate(r);

        // Queuing comes last so the job cannot run before addJob. Otherwise removeJob in execute
        // could miss the entry and leave a stale file and list element behind.
        ensureThreadQueueStarted().enqueue(h);
        return h;
	}

	//        ------------- PROCESS MANAGEMENT AND MAPPING -------------

	private void addJob(final HandleImpl handle) {
        // serialize writes a file only for reports that are serializable; the user registration
        // below happens either way.
        serializer.serialize(handle.getHandleId(), handle.getReport());

        final String userName = handle.getUser();
        synchronized (userJobs) {
            List<Handle> list = userJobs.get(userName);
            if (list == null) {
                list = new ArrayList<Handle>();
                userJobs.put(userName, list);
            }
            list.add(handle);
        }
    }
    /**
     * Called from execute's finally block. serializer.remove does nothing when no file was
     * recorded for this id. list.remove matches through HandleImpl.equals, that is by handle id.
     */
    private void removeJob(final HandleImpl handle) {
        serializer.remove(handle);

        final String userName = handle.getUser();
        synchronized (userJobs) {
            final List<Handle> list = userJobs.get(userName);
            if (list != null) {
                list.remove(handle);
                if (list.isEmpty()) {
                    // Empty lists are dropped, so the map holds only users with unfinished jobs.
                    userJobs.remove(userName);
                }
            }
        }
    }

    //        ------------- HANDLE -------------

	private static class HandleImpl extends Task implements Handle, Result {

	    /**
	     * All report work and data access is delegated to this ReportProducer, built from the
	     * report at construction.
	     */
	    private final ReportProducer producer;
	    private final DefaultQueue queue;
	    private final String user;

	    private HandleImpl(final DefaultQueue queue, final Report r) {
	        super();
	        this.producer = new ReportProducer(r);
	        this.queue = queue;
	        // Captured once, so addJob and removeJob use the same userJobs key.
	        this.user = r.getContextProvider().getUserName();
	    }

	    @Override
	    public Iterator<ObjectRef> getSourceObjects() {
	        return producer.getReport().getSourceObjects();
	    }

	    /**
	     * Two handles are equal when their handle ids compare equal through CompareUtils. This is
	     * consistent with hashCode, which hashes the same id.
	     */
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj) {
                return true;
            }
	        if (obj == null) {
                return false;
            }
	        if (getClass() != obj.getClass()) {
                return false;
            }
	        final HandleImpl other = (HandleImpl) obj;
	        final String id = getHandleId();
	        final String otherId = other.getHandleId();
	        return CompareUtils.compare(id, otherId) == 0;
	    }

	    @Override
	    public int hashCode() {
            return getHandleId().hashCode();
        }

	    @Override
	    public long getTime() {
	        return producer.getTime();
	    }

	    /**
	     * Throwing TaskFailure when the producer reports an error passes that error on as the
	     * failure cause.
	     */
	    public void execute() throws TaskFailure {
	        Thread.yield();
	        try {
	            producer.produce();

	            if (producer.hasError()) {
	                throw new TaskFailure("Unable to create report", producer.getError());
	            }
            } finally {
                // The finally block runs on success, on a producer error and on any unexpected
                // exception, so the serialized file and the user entry are removed in every case.
                queue.removeJob(this);
                if (isFailure()) {
                    queue.failedCount++;
                }
            }
	    }

	    @Override
	    public String getHandleId() {
	        // The handle id is the Task id, so it is also the key in serializationData and the
	        // basis of equals and hashCode.
	        return getId();
	    }

	    public Report getReport() {
	        return producer.getReport();
	    }

	    public String getUser() {
	        return user;
	    }

        @Override
        public synchronized Result waitForCompletion() {
            // Returns null when waitForUninterruptedly returns false; otherwise returns this
            // handle as its own Result.
            if (!super.waitForUninterruptedly()) {
                return null;
            }
            return this;
        }

        @Override
        public InputStream getReportData() throws IOException {
            return producer.getReportData();
        }

        @Override
        public void release() {
            producer.release();
        }

        @Override
        public long getContentLength() {
            return producer.getReportSize();
        }

	}

	//        ------------- SERIALIZATION -------------

	private static final class Serializer {

	    private static final Logger logger = Logger.getLogger(DefaultQueue.Serializer.class);
	    private static final String FILE_PREFIX = "report";
        private static final String FILE_SUFFIX = ".ser";

        /**
         * Maps a handle id to its temp file. It uses its own monitor rather than the Serializer's,
         * because activateJobs holds the Serializer lock while its nested enqueues call serialize.
         */
        private final Map<String, File> serializationData = new HashMap<String, File>();

        /**
         * Recovered reports go back through enqueue, addJob and serialize, which write new
         * report*.ser files into this same directory. The listFiles array is taken before the
         * loop, so those new files are not read again in this pass.
         */
        public synchronized void activateJobs() {
            int fileCount = 0, recoverCount = 0;

            if (logger.isDebugEnabled()) {
                logger.debug("About to find any jobs for recovery...");
            }

            try {
                final File dir = IOUtils.getSerializationDirectory();
                // A missing directory simply means there is nothing to recover.
                if (!dir.exists()) {
                    logger.debug("No jobs to be recovered were found.");
                } else if (!dir.isDirectory()) {
                    logger.warn("Directory is not a directory [dir=" + dir.getCanonicalPath() + "]");
                } else if (!dir.canRead()) {
                    logger.warn("Directory is not readable [dir=" + dir.getCanonicalPath() + "]");
                } else {
                    FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Matches the names that File.createTempFile produces in serialize,
                            // e.g. report123.ser.
                            return name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX);
                        }
                    };

                    File[] files = dir.listFiles(filter);
                    // listFiles returns null on an I/O error, which is treated as zero files.
                    fileCount = files != null ? files.length : 0;
                    for (int i = 0; i < fileCount; i++) {
                        FileInputStream fin = new FileInputStream(files[i]);
                        ObjectInputStream oin = null;
                        try {
                            oin = new ObjectInputStream(fin);
                            Object object = oin.readObject();
                            // Objects that are not a Report are not counted as recovered, but
                            // their files are still deleted below.
                            if (object instanceof Report) {
                                Report r = (Report) object;
                                activate(r);
                                recoverCount++;
                            }
                        } catch (Exception e) {
                            logger.debug("Error during activation"
                                    + " [reason=" + e.getMessage() + ", file=" + files[i].getName() + "]");
                        } finally {
                            // the serialized data is removed whether or not the activation succeeded
                            if (logger.isDebugEnabled()) {
                                logger.debug("Removing serialized data"
                                        + " [file=" + files[i].getAbsolutePath() + "]");
                            }
                            try {
                                // Closing the ObjectInputStream also closes fin. fin is closed on
                                // its own only when the ObjectInputStream constructor failed.
                                if (oin != null) {
                                    oin.close();
                                } else if (fin != null) {
                                    fin.close();
                                }
                                files[i].delete();
                            } catch (Exception e) {
                                logger.error(e, e);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                logger.error(e, e);
            }

            if (logger.isDebugEnabled()) {
                if (recoverCount > 0) {
                    logger.debug("Restored " + recoverCount + " job" + (recoverCount > 1 ? "es" : "")
                            + "[fileCount=" + fileCount + "]");
                } else if (fileCount > 0) {
                    logger.debug("Could not recover any jobs [fileCount=" + fileCount + "]");
                } else {
                    logger.debug("Ok. There were no job(s) to be recovered.");
                }
            }
        }

        /**
         * Goes through the singleton with deactivated set to true, so the job is registered again
         * only under the recovery setting.
         */
        private void activate(final Report r) {
            DefaultQueue.getInstance().enqueue(r, true);
        }

        /**
         * The map lookup is done under the lock and the file delete outside it. A file that cannot
         * be deleted is scheduled for deletion on JVM exit.
         */
        void remove(final HandleImpl r) {
            File file;
            synchronized (serializationData) {
                file = serializationData.remove(r.getHandleId());
            }
            if (file != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Removing serialization information for report [id=%s]",
                            r.getHandleId()));
                }
                if (!file.delete()) {
                    logger.warn("File could not be deleted... Marking it for deletion upon JVM exit");
                    file.deleteOnExit();
                }
            }
        }

        /**
         * Only reports that say they are serializable are written. Their temp files are named
         * report*.ser, and the id-to-file map is what remove later uses to delete them.
         */
        void serialize(final String id, final Report report) {
            if (report.isSerializable()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Serializing report [id=%s]", id));
                }
                File dir = IOUtils.getSerializationDirectory();
                // mkdir creates only the last path element, so the parent directory must already
                // exist.
                if (!dir.isDirectory() && !dir.mkdir()) {
                    logger.error("Can not serialize process into " + dir.getAbsolutePath());
                } else {
                    try {
                        // createTempFile picks a unique report*.ser name in the directory, so
                        // concurrent jobs never share a file.
                        File file = File.createTempFile(FILE_PREFIX, FILE_SUFFIX, dir);
                        FileOutputStream fos = new FileOutputStream(file);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(report);
                        // The object stream is flushed before fos is closed, so its buffered bytes
                        // reach the file.
                        oos.flush();
                        fos.close();
                        synchronized (serializationData) {
                            // Recorded only after the write succeeds; remove later uses this entry
                            // to delete the file when the job finishes.
                            serializationData.put(id, file);
                        }
                    } catch (IOException e) {
                        logger.error("Error during serialization", e);
                    }
                }
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("The report isn't serializable [id=" + id + "]");
                }
            }
        }

	}

}
