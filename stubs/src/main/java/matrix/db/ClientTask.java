// Stand-in for the ENOVIA Java API class matrix.db.ClientTask (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A message the database has for the client (from "notice", "warning" or "error" MQL). */
public class ClientTask {

	public static final int reasonNoTask = 0;
	public static final int reasonNoticeMsg = 1;
	public static final int reasonWarningMsg = 2;
	public static final int reasonErrorMsg = 3;

	private final int reason;
	private final String taskData;

	ClientTask(int reason, String taskData) {
		this.reason = reason;
		this.taskData = taskData;
	}

	public int getReason() {
		return reason;
	}

	public String getTaskData() {
		return taskData;
	}
}
