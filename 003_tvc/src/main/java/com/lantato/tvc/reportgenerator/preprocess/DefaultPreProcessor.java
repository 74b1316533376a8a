/*
 * Default pre-processor: it holds an optional page to show before a report is generated and
 * prepares the request for that page. A page string starting with "webform:" in any case becomes
 * the URL of a fixed JSP, with the rest passed as the __webform__ parameter; a blank string means
 * no page. init loads the table named by a ReportBase report and stores its selectable columns as
 * a request attribute. validate always accepts after appending custom parameters through Util.
 */
package com.lantato.tvc.reportgenerator.preprocess;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.actions.Util;
import com.lantato.tvc.reportgenerator.impl.ReportBase;
import com.lantato.tvc.reportgenerator.util.Debugger;
import com.lantato.tvc.struts.util.LabelValueBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DefaultPreProcessor implements PreProcessor, Debugger.Debuggable {

	private static final Logger logger = Logger
			.getLogger(DefaultPreProcessor.class);

	/**
	 * Request attribute key under which init stores the list of column label/value beans.
	 */
	public static final String TABLE_COLUMNS_KEY = "tvc:rg:tableColumns";

	private final String page;

	public DefaultPreProcessor() {
		this((String) null);
	}

	public DefaultPreProcessor(String page) {
		this.page = resolvePage(page);
	}

	private static String resolvePage(String page) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(page)) {
			return null;
		}
		if (page.toLowerCase().startsWith("webform:")) {
			// Example: "WebForm:Orders" gives
			// "...tvcWebFormPreProcessPage.jsp?__webform__=Orders"; the text after the prefix
			// keeps its case and is not URL-encoded.
			return "/tvc/reportgenerator/tvcWebFormPreProcessPage.jsp?"
					+ "__webform__"
					+ "="
					+ page.substring("webform:".length());
		}
		return page;
	}

	public String getPreProcessPage() {
		return page;
	}

	public void init(HttpServletRequest req, Report report) {
		if (report instanceof ReportBase) {
			String tableName = ((ReportBase) report).getTableName();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {
				Table table = null;
				try {
					table = TableFactory.getInstance().loadTable(tableName,
							new Environment(report.getContextProvider()
									.getLocale()));
				} catch (TVCException e) {
					// A load failure is logged and leaves table null, so no attribute is set and
					// init returns normally.
					logger.error(e, e);
				}
				if (table != null) {
					Iterator<Column> itr = table.getColumns().iterator();
					List<LabelValueBean> l = new ArrayList<LabelValueBean>();
					while (itr.hasNext()) {
						Column c = itr.next();
						// Each bean takes its label from TableUtils.getLabelOrAlt and its value
						// from the column name; hidden columns and always-visible ones are
						// skipped.
						if (c.isVisible() && !c.getSettings().isAlwaysVisible()) {
							l.add(new LabelValueBean(TableUtils.getLabelOrAlt(c), c
									.getName()));
						}
					}
					req.setAttribute(TABLE_COLUMNS_KEY, l);
				}
			}
		}
	}

	public boolean validate(HttpServletRequest req, Report report) {
		// Returns true whatever the request holds, so the submitted page is never sent back for
		// correction.
		Util.appendCustomParams(req, report);
		return true;
	}

	public void debug(Debugger d) {
		d.add("preProcessPage", page);
	}

}
