/* The user job console (UserJobConsoleAction): the user's jobs of every queue in one table */
window.addEventListener("load", function() {
	tvcConsole.drawJobs(jobs);
});
