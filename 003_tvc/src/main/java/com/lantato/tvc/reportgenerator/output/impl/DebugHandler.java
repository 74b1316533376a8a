/*
 * Debug output handler that ignores the report content and prints the report's settings and
 * transformer properties to standard output as a framed text block. Initialization does nothing.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.IOException;
import java.util.Iterator;

public class DebugHandler extends OutputHandlerBase {
	private static final long serialVersionUID = 1L;

	public DebugHandler() {
		super("debug", false);
	}

	@Override
	protected void initImpl(Report report) {
	}

	@Override
	public void process(OutputHandlerCtx ctx) throws IOException, TVCException {
		StringBuilder sb = new StringBuilder();
		ReportSettings rs = ctx.getReport().getSettings();
		Iterator<String> itr;

		// Left-padding an empty string to width 120 produces a full row of '=' or '-', which is
		// used as a frame line.
		String sep1 = StringUtils.leftpad("", 120, '=');
		String sep2 = StringUtils.leftpad("", 120, '-');

		sb.append(sep1);
		sb.append("\n\n").append(sep2).append("\nSettings:\n");
		sb.append(sep2);
		for (itr = rs.getSettingNames(); itr.hasNext();) {
			String name = itr.next();
			String[] values = rs.getSettings(name);
			// Each setting name is right-aligned in 30 characters, and all its values are joined
			// inside quotes. For example, the values a and b print as 'a', 'b'.
			sb.append(String.format("\n\t%30s = '%s'", name, StringUtils.concat(values, "', '")));
		}

		sb.append("\n");
		sb.append(sep2);
		sb.append("\nTransformer Properties:\n");
		sb.append(sep2);
		for (itr = rs.getTransformProperties().keySet().iterator(); itr.hasNext();) {
			String name = itr.next();
			// Transformer property values are expected to be strings, since each value is cast to
			// String.
			String value = (String) rs.getTransformProperties().get(name);
			sb.append(String.format("\n\t%30s = '%s'", name, value));
		}

		sb.append("\n\n").append(sep1);

		// Writes to standard output, not to the logger.
		System.out.println(sb.toString());
	}

}
