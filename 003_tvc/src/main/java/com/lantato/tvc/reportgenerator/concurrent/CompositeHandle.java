/*
 * Groups several task handles under one Handle and summarises their states. Statistics walks
 * getHandles once, in its constructor, and stores how many handles report each state, so a
 * Statistics object stays fixed while the handles keep changing. The queued count, percent
 * completed and whether everything is processed are all derived from those stored counts.
 */
package com.lantato.tvc.reportgenerator.concurrent;

import java.util.Collection;

public interface CompositeHandle extends Handle {

	Collection<Handle> getHandles();

	String getDescription(Handle handle);

	public static class Statistics {
		
		private final int count;
		private final int cancelled;
		private final int completed;
		private final int failed;
		private final int inactive;
		private final int pending;
		private final int running;
		private final int success;
		
		public Statistics(CompositeHandle ch) {

			int count = 0;
			int cancelled = 0;
			int completed = 0;
			int failed = 0;
			int inactive = 0;
			int pending = 0;
			int running = 0;
			int success = 0;

			// Each state flag is tested separately, so a handle that reports both complete and
			// success adds to both counters, and the counters need not sum to count.
			for (Handle h : ch.getHandles()) {

				count++;

				if (h.isCanceled())
					cancelled++;

				if (h.isComplete())
					completed++;

				if (h.isFailure())
					failed++;

				if (h.isInactive())
					inactive++;

				if (h.isPending())
					pending++;

				if (h.isRunning())
					running++;

				if (h.isSuccess())
					success++;

			}

			this.count = count;
			this.cancelled = cancelled;
			this.completed = completed;
			this.failed = failed;
			this.inactive = inactive;
			this.pending = pending;
			this.running = running;
			this.success = success;
			
		}
		
		public int getCount() {
			return this.count;
		}
		
		public int getQueued() {
			// Inactive and pending handles both count as queued.
			return getPending() + getInactive();
		}
		
		public int getPercentCompleted() {
			// Multiplies before dividing and truncates: 3 completed of 8 gives 300 / 8 = 37.5,
			// returned as 37. With no handles the division is 0.0 / 0.0, which is NaN, and the int
			// cast turns that into 0.
			return (int)((((double)(100 * this.completed))/(double)this.count));
		}

		public int getCancelled() {
			return this.cancelled;
		}

		public int getCompleted() {
			return this.completed;
		}

		public int getFailed() {
			return this.failed;
		}

		public int getInactive() {
			return this.inactive;
		}

		public int getPending() {
			return this.pending;
		}

		public int getRunning() {
			return this.running;
		}

		public int getSuccess() {
			return this.success;
		}
		
		public boolean isAllProcessed() {
			// True once no handle is inactive, pending or running, which includes the case of an
			// empty handle collection.
			return this.inactive == 0 && this.pending == 0 && this.running == 0;
		}

	}

}
