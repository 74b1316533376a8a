/*
 * Turns a sequence of report-generator jobs into a one-sheet Excel (HSSF) workbook, sent either as
 * the HTTP response or to any output stream. The privileged action finds the queue from the
 * request's objectId and passes its jobs to the response-level export. That export turns off gzip
 * and caching, sets the Excel content type and hands off to the stream-level export. The
 * stream-level export builds shared cell styles once, writes a localized header row and then one
 * row per job. It then sizes the columns, freezes the header row and closes the stream.
 */
package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.zip.GZipFilter;
import com.lantato.tvc.poi.hssf.usermodel.HSSFCell;
import com.lantato.tvc.poi.hssf.usermodel.HSSFCellStyle;
import com.lantato.tvc.poi.hssf.usermodel.HSSFDataFormat;
import com.lantato.tvc.poi.hssf.usermodel.HSSFFont;
import com.lantato.tvc.poi.hssf.usermodel.HSSFPalette;
import com.lantato.tvc.poi.hssf.usermodel.HSSFRow;
import com.lantato.tvc.poi.hssf.usermodel.HSSFSheet;
import com.lantato.tvc.poi.hssf.usermodel.HSSFWorkbook;
import com.lantato.tvc.poi.ss.usermodel.CreationHelper;
import com.lantato.tvc.poi.ss.usermodel.Hyperlink;
import com.lantato.tvc.poi.ss.usermodel.IndexedColors;
import com.lantato.tvc.reportgenerator.console.JobInfo;
import com.lantato.tvc.reportgenerator.console.QueueInfo;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportQueueJobsAction extends PrivilegedUserAction {

   /**
    * Asks the privileged base action for a READ transaction type; the export only reads queue and
    * job data.
    */
   public ExportQueueJobsAction() {
      super(TxType.READ);
   }

   @Override
   protected ActionForward performPrivileged(final ActionMapping mapping, final ActionForm form,
         final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
      // An empty objectId becomes null, so a missing parameter and a blank one both fail with the
      // same exception before any response output starts.
      final String oid = StringUtils.nullIfEmpty(RequestUtils.getObjectId(req));
      if (oid == null) {
         throw new TVCException("No objectId parameter available in the request");
      }
      export(req, resp, QueueInfo.getJobs(QueueInfo.getQueueInfo(oid)));
      // Returning null tells Struts the response is already complete, so no forward is rendered.
      return null;
   }

   public static void export(final HttpServletRequest req, final HttpServletResponse resp,
         final Iterator<JobInfo> jobs) throws IOException {
      // Compression, caching and the content type are all settled before getOutputStream is
      // called, because response headers must be in place before the body starts.
      GZipFilter.disable(resp);
      ResponseUtils.turnOffCache(resp);
      resp.setContentType("application/vnd.ms-excel");
      // The request's locale drives the header labels and state texts. Passing the request also
      // turns report file names into download hyperlinks.
      export(req, req.getLocale(), jobs, resp.getOutputStream());
   }

   /**
    * With a null request, report file names are written as plain text instead of links, so callers
    * without an HTTP request can still produce the file. The stream is buffered and closed here,
    * so callers must not reuse it afterwards.
    */
   public static void export(final HttpServletRequest request, final Locale locale,
         final Iterator<JobInfo> jobs, OutputStream out) throws IOException {
      out = new BufferedOutputStream(out);
      final HSSFWorkbook wb = new HSSFWorkbook();
      final HSSFSheet sheet = wb.createSheet("Jobs");

      final CreationHelper createHelper = wb.getCreationHelper();

      // Styles and fonts are created once and shared by every cell; creating them per cell would
      // quickly exhaust the limited number of styles an XLS workbook can hold.
      final HSSFDataFormat format = wb.createDataFormat();
      final HSSFCellStyle dateStyle = wb.createCellStyle();
      // Date cells get this style and no explicit string type, so they stay numeric date values
      // that Excel can sort and filter.
      dateStyle.setDataFormat(format.getFormat("yyyy-mm-dd hh:mm:ss"));
      dateStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

      final HSSFCellStyle multiLineStyle = wb.createCellStyle();
      multiLineStyle.setWrapText(true);
      multiLineStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

      final HSSFCellStyle defaultStyle = wb.createCellStyle();
      defaultStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

      final HSSFPalette palette = wb.getCustomPalette();

      final HSSFCellStyle headerStyle = wb.createCellStyle();
      headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
      headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      // HSSF styles refer to palette indexes, not RGB values, so the palette's closest existing
      // color to this RGB triple is used for both fill colors.
      final short color = palette.findSimilarColor((byte) 52, (byte) 121, (byte) 175).getIndex();
      headerStyle.setFillBackgroundColor(color);
      headerStyle.setFillForegroundColor(color);
      headerStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
      final HSSFFont font = wb.createFont();
      // Header text uses the indexed color nearest to RGB white, in bold at 10 points.
      font.setColor(palette.findSimilarColor(255, 255, 255).getIndex());
      font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
      font.setFontHeightInPoints((short) 10);
      headerStyle.setFont(font);

      final HSSFCellStyle hlinkStyle = wb.createCellStyle();
      final HSSFFont hlinkFont = wb.createFont();
      hlinkFont.setUnderline(HSSFFont.U_SINGLE);
      hlinkFont.setColor(IndexedColors.BLUE.getIndex());
      hlinkStyle.setFont(hlinkFont);

      HSSFRow row = sheet.createRow(0);
      // Message keys resolved per locale into column titles. There are eleven, one for each cell
      // written per job row below, and this count also bounds the column-sizing loop.
      final String[] headers = new String[] { "tvc.reportgenerator.jobctrl.label.JobName",
            "tvc.reportgenerator.jobctrl.label.CreatedBy",
            "tvc.reportgenerator.jobctrl.label.CreatedBy",
            "tvc.reportgenerator.jobctrl.label.Status",
            "tvc.reportgenerator.jobctrl.label.AgentID",
            "tvc.reportgenerator.jobctrl.label.DateCreated",
            "tvc.reportgenerator.jobctrl.label.DateStarted",
            "tvc.reportgenerator.jobctrl.label.DateCompleted",
            "tvc.reportgenerator.jobctrl.label.JobInfo",
            "tvc.reportgenerator.jobctrl.label.Failure",
            "tvc.reportgenerator.jobctrl.label.Report" };
      HSSFCell cell;
      for (int i = 0; i < headers.length; i++) {
         cell = row.createCell(i);
         cell.setCellValue(MessageUtils.getMessage(locale, headers[i]));
         cell.setCellType(HSSFCell.CELL_TYPE_STRING);
         cell.setCellStyle(headerStyle);
      }
      // Row 0 holds the headers, so job rows start at 1. colNo is reset for each job, so every row
      // fills columns 0 to 10 in header order.
      int rowNo = 1;
      int colNo = 0;
      while (jobs.hasNext()) {
         final JobInfo job = jobs.next();
         colNo = 0;
         row = sheet.createRow(rowNo);
         cell = row.createCell(colNo++);
         cell.setCellValue(job.getName());
         cell.setCellType(HSSFCell.CELL_TYPE_STRING);
         cell.setCellStyle(defaultStyle);
         String name;
         // The creator's full name is preferred; the raw creator value is used when no full name
         // is known.
         cell = row.createCell(colNo++);
         name = job.getCreatedByFullName();
         if (name == null) {
            name = job.getCreatedBy();
         }
         cell.setCellValue(name);
         cell.setCellType(HSSFCell.CELL_TYPE_STRING);
         cell.setCellStyle(defaultStyle);
         String email;
         cell = row.createCell(colNo++);
         email = job.getCreatedByEmail();
         // A null optional value leaves an empty, unstyled cell, but the cell is still created so
         // the later columns keep their positions.
         if (email != null) {
            cell.setCellValue(email);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellStyle(defaultStyle);
         }
         cell = row.createCell(colNo++);
         // Job state is shown as a localized label built from the enum constant name.
         cell.setCellValue(Util.toString(job.getState(), locale));
         cell.setCellType(HSSFCell.CELL_TYPE_STRING);
         cell.setCellStyle(defaultStyle);
         String agent;
         cell = row.createCell(colNo++);
         agent = job.getAgentId();
         if (agent != null) {
            cell.setCellValue(agent);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellStyle(defaultStyle);
         }
         Date date;
         cell = row.createCell(colNo++);
         date = job.getCreated();
         if (date != null) {
            cell.setCellValue(date);
            cell.setCellStyle(dateStyle);
         }
         cell = row.createCell(colNo++);
         // The processed timestamp fills the column labelled as the start date.
         date = job.getProcessed();
         if (date != null) {
            cell.setCellValue(date);
            cell.setCellStyle(dateStyle);
         }
         cell = row.createCell(colNo++);
         date = job.getCompleted();
         if (date != null) {
            cell.setCellValue(date);
            cell.setCellStyle(dateStyle);
         }
         cell = row.createCell(colNo++);
         String info = job.getJobInfo();
         if (info != null) {
            cell.setCellValue(info);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellStyle(defaultStyle);
         }
         info = job.getFailure();
         cell = row.createCell(colNo++);
         if (info != null) {
            cell.setCellValue(info);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            // Failure text may span several lines, so only this column uses the wrapping style.
            cell.setCellStyle(multiLineStyle);
         }

         cell = row.createCell(colNo++);
         final String fn = job.getFileName();
         if (fn != null) {
            if (request != null) {
               // The link points to the downloadFile action, with the job's objectId, file name
               // and format as parameters, so clicking it in the sheet fetches that job's report
               // file.
               final StringBuilder url = new StringBuilder(
                     ActionUtils.getActionURL(request, "downloadFile"));
               URLUtils.addParam(url, "objectId", job.getObjectId());
               URLUtils.addParam(url, "file", fn);
               URLUtils.addParam(url, "format", job.getFormat());
               final Hyperlink link = createHelper.createHyperlink(Hyperlink.LINK_URL);
               link.setAddress(url.toString());
               cell.setHyperlink(link);
               cell.setCellStyle(hlinkStyle);
               cell.setCellValue(fn);
            } else {
               cell.setCellValue(fn);
               cell.setCellType(HSSFCell.CELL_TYPE_STRING);
               cell.setCellStyle(defaultStyle);
            }
         }
         rowNo++;
      }
      // Columns are sized only after all rows exist, so the widths fit the longest content in each
      // column.
      for (colNo = 0; colNo < headers.length; colNo++) {
         sheet.autoSizeColumn(colNo);
      }
      // Freezing below row 0 keeps the header row visible while scrolling through the jobs.
      sheet.createFreezePane(0, 1);
      wb.write(out);
      // The flush pushes any bytes left in the buffered wrapper to the underlying stream before it
      // is closed.
      out.flush();
      out.close();
   }
}
