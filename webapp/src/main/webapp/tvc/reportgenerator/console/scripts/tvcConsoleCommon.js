/*
 * Shared by the admin and the user job console: draws the jobs table from the page's "jobs" array
 * (written by AdminJobConsoleAction.jobsToJS) into #jobsTableContainer, the chosen job into
 * #jobinfo, and cancels, deletes or downloads a job. The labels are the page's LBL_, MSG_ globals.
 */
var tvcConsole = {
	/* Job state ordinals (JobInfo.JobState) that can still be cancelled: WAITING, INWORK */
	CANCELLABLE: [1, 2],

	/* The rgAdminConsole service: in the page (user console) or in the tab page around it */
	service: function() {
		return window.rgAdminConsole || (window.parent && window.parent.rgAdminConsole);
	},

	reload: function() {
		window.location.reload();
	},

	el: function(tag, text, parent) {
		var e = document.createElement(tag);
		if (text != null) {
			e.appendChild(document.createTextNode(text));
		}
		if (parent) {
			parent.appendChild(e);
		}
		return e;
	},

	drawJobs: function(jobs) {
		var container = document.getElementById("jobsTableContainer");
		document.getElementById("no-jobs").style.display = jobs.length ? "none" : "";
		container.innerHTML = "";
		if (!jobs.length) {
			return;
		}
		var table = tvcConsole.el("table", null, container);
		table.id = "jobs";
		var head = tvcConsole.el("tr", null, tvcConsole.el("thead", null, table));
		var labels = [LBL_COL_JOB_NAME, LBL_COL_CREATED_BY, LBL_COL_STATUS, LBL_COL_AGENT_ID,
			LBL_COL_DATE_CREATED, LBL_COL_DATE_STARTED, LBL_COL_DATE_COMPLETED];
		for (var i = 0; i < labels.length; i++) {
			tvcConsole.el("th", labels[i], head);
		}
		var body = tvcConsole.el("tbody", null, table);
		for (var k = 0; k < jobs.length; k++) {
			var j = jobs[k];
			var row = tvcConsole.el("tr", null, body);
			row.setAttribute("oid", j.id);
			var cells = [j.n, j.u.f || j.u.n, j.s.n, j.a, j.d1.d, j.d2.d, j.d3.d];
			for (var c = 0; c < cells.length; c++) {
				tvcConsole.el("td", cells[c], row);
			}
			row.onclick = (function(job) {
				return function() { tvcConsole.showJob(job); };
			})(j);
		}
	},

	showJob: function(j) {
		var info = document.getElementById("jobinfo");
		info.innerHTML = "";
		var add = function(label, value) {
			var item = tvcConsole.el("div", null, info);
			item.className = "item";
			tvcConsole.el("div", label, item).className = "label";
			var v = tvcConsole.el("div", null, item);
			v.className = "value";
			if (value != null) {
				if (typeof value === "string") {
					v.appendChild(document.createTextNode(value));
				} else {
					v.appendChild(value);
				}
			}
		};
		add(LBL_JOBNAME, j.n);
		add(LBL_STATUS, j.s.n);
		add(LBL_JOB_INFO, j.i);
		if (j.f != null) {
			add(LBL_FAILURE, j.f);
		}
		if (j.fmt != null && j.fn != null) {
			var a = tvcConsole.el("a", LBL_DOWNLOAD + ": " + j.fn);
			a.href = "../tvc-action/downloadFile?objectId=" + encodeURIComponent(j.id)
				+ "&format=" + encodeURIComponent(j.fmt) + "&file=" + encodeURIComponent(j.fn);
			a.target = "download";
			add(LBL_REPORT, a);
		}
		var actions = tvcConsole.el("span");
		if (tvcConsole.CANCELLABLE.indexOf(j.s.i) != -1) {
			tvcConsole.el("a", LBL_CANCEL, actions).href = "javascript:tvcConsole.cancelJob('" + j.id + "')";
			actions.appendChild(document.createTextNode(" "));
		}
		tvcConsole.el("a", LBL_DELETE, actions).href = "javascript:tvcConsole.deleteJob('" + j.id + "')";
		add(LBL_ACTIONS, actions);
	},

	cancelJob: function(id) {
		if (confirm(MSG_CONFIRM_CANCELLATION)) {
			tvcConsole.service().cancelJob(id, tvcConsole.reload);
		}
	},

	deleteJob: function(id) {
		if (confirm(MSG_CONFIRM_DELETION)) {
			tvcConsole.service().deleteJob(id, tvcConsole.reload);
		}
	}
};
