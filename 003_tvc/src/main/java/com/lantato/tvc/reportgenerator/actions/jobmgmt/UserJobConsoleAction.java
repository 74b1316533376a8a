/*
 * Renders a standalone HTML page that lists the current user's report-generator jobs across every
 * queue. execute turns off caching, writes HTML through an HtmlWriter and closes it; renderPage
 * emits the head and then the body. The head sets the base href, includes script and style
 * resources and an Ajax service, then adds an inline script with localized keys and a jobs array
 * filled from each queue. The body reuses the admin console's jobs table and download container
 * rendering.
 */
package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.resource.AjaxService;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.taglib.AEFCommonBaseTag;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.console.QueueInfo;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserJobConsoleAction extends NewTxAction {

   public UserJobConsoleAction() {
      super(false);
   }

   @Override
   public ActionForward execute(final TxContext txc, final ActionMapping mapping,
         final ActionForm form, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {

      ResponseUtils.turnOffCache(resp);
      ResponseUtils.setContentTypeHtml(resp);
      final HtmlWriter w = HtmlWriterFactory.newWriter(resp.getWriter());
      renderPage(req, w);

      // Flushing after all rendering sends the buffered markup to the client; returning null means
      // no Struts forward follows.
      w.flushAndClose();
      return null;
   }

   private static void renderPage(final HttpServletRequest req, final HtmlWriter w)
         throws TVCException {
      w.addDocType();
      w.startElement("html");
      w.startElement("head");
      renderPageHeadContent(req, w);
      w.endElement("head");
      w.startElement("body");
      renderPageBody(req, w);
      w.endElement("body");
      w.endElement("html");
   }

   private static void renderPageHeadContent(final HttpServletRequest req, final HtmlWriter w)
         throws TVCException {
      // The base element comes before the resources so that relative paths such as
      // ../tvc/core/scripts/jquery.js resolve against the common base href instead of the action
      // URL.
      w.startElement("base").addAttribute("href", AEFCommonBaseTag.getCommonBaseHref(req));
      final List<Resource> resources = new ArrayList<>();
      initResources(req, resources);
      for (final Resource resource : resources) {
         resource.include(req, w);
      }
      w.startElement("script").addAttribute("type", "text/javascript");
      AdminJobConsoleAction.renderI18nKeys(w, req.getLocale());
      // Jobs are filtered by the user taken from the current transaction, so the page shows only
      // that user's own jobs.
      final String user = TxManager.getCurrentUser();
      // jobs is declared once, before the loop, and each per-queue jobsToJS call is given that
      // same variable name.
      w.addText("var jobs=[];", false);
      for (final QueueInfo qi : QueueInfo.getQueueInfos()) {
         AdminJobConsoleAction.jobsToJS(w, req.getLocale(), "jobs", QueueInfo.getJobs(qi, user));
      }
      w.endElement("script");
   }

   private static void renderPageBody(final HttpServletRequest req, final HtmlWriter w)
         throws TVCException {
      w.startElement("div").addAttribute("id", "content");
      // Table and download-container markup come from AdminJobConsoleAction, so this page shares
      // its layout with the admin console.
      AdminJobConsoleAction.renderJobsTable(req, w, req.getLocale(), null);
      w.endElement("div");
      AdminJobConsoleAction.renderDownloadContainer(w, req);
   }

   /**
    * Order matters: jQuery is listed before jQuery UI, the jQuery plugins and the console scripts
    * that build on it. The last entry exposes AdminConsoleServices to the page as an Ajax service.
    */
   private static void initResources(final HttpServletRequest req, final List<Resource> resources) {
      resources.add(new JavaScriptRef("../tvc/core/scripts/jquery.js"));
      resources.add(new JavaScriptRef("../tvc/core/scripts/jquery-ui.js"));
      resources.add(new JavaScriptRef("../tvc/core/scripts/jquery.blockUI.js"));
      resources.add(new StyleSheetRef("../tvc/core/styles/jquery-base/jquery.ui.all.css"));
      resources.add(new JavaScriptRef("../tvc/core/scripts/jquery.sparkline.js"));
      resources.add(new JavaScriptRef("../tvc/reportgenerator/console/scripts/tvcConsoleCommon.js"));
      resources.add(new JavaScriptRef("../tvc/reportgenerator/console/scripts/tvcUserConsole.js"));
      resources.add(new JavaScriptRef("../tvc/reportgenerator/console/scripts/jquery.jspagtable.js"));
      resources.add(new StyleSheetRef("../tvc/reportgenerator/console/styles/jquery.jspagtable.css"));
      resources.add(new StyleSheetRef("../tvc/reportgenerator/console/styles/tvcAdminConsole.css"));
      resources.add(new AjaxService(AdminConsoleServices.class));
   }

}
