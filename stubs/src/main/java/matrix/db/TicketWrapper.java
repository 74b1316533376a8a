// Stand-in for the ENOVIA Java API class matrix.db.TicketWrapper (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** Where a file collaboration server job is sent (the URL) and its ticket. */
public class TicketWrapper {

	private final String actionURL;
	private final String exportString;

	public TicketWrapper(String actionURL, String exportString) {
		this.actionURL = actionURL;
		this.exportString = exportString;
	}

	public String getActionURL() {
		return actionURL;
	}

	public String getExportString() {
		return exportString;
	}
}
