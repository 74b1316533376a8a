/*
 * Post-processor that wraps the report output in a ZIP archive holding one entry. When enabled,
 * init remembers the report's current file name for the entry, renames the report to the ZIP
 * extension and sets its content type. process relies on that remembered name, so it must run
 * after init; it copies the input into the entry in 4 KB chunks.
 */
package com.lantato.tvc.reportgenerator.postprocess.impl;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorCtx;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * PostProcessor that ZIPs the result
 * </p>
 */
public class ZIPPer implements PostProcessor {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ZIPPer.class);

	private static final String SETTING_NAME = "zip.fileName";

	private static final String SETTING_EXTENSION = "zip.fileExtension";

	private static final String SETTING_ENABLED = "zip.enabled";

	private boolean enabled;

	private String fileName;

	public ZIPPer() {
		super();
	}

	public void init(Report report) {
		ReportSettings s = report.getSettings();
		enabled = s.getSetting(SETTING_ENABLED, true);
		if (!enabled) {
			logger.info("Disabling ZIP compression...");
		} else {
			// The extension is normalised to start with a dot, so "zip" becomes ".zip".
			String ext = s.getSetting(SETTING_EXTENSION, ".zip");
			if (!ext.startsWith(".")) {
				ext = "." + ext;
			}
			String fileName = report.getFileName();
			// Captured before renaming, so the entry keeps the original name: report.pdf ends up
			// as an entry report.pdf inside report.zip.
			this.fileName = fileName;
			if (!fileName.endsWith(ext)) {
				// Only the last extension is replaced: "a.b.pdf" becomes "a.b.zip", and a name
				// without a dot just gets the extension appended.
				int i = fileName.lastIndexOf('.');
				if (i != -1) {
					fileName = fileName.substring(0, i);
				}
				report.setFileName(fileName + ext);
			}
			report.setContentType("application/zip");
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void process(PostProcessorCtx ctx) throws IOException {
		Report report = ctx.getReport();
		InputStream in = ctx.getInput();
		ZipOutputStream zip = new ZipOutputStream(ctx.createOutputStream());
		try {
			String name = fileName;
			// A non-blank zip.fileName setting overrides the entry name only, not the report's
			// file name.
			String zipName = report.getSettings().getSetting(SETTING_NAME);
			if (!StringUtils.isOnlyWhitespaceOrEmpty(zipName)) {
				name = zipName;
			}
			ZipEntry entry = new ZipEntry(name);
			zip.putNextEntry(entry);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				zip.write(buf, 0, len);
			}
			zip.closeEntry();

		} finally {
			// The input is closed even if copying fails.
			in.close();
		}
		zip.flush();
		zip.close();
	}

}
