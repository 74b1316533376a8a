/*
 * The admin job console's queue page (AdminJobConsoleAction): its jobs table, and the queue
 * actions its links call, stopAgents() and runCleanUp(), on the queue queueObjectId.
 */
function stopAgents() {
	if (confirm(MSG_CONFIRM_STOP_AGENTS)) {
		tvcConsole.service().stopAgents(queueObjectId, tvcConsole.reload);
	}
}

function runCleanUp() {
	if (confirm(MSG_CONFIRM_RUN_CLEANUP)) {
		tvcConsole.service().runCleanUp(queueObjectId, tvcConsole.reload);
	}
}

window.addEventListener("load", function() {
	tvcConsole.drawJobs(jobs);
});
