/*
 * Serves an admin job console in two steps chosen by the queue request parameter. Without it, the
 * action lists all queues and renders a tab page whose tabs each point back to this same action
 * with one queue id attached. With it, the action writes a full HTML page for that queue. The page
 * has a head script holding localized labels, queue statistics and one JavaScript object per job,
 * followed by body sections for queue figures, agents and an empty jobs area. Every helper writes
 * straight into the shared HtmlWriter in document order, so the order of calls determines the
 * nesting of the markup.
 */
package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.gui.resource.AjaxService;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.taglib.AEFCommonBaseTag;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.reportgenerator.concurrent.QueueStats;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.console.AgentInfo;
import com.lantato.tvc.reportgenerator.console.JobInfo;
import com.lantato.tvc.reportgenerator.console.QueueInfo;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.util.LabelValueBean;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminJobConsoleAction extends PrivilegedUserAction {

    /**
     * Request parameter that picks between the tab page and the single-queue page; the tab hrefs
     * built in renderTabsForQueues use the same name, so both must stay in step.
     */
    private static final String QUEUE_PARAM = "queue";
    
    public AdminJobConsoleAction() {
        super(false);
    }
    
    @Override
    protected ActionForward performPrivileged(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest req,
            HttpServletResponse resp) throws Exception {

        // Cache is turned off so each load of a tab shows the current job states rather than a
        // stored copy.
        ResponseUtils.turnOffCache(resp);
        ResponseUtils.setContentTypeHtml(resp);

        // A missing or blank value leads to the tab listing, while any other value is taken as a
        // queue id and looked up through QueueInfo.getQueueInfo.
        final String queueId = RequestUtils.getParameter(req, QUEUE_PARAM);
        
        if (StringUtils.isOnlyWhitespaceOrEmpty(queueId)) {
            renderTabsForQueues(req, resp);
        } else {
            // The writer wraps the response writer, and flushAndClose after renderPage sends the
            // whole page; nothing else may be written to the response after that call.
            final HtmlWriter w = HtmlWriterFactory.newWriter(resp.getWriter());
            renderPage(req, w, QueueInfo.getQueueInfo(queueId));
            w.flushAndClose();
        }
        
        // Both branches have already written the response themselves, so no forward is returned.
        return null;
    }

    /**
     * Builds one tab per queue, or a bare page with a notice when there are no queues; each tab's
     * href reloads this action with the queue id as a parameter.
     */
    private static void renderTabsForQueues(HttpServletRequest req,
            HttpServletResponse resp) throws IOException, TVCException {
        
        final List<LabelValueBean> queues = QueueInfo.getQueueIdAndNames();
        
        // An empty queue list ends with a minimal html/body page holding only the localized
        // notice, and no tab renderer is used.
        if (queues.isEmpty()) {
            
            HtmlWriterFactory.newWriter(resp.getWriter())
                .startElement("html")
                .startElement("body")
                .addText(MessageUtils.getMessage(req,
                        "tvc.reportgenerator.jobctrl.label.NoQueuesFound"))
                .endElement("body")
                .endElement("html")
                .flushAndClose();
            
            return;
            
        }
        
        // The action URL is built once, and len marks where it ends so that every loop pass can
        // cut the buffer back to the bare URL.
        final StringBuilder href = new StringBuilder();
        href.append(ActionUtils.getActionURL(req, "/rgAdminConsole"));
        final int len = href.length();
        
        final Tabs tabs = new Tabs();
        tabs.setId("rg-queues");
        
        for (LabelValueBean lvb : queues) {
            // Resetting to len keeps parameters from piling up: without it the second tab would
            // carry both the first and the second queue ids. For example, a base URL of
            // /x/rgAdminConsole with queues A and B gives the hrefs /x/rgAdminConsole?queue=A and
            // then /x/rgAdminConsole?queue=B, assuming addParam adds the usual separator.
            href.setLength(len);
            URLUtils.addParam(href, QUEUE_PARAM, lvb.getValue());
            
            final Tab t = new Tab();
            // Tab ids combine a fixed prefix with the queue value, so two queues with the same
            // value would produce duplicate element ids.
            t.setId("rg-queue-" + lvb.getValue());
            t.setLabel(lvb.getLabel());
            t.setHref(href.toString());
            tabs.addTab(t);
        }

        // The callback supplies the head content of the outer tab page, while the page title comes
        // from the message key passed as the last argument.
        TabsPageRenderer.getInstance().render(req, resp, tabs,
                new TabsPageRenderer.RenderCallBack() {

                    @Override
                    public void headSection(HttpServletRequest req, HtmlWriter w) {
                        // The outer page loads only the parent set of resources, which includes
                        // the Ajax service, and each resource writes its own tag into the head.
                        List<Resource> resources = new LinkedList<Resource>();
                        initParentResources(resources);
                        for (Resource resource : resources) {
                            resource.include(req, w);
                        }
                    }

                    @Override
                    public void aboveTabs(HttpServletRequest req, HtmlWriter w) {
                        
                    }
        }, MessageUtils.getMessage(req,
                "tvc.reportgenerator.jobctrl.pageTitle"));
    }

    /**
     * Writes the complete single-queue document, with the doctype first, then the head, then the
     * body.
     */
    private static void renderPage(
            final HttpServletRequest req,
            final HtmlWriter w,
            final QueueInfo q) throws TVCException {
        
        final Locale locale = req.getLocale();
        
        w.addDocType();
        w.startElement("html")
         .startElement("head");
        
        // The head has to come before the body because the body markup depends on the scripts and
        // variables declared here.
        renderPageHeadContent(req, w, locale, q);
        
        w.endElement("head")
         .startElement("body");
        
        renderPageBody(req, w, locale, q);
        
        w.endElement("body")
         .endElement("html");
        
    }
    
    /**
     * Wraps the three content sections in the content div and places the download frame after it,
     * outside that div.
     */
    private static void renderPageBody(
            final HttpServletRequest req,
            final HtmlWriter w,
            final Locale locale,
            final QueueInfo q) throws TVCException {
        
        w.startElement("div")
         .addAttribute("id", "content");
        
        renderQueueInfo(w, locale, q);
        renderAgentInfo(w, locale, q);
        // The jobs section receives only the queue object id, which enables the export link inside
        // it.
        renderJobsTable(req, w, locale, q.getObjectId());
        
        w.endElement("div");
        
        renderDownloadContainer(w, req);
        
    }

    /**
     * Writes a hidden 1x1 iframe named download that loads a blank page, so links or forms can
     * target the frame by that name without leaving the console.
     */
    static void renderDownloadContainer(HtmlWriter w, HttpServletRequest req) {
        w.startElement("div")
            .addAttribute("id", "download-container")
            .startElement("iframe")
                .addAttribute("name", "download")
                .addAttribute("src",
                        RequestUtils.getAbsoluteURL(req, "/tvc/core/tvcBlank.jsp"))
                .addAttribute("scrolling", "no")
                .addAttribute("marginwidth", 0)
                .addAttribute("marginheight", 0)
                .addAttribute("height", 1)
                .addAttribute("width", 1)
                .addAttribute("frameborder", 0)
            .endElement("iframe")
        .endElement("div");
    }
    
    /**
     * Fills the head: the base URL, then the stylesheet and script includes, then one inline
     * script holding labels, queue data and the jobs array.
     */
    private static void renderPageHeadContent(
            final HttpServletRequest req,
            final HtmlWriter w,
            final Locale locale,
            final QueueInfo q) throws TVCException {
        
        // The base element is written first so that the relative paths starting with ../tvc in the
        // resource list resolve against the common base href and not against the action URL.
        w.startElement("base")
            .addAttribute(
                "href",
                AEFCommonBaseTag.getCommonBaseHref(req));
        
        final List<Resource> resources = new ArrayList<Resource>();
        initResources(req, resources);
        
        
        for (Resource resource : resources) {
            resource.include(req, w);
        }
        
        // Everything from here until the end of the script element is raw JavaScript; the addText
        // calls passing false write strings that are already escaped by hand.
        w.startElement("script")
            .addAttribute("type", "text/javascript");
        
        // Label variables are declared ahead of the data, so scripts that run later can read both.
        renderI18nKeys(w, locale);
        
        // The queue name goes through escapeJavaString so that a quote in the name cannot close
        // the JavaScript string early; the object id is inserted exactly as it is.
        w.addText(
                String.format("var queueObjectId='%s';", q.getObjectId()),
                false)
            .addText(String.format("var queueName='%s';",
                    StringUtils.escapeJavaString(q.getName())),
                    false);
        
        final QueueStats stats = q.getQueueStats();
        // Produces a single object literal, for example var queueStats={waitingJobs : 2,activeJobs
        // : 1,completedJobs : 5,failedJobs : 0,cancelledJobs : 0,totalJobs : 8};, and only the
        // last property leaves out the trailing comma.
        w.addText("var queueStats={", false)
             .addText(String.format("waitingJobs : %d,",
                     stats.getWaitingJobs()), false)
             .addText(String.format("activeJobs : %d,",
                     stats.getActiveJobs()), false)
             .addText(String.format("completedJobs : %d,",
                     stats.getCompletedJobs()), false)
             .addText(String.format("failedJobs : %d,",
                     stats.getFailedJobs()), false)
             .addText(String.format("cancelledJobs : %d,",
                     stats.getCancelledJobs()), false)
             .addText(String.format("totalJobs : %d",
                     stats.getTotal()), false)
          .addText("};");
        
        /*
         * Generate an array with all jobs, writing one push statement
         * per job directly to the writer.
         */
        w.addText("var jobs=[];", false);
        
        jobsToJS(
                w,
                locale,
                "jobs",
                QueueInfo.getJobs(q));
        
        w.endElement("script");
    }

    /**
     * Turns each JobInfo from the iterator into one "<array>.push({...});" statement written
     * straight to the writer, so the full list is never held in memory. The array variable has to
     * be declared by the caller beforehand.
     */
    static void jobsToJS(
            final HtmlWriter w,
            final Locale locale,
            final String jsArrayVarName,
            final Iterator<JobInfo> itr) {
        
        // One display format is created per call and shared by every job's three dates.
        final DateFormat fmt =
            DateUtils.createDisplayFormatInstance(
                    locale,
                    "MEDIUM",
                    Boolean.TRUE);
        
        // A single buffer is reused for all jobs and cleared at the start of each pass, so one
        // job's fields never leak into the next.
        final StringBuilder s = new StringBuilder();
        
        while (itr.hasNext()) {
            s.setLength(0);
            
            final JobInfo j = itr.next();
            
            // The property order is fixed: id, n, i, f, fmt, fn, u, a, s, d1, d2, d3. Each one up
            // to s ends with a comma, and the date entries add their own leading comma.
            s.append("id:'").append(j.getObjectId()).append("',");
            s.append("n:'")
                .append(StringUtils.escapeJavaString(j.getName()))
                .append("',");
            
            // Optional texts become a JavaScript null instead of an empty string, so client code
            // can tell a missing value apart from an empty one.
            if (j.getJobInfo() != null) {
                s.append("i:'")
                    .append(StringUtils.escapeJavaString(j.getJobInfo()))
                    .append("',");
            } else {
                s.append("i:null,");
            }
            
            if (j.getFailure() != null) {
                s.append("f:'")
                    .append(StringUtils.escapeJavaString(j.getFailure()))
                    .append("',");
            } else {
                s.append("f:null,");
            }
            
            // Format and file name are written only as a pair. If either is null, both are written
            // as null, even when the other has a value.
            if ((j.getFormat() != null) && (j.getFileName() != null)) {
                s.append("fmt:'")
                    .append(StringUtils.escapeJavaString(j.getFormat()))
                    .append("',");
                
                s.append("fn:'")
                    .append(StringUtils.escapeJavaString(j.getFileName()))
                    .append("',");
            } else {
                s.append("fmt:null,fn:null,");
            }
            
            // The creator becomes a nested object u with login n, full name f and email e, and the
            // login is escaped without a null check.
            s.append("u:{n:'")
                .append(StringUtils.escapeJavaString(j.getCreatedBy()))
                .append("'");
            
            if (j.getCreatedByFullName() != null) {
                s.append(",f:'")
                    .append(StringUtils.escapeJavaString(
                            j.getCreatedByFullName()))
                    .append("'");
            } else {
                s.append(",f:null");
            }
            
            if (j.getCreatedByEmail() != null) {
                s.append(",e:'")
                    .append(StringUtils.escapeJavaString(
                            j.getCreatedByEmail()))
                    .append("'");
            } else {
                s.append(",e:null");
            }
                
            s.append("},");
            
            // A job without an agent id receives the literal text 'N/A' here, not null as the
            // other optional fields do.
            if (j.getAgentId() != null) {
                s.append("a:'")
                    .append(StringUtils.escapeJavaString(j.getAgentId()))
                    .append("',");
            } else {
                s.append("a:'N/A',");
            }
            
            // The state is written as s:{i:<ordinal>,n:'<text>'}, where the ordinal comes from the
            // enum order and the text is what Util.toString gives for the locale; reordering the
            // enum constants changes the numbers the client receives.
            s.append("s:{i:")
                .append(j.getState().ordinal())
                .append(",n:'")
                .append(StringUtils.escapeJavaString(
                        Util.toString(j.getState(), locale)))
                .append("'}");
            
            add(fmt, s, "d1", j.getCreated());
            add(fmt, s, "d2", j.getProcessed());
            add(fmt, s, "d3", j.getCompleted());
            
            // Output for one job looks like
            // jobs.push({id:'1.2',n:'Weekly',i:null,...,d3:{v:0,d:''}});.
            w.addText(jsArrayVarName, false)
                .addText(".push({", false)
                .addText(s.toString(), false)
                .addText("});", false);
        }
    }
    
    /**
     * Appends a date entry of the form ,<property>:{v:<millis>,d:'<text>'}. The v value supports
     * numeric comparison and d is the formatted display text.
     */
    private static void add(
            final DateFormat fmt,
            final StringBuilder s,
            final String property,
            final Date date) {
        
        // A null date gives v:0 and d:'', so every job always carries all three date entries and
        // the client can treat a zero as "not set".
        s.append(",")
            .append(property)
            .append(":{")
            .append("v:")
            .append(toMillis(date))
            .append(",d:'")
            .append(date != null ? StringUtils.escapeJavaString(
                    fmt.format(date)) : "")
            .append("'}");
    }
    
    /**
     * Declares one global JavaScript string variable per entry, each holding the localized message
     * for its key after escaping.
     */
    static void renderI18nKeys(
            final HtmlWriter w,
            final Locale locale) {
        
        // In a HashMap the output order of the variables is not fixed, which is harmless here only
        // because each declaration stands alone.
        final Map<String, String> labels = new HashMap<String, String>();
        
        labels.put("STATE_WAITING",
                "tvc.reportgenerator.jobctrl.label.state.WAITING");
        
        labels.put("STATE_INWORK",
                "tvc.reportgenerator.jobctrl.label.state.INWORK");
        
        labels.put("STATE_COMPLETED",
                "tvc.reportgenerator.jobctrl.label.state.COMPLETED");
        
        labels.put("STATE_FAILED",
                "tvc.reportgenerator.jobctrl.label.state.FAILED");
        
        labels.put("STATE_CANCELLED",
                "tvc.reportgenerator.jobctrl.label.state.CANCELLED");
        
        labels.put("STATE_CANCEL_REQUESTED",
                "tvc.reportgenerator.jobctrl.label.state.CANCEL_REQUESTED");
        
        labels.put("LBL_JOBNAME",
                "tvc.reportgenerator.jobctrl.label.JobName");
        
        labels.put("LBL_STATUS",
                "tvc.reportgenerator.jobctrl.label.Status");
        
        labels.put("LBL_JOB_INFO",
                "tvc.reportgenerator.jobctrl.label.JobInfo");
        
        labels.put("LBL_FAILURE",
                "tvc.reportgenerator.jobctrl.label.Failure");
        
        labels.put("LBL_REPORT",
                "tvc.reportgenerator.jobctrl.label.Report");
        
        labels.put("LBL_ACTIONS",
                "tvc.reportgenerator.jobctrl.label.Actions");
        
        // The cancel and delete labels reuse general dialog button keys rather than
        // console-specific ones.
        labels.put("LBL_CANCEL",
                "tvc.core.dialog.button.cancel");
        
        labels.put("LBL_DELETE",
                "tvc.core.dialog.button.delete");
        
        labels.put("LBL_DOWNLOAD",
                "tvc.reportgenerator.jobctrl.label.Download");
        
        labels.put("MSG_CONFIRM_CANCELLATION",
                "tvc.reportgenerator.jobctrl.msg.ConfirmCancellationOfJob");
        
        labels.put("MSG_CONFIRM_DELETION",
                "tvc.reportgenerator.jobctrl.msg.ConfirmDeletionOfJob");
        
        labels.put("MSG_PLEASE_WAIT",
                "tvc.reportgenerator.jobctrl.msg.PleaseWait");
        
        labels.put("MSG_CONFIRM_RUN_CLEANUP",
                "tvc.reportgenerator.jobctrl.msg.ConfirmRunCleanUp");
        
        labels.put("MSG_CONFIRM_STOP_AGENTS",
                "tvc.reportgenerator.jobctrl.msg.ConfirmStopAgents");
        
        // LBL_COL_JOB_NAME and LBL_JOBNAME point to the same message key, as do LBL_COL_STATUS and
        // LBL_STATUS.
        labels.put("LBL_COL_JOB_NAME",
                "tvc.reportgenerator.jobctrl.label.JobName");
        
        labels.put("LBL_COL_CREATED_BY",
                "tvc.reportgenerator.jobctrl.label.CreatedBy");
        
        labels.put("LBL_COL_STATUS",
                "tvc.reportgenerator.jobctrl.label.Status");
        
        labels.put("LBL_COL_AGENT_ID",
                "tvc.reportgenerator.jobctrl.label.AgentID");
        
        labels.put("LBL_COL_DATE_CREATED",
                "tvc.reportgenerator.jobctrl.label.DateCreated");
        
        labels.put("LBL_COL_DATE_STARTED",
                "tvc.reportgenerator.jobctrl.label.DateStarted");
        
        labels.put("LBL_COL_DATE_COMPLETED",
                "tvc.reportgenerator.jobctrl.label.DateCompleted");
        
        final Iterator<Map.Entry<String, String>> i =
            labels.entrySet().iterator();
        
        while (i.hasNext()) {
            final Map.Entry<String, String> e = i.next();
            // A declaration comes out as, for example, var LBL_CANCEL = 'Cancel';, with the
            // message escaped so that quotes in translations cannot break the script.
            w.addText(String.format("var %s = '%s';", e.getKey(),
                    StringUtils.escapeJavaString(
                    MessageUtils.getMessage(
                            locale, e.getValue()))), false);
        }
        
    }

    /**
     * Writes the queue heading, the block of figures, an empty placeholder for the pie chart and,
     * when there is something to act on, a row of action links.
     */
    private static void renderQueueInfo(
            final HtmlWriter w,
            final Locale locale,
            final QueueInfo queue) {
        
        w.startElement("h2")
                .addText(MessageUtils.getMessage(locale,
                        "tvc.reportgenerator.jobctrl.label.QueueInfo"))
                .endElement("h2");
        
        w.startElement("div")
                .addAttribute("id", "queue-info")
                .startElement("div")
                    .addAttribute("class", "queueInfo");
        
        final QueueStats stats = queue.getQueueStats();
        
        // The labels and values arrays are parallel: item i of one belongs with item i of the
        // other, so any entry added to one needs a matching entry in the same position of the
        // other.
        final String[] labels = new String[] {
                "tvc.reportgenerator.jobctrl.label.ConfiguredToKeepJobs",
                "tvc.reportgenerator.jobctrl.label.TimeToKeepJobs",
                "tvc.reportgenerator.jobctrl.label.TotalNrOfJobs",
                "tvc.reportgenerator.jobctrl.label.WaitingJobs",
                "tvc.reportgenerator.jobctrl.label.ActiveJobs",
                "tvc.reportgenerator.jobctrl.label.CancelledJobs",
                "tvc.reportgenerator.jobctrl.label.FailedJobs",
                "tvc.reportgenerator.jobctrl.label.CompletedJobs"};
        
        // The keep-jobs flag is shown as the localized yes or no, and the counts are converted to
        // text to fit the string array.
        final String[] values = new String[] {
                MessageUtils.getMessage(locale,
                        "tvc.core.label." +
                        (queue.isKeepJobs() ? "yes" : "no")),
                queue.getKeepTime(),
                Integer.toString(stats.getTotal()),
                Integer.toString(stats.getWaitingJobs()),
                Integer.toString(stats.getActiveJobs()),
                Integer.toString(stats.getCancelledJobs()),
                Integer.toString(stats.getFailedJobs()),
                Integer.toString(stats.getCompletedJobs())};

        renderLabelValues(w, locale, labels, values);
        
        // Closes the figures div, then adds an empty chart container that is only given an id;
        // nothing on the server side fills it.
        w.endElement("div")
                .startElement("div")
                    .addAttribute("class", "jobcharts")
                    .startElement("div")
                        .addAttribute("id", "job-pie-chart")
                    .endElement("div")
                .endElement("div")
                    ;
        
        // A clearfix div ends the floated blocks above it, so the following content starts
        // underneath them.
        renderClearFix(w);
        
        // The actions table is written only when at least one action applies: stopping agents
        // needs agents, and cleanup needs the queue to keep jobs.
        if (queue.hasAgents() || queue.isKeepJobs()) {
            
            w.startElement("table")
                .addAttribute("class", "queueactions")
                .addAttribute("border", 0)
                .addAttribute("cellpadding", 2)
                .addAttribute("cellspacing", 0)
                .startElement("tbody")
                .startElement("tr")
                    ;
            
            w.startElement("td")
                .addAttribute("class", "first")
                .addText(MessageUtils.getMessage(locale,
                        "tvc.reportgenerator.jobctrl.label.Actions"))
                .addText(":")
                .endElement("td");
            
            if (queue.hasAgents()) {
                renderQueueAction(w, locale, "stopAgents",
                        "tvc.reportgenerator.jobctrl.label.action.StopAgents");
            }
            
            if (queue.isKeepJobs()) {
                renderQueueAction(w, locale, "runCleanUp",
                        "tvc.reportgenerator.jobctrl.label.action.RunCleanUp");
            }
            
            w.endElement("tr")
                .endElement("tbody")
                .endElement("table")
                    ;
        }
        
        w.endElement("div");
    }

    /**
     * Writes a table cell containing a link whose href calls the named JavaScript function with no
     * arguments, so that function has to exist in the page's scripts for the link to work.
     */
    private static void renderQueueAction(
            final HtmlWriter w,
            final Locale locale,
            final String jsFunction,
            final String msgKey) {
        
        w.startElement("td")
            .addAttribute("class", "queueaction")
            .startElement("a")
                .addAttribute(
                    "href",
                    String.format("javascript:%s();", jsFunction),
                    false)
                .addText(MessageUtils.getMessage(locale, msgKey))
            .endElement("a")
        .endElement("td");
                
    }

    /**
     * Writes nothing at all when the queue has no agents, not even the heading or the clearfix.
     */
    private static void renderAgentInfo(
            final HtmlWriter w,
            final Locale locale,
            final QueueInfo queue) {
        
        if (queue.hasAgents()) {
            w.startElement("h2")
                .addText(MessageUtils.getMessage(locale,
                        "tvc.reportgenerator.jobctrl.label.Agents"))
            .endElement("h2")
            .startElement("div")
                .addAttribute("id", "agents")
                .addAttribute("class", "agents");
            
            final DateFormat fmt =
                DateUtils.createDisplayFormatInstance(
                        locale,
                        "MEDIUM",
                        Boolean.TRUE);
            
            // Each agent gets its own div that carries the agent object id as an oid attribute,
            // presumably so scripts can find it.
            for (AgentInfo agent : queue.getAgents()) {
                w.startElement("div")
                    .addAttribute("class", "agent")
                    .addAttribute("oid", agent.getObjectId());
                
                final String[] labels = new String[] {
                        "tvc.reportgenerator.jobctrl.label.AgentID",
                        "tvc.reportgenerator.jobctrl.label.AgentStartedUp",
                        "tvc.reportgenerator.jobctrl.label.AgentLastAlive",
                        "tvc.reportgenerator.jobctrl.label.AgentLastPolled",
                        "tvc.reportgenerator.jobctrl.label.AgentStopRequested",
                        "tvc.reportgenerator.jobctrl.label.AgentDescription"};
                
                // Null dates show as empty text through fmtDate, and a blank description shows as
                // N/A, so no cell is ever passed a null.
                final String[] values = new String[] {
                        agent.getAgentId(),
                        fmtDate(fmt, agent.getStartup()),
                        fmtDate(fmt, agent.getLastAlive()),
                        fmtDate(fmt, agent.getLastPoll()),
                        MessageUtils.getMessage(
                                locale,
                                "tvc.core.label." +
                                (agent.isStopRequested() ? "yes" : "no")),
                        StringUtils.isOnlyWhitespaceOrEmpty(
                                agent.getDescription()) ?
                            "N/A" : agent.getDescription()
                };
                
                renderLabelValues(w, locale, labels, values);
                w.endElement("div");
            }
            
            w.endElement("div");
            
            renderClearFix(w);
        }

    }

    /**
     * Writes the jobs heading, an optional export link, the no-jobs message and two empty columns,
     * one for the jobs table and one for job details.
     */
    static void renderJobsTable(
            final HttpServletRequest req,
            final HtmlWriter w,
            final Locale locale,
            final String queueId) {
        
        w.startElement("h2")
            .addText(MessageUtils.getMessage(locale,
                    "tvc.reportgenerator.jobctrl.label.Jobs"));
        
        // The export link points to the export action with the queue id as objectId and appears
        // only when an id was given.
        if (queueId != null) {
            w.startElement("a")
                .addAttribute("class", "exportLink")
                .addAttribute("href",
                        URLUtils.addParam(
                                ActionUtils.getActionURL(req, "/rgExportQueueJobs"),
                               "objectId", queueId))
                .addText("(Export)")
                .endElement("a");
        }
        
        // The heading is closed only after the optional link, so that the link sits inside the h2.
        w.endElement("h2")
            .startElement("div")
                .addAttribute("id", "no-jobs")
                .addText(MessageUtils.getMessage(locale,
                        "tvc.reportgenerator.jobctrl.label.NoJobsInQueue"))
            .endElement("div")
            .startElement("div")
                .addAttribute("class", "col0")
            .startElement("div")
                .addAttribute("id", "jobsTableContainer")
            .endElement("div")
        .endElement("div")
        .startElement("div")
            .addAttribute("class", "col1")
            .startElement("div")
                .addAttribute("class", "jobinfo")
                .addAttribute("id", "jobinfo")
            .endElement("div")
        .endElement("div");
        
        renderClearFix(w);
    }

    /**
     * Shared by the sections above to end floated layouts; the div itself holds no content.
     */
    private static void renderClearFix(final HtmlWriter w) {
        w.startElement("div")
            .addAttribute("class", "clearfix")
            .endElement("div");
    }

    /**
     * Writes one item div per label with a localized label and the value at the same index. The
     * loop is driven by the labels length, so a shorter values array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void renderLabelValues(
            final HtmlWriter w,
            final Locale locale,
            final String[] labels,
            final String[] values) {
        
        for (int i = 0; i < labels.length; i++) {
            w.startElement("div")
                .addAttribute("class", "item")
                .startElement("div")
                    .addAttribute("class", "label")
                    .addText(MessageUtils.getMessage(locale, labels[i]))
                .endElement("div")
                .startElement("div")
                    .addAttribute("class", "value")
                    .addText(values[i])
                .endElement("div")
            .endElement("div");
        }
    }

    /**
     * Maps a missing date to 0, which is the v value the client receives for unset dates.
     */
    private static long toMillis(final Date date) {
        return (date == null ? 0 : date.getTime());
    }
    
    /**
     * Maps a missing date to an empty string so that label rows show a blank rather than failing.
     */
    private static String fmtDate(
            final DateFormat fmt,
            final Date date) {
        return (date == null ? "" : fmt.format(date));
    }
    
    /**
     * Resources for the outer tab page: jQuery, the blockUI plugin and the Ajax service built from
     * AdminConsoleServices.
     */
    private static void initParentResources(final List<Resource> resources) {
        resources.add(
            new JavaScriptRef("../tvc/core/scripts/jquery.js"));
        resources.add(
                new JavaScriptRef("../tvc/core/scripts/jquery.blockUI.js"));
        resources.add(
            new AjaxService(AdminConsoleServices.class));
    }
    
    /**
     * Resources for the single-queue page loaded inside a tab: jQuery and jQuery UI with its
     * stylesheet, the sparkline plugin, the console scripts and the paginated-table script and
     * styles. jQuery comes before the plugins because the list is written in this order.
     */
    private static void initResources(
            final HttpServletRequest req,
            final List<Resource> resources) {
        
        resources.add(
            new JavaScriptRef("../tvc/core/scripts/jquery.js"));
        resources.add(
            new JavaScriptRef("../tvc/core/scripts/jquery-ui.js"));
        resources.add(
            new StyleSheetRef("../tvc/core/styles/jquery-base/jquery.ui.all.css"));
        resources.add(
            new JavaScriptRef("../tvc/core/scripts/jquery.sparkline.js"));
        resources.add(
            new JavaScriptRef("../tvc/reportgenerator/console/scripts/tvcConsoleCommon.js"));
        resources.add(
            new JavaScriptRef("../tvc/reportgenerator/console/scripts/tvcAdminConsole.js"));
        resources.add(
            new JavaScriptRef("../tvc/reportgenerator/console/scripts/jquery.jspagtable.js"));
        resources.add(
            new StyleSheetRef("../tvc/reportgenerator/console/styles/jquery.jspagtable.css"));
        resources.add(
            new StyleSheetRef("../tvc/reportgenerator/console/styles/tvcAdminConsole.css"));
    }

}
