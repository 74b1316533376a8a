package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.QueueUtils;

/**
 * An <code>Enqueuer</code> is responsible for enqueuing {@link Report report} objects for processing.
 */
public abstract class Enqueuer {
	
	/**
	 * The default enqueuer. This delegates enqueuing to {@link QueueUtils#enqueue(Report)}.
	 */
	public static final Enqueuer defaultEnqueuer = new Enqueuer() {
		@Override
		public Handle enqueue(Report report)
			throws TVCException
		{
			// Enqueues on the shared queue in the calling thread and context; subclasses can
			// override this to enqueue elsewhere.
			return QueueUtils.enqueue(report);
		}
	};
	
	
	/**
	 * Enqueue the specified report for processing.
	 * 
	 * @param report The report.
	 * @return The handle.
	 * @throws TVCException
	 */
	public abstract Handle enqueue(Report report)
		throws TVCException;
	
}
