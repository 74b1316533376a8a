/*
 * Enqueues several reports and presents them as one handle whose result is a single zip of their
 * outputs. Reports are keyed by output file name in a case-insensitive sorted map, so names are
 * made unique up front and every iteration, including the zip entry order, runs alphabetically.
 * The status queries are all derived from the child handles: each all-or-any test loops over them.
 * waitForCompletion blocks on each child in name order and builds the zip once, caching it until
 * release.
 */
package com.lantato.tvc.reportgenerator.multi;

import com.lantato.tvc.commons.collections15.iterators.IteratorChain;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.io.TempFile;
import com.lantato.tvc.core.io.WrappedIOException;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Enqueuer;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.CompositeHandle;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AggregatedHandleImpl implements CompositeHandle {

    private static final Logger logger = Logger.getLogger(AggregatedHandleImpl.class);
	
	/**
	 * Keys ignore case, so "A.pdf" and "a.pdf" count as the same name and trigger renaming.
	 */
	private final Map<String, Handle> handles = new TreeMap<String, Handle>(String.CASE_INSENSITIVE_ORDER);
	
	private AggregatedResult result;
	
	public AggregatedHandleImpl(final List<Report> reports) {
	    if (logger.isDebugEnabled()) {
	        logger.debug(String.format("About to create %d reports...", reports.size()));
	    }
	    
		// A report whose enqueue throws TVCException is logged and left out, so the aggregate can
		// hold fewer handles than reports.
		for (Report r : reports) {
			try {
				String name = r.getFileName();
				// rename the report in case the report name already exists in the output
				if (handles.containsKey(name)) {
				    // Inserts a counter before the last extension. For example, a second
				    // "plan.pdf" becomes "plan(1).pdf" and a third becomes "plan(2).pdf", while a
				    // name without a dot such as "out" becomes "out(1)".
				    int dot = name.lastIndexOf('.');
				    String first = dot == -1 ? name : name.substring(0, dot);
				    String last = dot == -1 ? "" : name.substring(dot);
				    int i = 1;
				    for (;;) {
				        name = String.format("%s(%d)%s", first, i, last);
				        if (handles.containsKey(name) == false) {
				            break;
				        }
				        ++i;
				    }
				}
		        if (logger.isDebugEnabled()) {
		            logger.debug(String.format("Adding report %s", name));
		        }
				handles.put(name, Enqueuer.defaultEnqueuer.enqueue(r));
			
			} catch (TVCException x) {
				logger.error(x, x);
			}			
		}
	}
	
	/**
	 * @return The description of the handle. This is typically the
	 * file name the report will be stored as.
	 */
	@Override
	public String getDescription(Handle handle) {
		// Looks the handle up by identity with a linear scan, returning null for a handle that is
		// not a member.
		for (Map.Entry<String, Handle> entry : handles.entrySet()) {
			if (entry.getValue() == handle) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	@Override
	public Collection<Handle> getHandles() {
		return handles.values();
	}

	@Override
	public Iterator<ObjectRef> getSourceObjects() {
		// Chains the children's iterators in name order rather than copying them, so each child's
		// source objects are read lazily.
		IteratorChain<ObjectRef> iterators = new IteratorChain<ObjectRef>();
		for (Handle handle : getHandles()) {
			iterators.addIterator(handle.getSourceObjects());
		}
		return iterators;
	}
	
	@Override
	public TaskFailure getTaskFailure() {
		// Reports only the first failure found in alphabetical name order; failures of other
		// children are not returned.
		for (Handle h : getHandles()) {
			TaskFailure f = h.getTaskFailure();
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Override
	public int getQueuePosition() {
		// Takes the largest child position as the aggregate position; it is 0 when there are no
		// handles.
		int pos = 0;
		for (Handle h : getHandles()) {
			pos = Math.max(pos, h.getQueuePosition());
		}
		return pos;
	}

	/**
	 * Like isInactive and isSuccess, this is true for an empty set of handles, for example after
	 * release or when every enqueue failed.
	 */
	@Override
	public boolean isComplete() {
		for (Handle h : getHandles()) {
			if (h.isComplete() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isInactive() {
		for (Handle h : getHandles()) {
			if (h.isInactive() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isPending() {
		for (Handle h : getHandles()) {
			if (h.isPending()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRunning() {
		for (Handle h : getHandles()) {
			if (h.isRunning()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSuccess() {
		for (Handle h : getHandles()) {
			if (h.isSuccess() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isFailure() {
		for (Handle h : getHandles()) {
			if (h.isFailure()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCanceled() {
		for (Handle h : getHandles()) {
			if (h.isCanceled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void cancel() {
		for (Handle h : getHandles()) {
			h.cancel();
		}
	}

	@Override
	public String getHandleId() {
		// No single id exists for the aggregate, so it has none.
		return null;
	}

	@Override
	public synchronized Result waitForCompletion() {
		if (result == null) {
			TempFile file = null;
			try {
				ZipOutputStream out = null;
				
				Iterator<Map.Entry<String, Handle>> itr = handles.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, Handle> e = itr.next();
					
					Handle h = e.getValue();
					Result r = h.waitForCompletion();
					// Failed or canceled children are left out of the zip without raising an
					// error.
					if (h.isSuccess()) {
						InputStream in = null;
						ZipEntry entry = null;
						try {							
							in = r.getReportData();
							if (in != null) {
								// The temp file and zip stream are created only when the first
								// child actually returns data. If none does, file stays null and
								// the result is empty.
								if (out == null) {
									file = new TempFile("report", ".zip");
									out = new ZipOutputStream(new FileOutputStream(
											file.getFile()));
								}
								String name = e.getKey();
								entry = new ZipEntry(name);															
								out.putNextEntry(entry);
								IOUtils.copyStream(in, out);
							}
						} catch (TVCException  t) {
							throw new WrappedIOException(t);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException ioe) {
								}
							}
							// The entry is closed in the finally block so that the next
							// putNextEntry starts cleanly even after a copy failure.
							if (entry != null) {
								out.closeEntry();
							}
						}
					}
				}
				
				if (out != null) {
					out.flush();
					out.close();
				}
				
				result = new AggregatedResult(file);
				
			} catch (IOException ioe) {
				// Any IO error discards the partial zip and surfaces as an unchecked exception;
				// result stays null, so a later call repeats the whole build.
				if (file != null) {
					file.release();
				}
				throw new RuntimeException(ioe);
			}
		}
		return result;
	}

	/**
	 * Releases children and the cached zip. Afterwards the map is empty and the status methods
	 * answer as for no handles, but result remains referenced.
	 */
	@Override
	public void release() {
		for (Handle h : getHandles()) {
			h.release();
		}
		handles.clear();

		if (result != null) {
			result.release();
		}
	}

	@Override
	public long getTime() {
		// Reports the longest child time, or 0 when there are no handles.
		long ret = 0L;
		for (Handle h : getHandles()) {
			ret = Math.max(ret, h.getTime());
		}
		return ret;
	}
}
