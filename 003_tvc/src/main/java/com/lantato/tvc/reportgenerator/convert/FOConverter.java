package com.lantato.tvc.reportgenerator.convert;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Application;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.def.impl.mx.SchemaConstants;
import com.lantato.tvc.reportgenerator.fop.FOP;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The FOConverter performs conversions from either XSL-FO or custom XSLT
 * to a final report format (such as PDF) using the Apache FO-processor.
 * 
 */
public class FOConverter extends TransformingConverter {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = Logger.getLogger(FOConverter.class);


	/**
	 * Gets the instance of this converter.
	 * 
	 * @return the converter
	 */
	public static FOConverter getInstance() {
		return instance;
	}
	private static FOConverter instance = new FOConverter();


	/**
	 * Performs a conversion to the Apache FO format using the 
	 * specified transformer and parameters within the conversion
	 * context.
	 * 
	 * @param transformer the transformer to use
	 * @param ctx the context
	 * @throws TransformerException if a transformation error occurs
	 * @throws IOException if IO errors occur
	 */
	@Override
	protected void perform(Transformer transformer, ConverterCtx ctx)
			throws TransformerException, IOException, Exception {
		// The transform output goes straight into the result chosen by getResult, so the same call
		// either feeds a FOP renderer or writes the raw transform output to the stream.
		transformer.transform(
			new StreamSource(ctx.getInput()), 
			getResult( ctx.getReport(), ctx.getOutput() ));
	}

	/**
	 * Gets the result to use for the transformation if FOP should
	 * be invoked
	 * @param report the report definition
	 * @param out the FOP output stream
	 * @return the result to use
	 */
	protected javax.xml.transform.Result getResult(Report report, OutputStream out) throws Exception {

		Type mt = null;
		Format format = report.getFormat();
		if (format != null) {
			mt = format.getType();
		}
		Result result = null;
		if (mt != null) {
			boolean useNewFop = report.getSettings().getUseNewFOP();
			int renderer = mt.getFOP0205Spec();
			String mime = mt.getMimeType();

			// A renderer of -1 means the type has no FOP 0.20.5 renderer; if it still has a MIME
			// type, the newer FOP is forced regardless of the report setting.
			if (renderer == -1 && mime != null) {
				useNewFop = true;
			}
			// The newer FOP has no SVG renderer, so SVG is always rendered by FOP 0.20.5.
			if (mt == Type.SVG) {
				useNewFop = false;
			}

			// When debug is on, the full upgrade guidance is logged at debug level; otherwise only
			// a one-line warning is logged when the old FOP is used.
			if (logger.isDebugEnabled()) {
				logger.debug("About to perform XSL-FO conversion...");
				if (useNewFop) {
					logger.debug("    Will use the latest FOP version");
				} else {
					//Print info to inform about latest FOP version
					StringBuilder s = new StringBuilder();
					s.append("\n").append(StringUtils.leftPad("", 80, "-"));
					s.append("\nNOTE: Usage of the FOP version 0.20.5 is discouraged...\n");
					s.append("Please use the latest FOP version!\n");
					s.append("To configure using the latest FOP version, configure\n");
					s.append("this in any of the following ways:\n\n");
					s.append("[1] Globally:\n");
					s.append("    Modify the page object called '"); s.append(TVCSystem.getInstance().getProperty("tvc.reportgenerator.config.name", Application.getReportGeneratorConfigName())); s.append("'\n");
					s.append("    and add/modify a line within this file saying:\n");
					s.append("    defaultUseLatestFOP=true\n\n");
					s.append("[2] Per Report:\n");
					s.append("    Modify the report and add the useLatestFOP=true property.\n\n");
					s.append("    If you have stored your report in a business object,\n");
					s.append("    set this value within the attribute '"); s.append(SchemaConstants.conversionProperties.get()); s.append("'.\n\n");                                                
					s.append("    If you have stored your report in an XML file,\n");                                                        
					s.append("    set this value within the <Settings> section of the report, example:\n\n");
					s.append("    <Settings>\n");
					s.append("        <Setting name=\"useLatestFOP\" value=\"true\"/>\n");
					s.append("    </Settings>\n");
					s.append(StringUtils.leftPad("", 80, "-"));
					logger.debug(s.toString());
				}
			} else {
				//DEBUG isn't enabled
				if (!useNewFop) {
					logger.warn("Please upgrade to use latest FOP! (see admin guide for info)");
				}
			}

			// The newer FOP needs a MIME type and the old driver needs a renderer other than -1;
			// when neither pair is present, result stays null.
			if (useNewFop && mime != null) {
				result = new SAXResult(FOP.newFop(report, mime, out).getDefaultHandler());
			} else if(!useNewFop && renderer != -1) {
				result = new SAXResult(FOP.newDriver(report, out, renderer).getContentHandler());
			}
		}

		// Falls back to writing the transform output unchanged, which is what happens when the
		// report has no format, no type, or no usable renderer.
		if (result == null) {
			result = new StreamResult(out);
		}
		return result;
	}

}
