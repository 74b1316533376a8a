/*
 * Builds a list page of the report definitions available for one business object. The title and
 * empty message come from the request or from message-key defaults. The object id comes from the
 * request or from a TableBean in the session. When an id is found, the title becomes a message
 * resolved against that object. The definitions are then sorted for the locale and turned into
 * list items by ReportDefItemFactory, each with a createReport JavaScript action. The page is
 * saved to the request and forwarded to "view".
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.structurebrowser.card.TextStyle;
import com.lantato.tvc.structurebrowser.card.list.Item;
import com.lantato.tvc.structurebrowser.card.list.ItemAction;
import com.lantato.tvc.structurebrowser.card.list.ItemFactory;
import com.lantato.tvc.structurebrowser.card.list.ItemRow;
import com.lantato.tvc.structurebrowser.card.list.ListPage;
import com.lantato.tvc.structurebrowser.card.list.ObjectItem;
import com.lantato.tvc.structurebrowser.card.list.config.ListConfig;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action method that responds by displaying a list of available reports. It accepts
 * the following request parameters:
 * 
 * <ul>
 * <li>emptyMessage - Message to show if there are no reports (<em>optional</em>)</li>
 * <li>object - The session-attribute that contains the object that is to be used to access the definitions.
 * It should always be a <em>com.lantato.tvc.core.table.TableBean</em> (<em>optional</em>)</li>
 * <li>objectId - Buisness object ID for which to return the available definitions (<em>only optional if
 * object has been specified</em>)</li>
 * <li>title - The menu title (optional)</li>
 * </ul>
 * 
 * One of objectId and object must be supplied.
 */
public class GetReportsAction extends NewTxAction {

	@Override
	public ActionForward execute(final TxContext txc, final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse resp) throws Exception {

		final ListPage page = new ListPage();
		page.setShowClearButton(false);

		String title = request.getParameter("title");
		if(StringUtils.isOnlyWhitespaceOrEmpty(title)) {
			title = MessageUtils.getMessage(request, "tvc.reportgenerator.label.reports");
		}
	    page.setTitle(title);

	    String empty = request.getParameter("emptyMessage");
	    if(StringUtils.isOnlyWhitespaceOrEmpty(empty)) {
	    	empty = MessageUtils.getMessage(request, "tvc.reportgenerator.label.noReportsAvailable");
	    }
	    page.setEmptyMessage(empty);

		String objectId = RequestUtils.getObjectId(request);
        String parentOid = RequestUtils.getParameter(request, "parentOID");
		// Falls back to the environment of a TableBean stored under the session attribute named by
		// "object".
		if(StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			final String objectName = RequestUtils.getParameter(request, "object");
			if(objectName!=null) {
				final Object o = request.getSession().getAttribute(objectName);
				// Any other attribute type is ignored, which leaves the id blank and the page
				// without items.
				if(o instanceof TableBean) {
					final TableBean tb = (TableBean)o;
					objectId = tb.getEnv().getObjectId();
				}
			}

		}

		// A known object overrides any request-supplied title with the macro-resolved "reports2"
		// message.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			final BusinessObjectMacroResolver resolver = new BusinessObjectMacroResolver(objectId, request.getLocale());
			title = MacroParser.parse(resolver, MessageUtils.getMessage(request, "tvc.reportgenerator.label.reports2"));
			page.setTitle(title);

            final ReportDef[] defs = Util.sort(request.getLocale(), ReportDefFinder.getAvailable(objectId));
        	// The arguments after the item list are null or false because this factory reads only
        	// its constructor fields.
        	new ReportDefItemFactory(objectId, parentOid, defs).createObjectItems(page.getItems(), null, null, false, null, request.getLocale());
        }

