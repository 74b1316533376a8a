/*
 * The report generator's page functions: the report menu's createReport, the launcher's window,
 * and the status page's polling of the rgPoller service until the report is done.
 */
var tvcReportGenerator = {
	/* Status ordinals (com.lantato.tvc.reportgenerator.util.Status) from COMPLETE on: done */
	COMPLETE: 3,

	/* The launcher: opens the report's frameset in a window of its own */
	openWindow: function(url, width, height, windowId) {
		return window.open(url, windowId, "width=" + width + ",height=" + height + ",resizable=yes,scrollbars=yes");
	},

	/*
	 * The status page: asks rgPoller.pollStatus(ticket) every interval ms, shows the status and
	 * goes to onCompletionURL once the report is complete, cancelled or failed.
	 */
	poll: function(ticket, onCompletionURL, interval) {
		rgPoller.pollStatus(ticket, function(data, success) {
			if (success && data) {
				tvcReportGenerator.show("rgStatus", data.status);
				tvcReportGenerator.show("rgQueuePosition", data.queuePosition);
				tvcReportGenerator.show("rgDuration", data.duration);
				if (data.status >= tvcReportGenerator.COMPLETE) {
					window.location.href = onCompletionURL;
					return;
				}
			}
			window.setTimeout(function() {
				tvcReportGenerator.poll(ticket, onCompletionURL, interval);
			}, interval);
		});
	},

	show: function(id, value) {
		var e = document.getElementById(id);
		if (e) {
			e.setAttribute("data-value", value);
			var label = e.getAttribute("data-label-" + value);
			e.innerHTML = "";
			e.appendChild(document.createTextNode(label != null ? label : (value == null ? "" : value)));
		}
	}
};

/* A report menu item: starts the report on the object (the menu page is under tvc-action/) */
function createReport(reportDefinition, objectId, parentOid) {
	var url = "../tvc-action/beginCreateReport?openPopup=true&reportDefinition=" + encodeURIComponent(reportDefinition);
	if (objectId) {
		url += "&objectId=" + encodeURIComponent(objectId);
	}
	if (parentOid) {
		url += "&parentOID=" + encodeURIComponent(parentOid);
	}
	window.location.href = url;
}