        // Each item action calls a JavaScript createReport function, and this script is added even
        // when the list is empty.
        page.getResources().add(new JavaScriptRef("../tvc/reportgenerator/js/tvcReportGenerator.js"));
	    page.save(request);
		return mapping.findForward("view");
	}

	/**
	 * Holds the object id, the optional parent id and the sorted definitions for building the list
	 * items.
	 */
	protected static class ReportDefItemFactory extends ItemFactory {
		private final String objectId;
		private final String parentOid;
		private final ReportDef[] reportDefs;

		protected ReportDefItemFactory(final String objectId, final String parentOid, final ReportDef[] reportDefs) {
			this.objectId = objectId;
			this.parentOid = parentOid;
			this.reportDefs = reportDefs;
		}

		/**
		 * The oids, config, showTypeIcon and actions parameters are unused. Definitions are
		 * emitted in array order, and hidden ones are skipped.
		 */
		@Override
		public void createObjectItems(final List<Item> items,
									  final String[] oids,
									  final ListConfig config,
									  final boolean showTypeIcon,
									  final ItemAction[] actions,
									  final Locale locale) throws TVCException {

			for (ReportDef reportDef : reportDefs) {
				if(!reportDef.isHidden()) {
					final ObjectItem item = new ObjectItem();
					((List) items).add(item);

					// The definition name serves as the item id and as the first argument of
					// createReport.
					item.setObjectId(reportDef.getName());

					final List<ItemRow> itemRows = item.getRows();

					final String format = reportDef.getOutputFormat();

					// The icon is chosen from the format, ignoring case. "pdf" gives the PDF icon,
					// "xls" or "excel" gives the spreadsheet icon, and anything else, including a
					// blank format, gives the generic icon.
					String iconSrc = null;
					if(!StringUtils.isOnlyWhitespaceOrEmpty(format)) {
						if("pdf".equalsIgnoreCase(format)) {
							iconSrc = "../tvc/reportgenerator/images/pdf.gif";
						}
						else if("xls".equalsIgnoreCase(format) || "excel".equalsIgnoreCase(format)) {
							iconSrc = "../tvc/reportgenerator/images/spreadsheet.gif";
						}
					}
					if(iconSrc == null) {
						iconSrc = "../tvc/reportgenerator/images/generic.png";
					}

					item.setIconSrc(iconSrc);

					// A blank localized format falls back to the raw format, and a blank display
					// name falls back to the definition name. For example, a name of Summary with
					// the format PDF gives "Summary (PDF)".
					String displayedFormat = reportDef.getDisplayedOutputFormat(locale);
					if(StringUtils.isOnlyWhitespaceOrEmpty(displayedFormat)) {
						displayedFormat = format;
					}

					String name = reportDef.getDisplayName(locale);
					if(StringUtils.isOnlyWhitespaceOrEmpty(name)) {
						name = reportDef.getName();
					}
					if(StringUtils.isOnlyWhitespaceOrEmpty(displayedFormat)) {
						final ItemRow row = new ItemRow();
						row.setText(name);
						row.setStyle(TextStyle.BOLD_UNDERLINE);
						itemRows.add(row);
					}
					else {
						final ItemRow row = new ItemRow();
						row.setText(name+" ("+displayedFormat+")");
						row.setStyle(TextStyle.BOLD_UNDERLINE);
						itemRows.add(row);
					}

					// A description row is added only when the localized description is not blank.
					String descr = reportDef.getDescription(locale);
					if(!StringUtils.isOnlyWhitespaceOrEmpty(descr)) {
						final ItemRow row = new ItemRow();
						row.setText(descr);
						row.setStyle(TextStyle.NORMAL);
						itemRows.add(row);
					}

					final ItemAction action = new ItemAction();
					action.setIconSrc("../tvc/reportgenerator/images/createreport.gif");
					action.setIconTitle(MessageUtils.getMessage(locale, "tvc.reportgenerator.label.create", new Object[0]));
					// parentOid becomes a JavaScript null when it is absent. For example, an
					// objectId of a'b is emitted as 'a\'b'.
					action.setJavascript("createReport('" + item.getObjectId() + "','" + escapeJs(objectId) + "'," + (parentOid != null ? "'" + escapeJs(parentOid) + "'" : "null") + ")");
					item.getActions().add(action);
				}
			}
		}

		// Escapes a request-supplied value for use inside a single-quoted JavaScript string
		private static String escapeJs(final String value) {
			// Backslashes are doubled first so that the backslashes added before quotes are not
			// doubled again. The value must be non-null, which both callers ensure.
			return value.replace("\\", "\\\\").replace("'", "\\'");
		}
	}
}
