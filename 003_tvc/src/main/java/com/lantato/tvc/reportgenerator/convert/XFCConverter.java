package com.lantato.tvc.reportgenerator.convert;

import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.producer.TempDataFile;
import com.lantato.tvc.reportgenerator.xfc.OutputFormat;
import com.lantato.tvc.reportgenerator.xfc.XFCUtils;
import com.lantato.tvc.xmlmind.fo.converter.OutputDestination;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * XFCConverter loads FO data and converts it to the final format using
 * the Formatting Objects Converter 'XFC'
 * 
 */
public class XFCConverter extends TransformingConverter {

	private static final long serialVersionUID = 1L;

	private final OutputFormat outputFormat;
	
	public static XFCConverter getInstance() {
		return instance;
	}
	private static XFCConverter instance = new XFCConverter();

	public XFCConverter() {
		// A null output format is passed through to the converter factory.
		this(null);
	}

	public XFCConverter(OutputFormat outputFormat) {
		this.outputFormat = outputFormat;
	}


	public final OutputFormat getOutputFormat() {
		return outputFormat;
	}
	
	/**
	 * Transforms the input to FO and converts it to the final format
	 * using XFC, with the specified transformer and parameters within
	 * the conversion context.
	 * 
	 * @param transformer the transformer to use
	 * @param ctx the context
	 * @throws TransformerException if a transformation error occurs
	 * @throws IOException if IO errors occur
	 */
	protected void perform(Transformer transformer, ConverterCtx ctx) throws TransformerException, IOException, Exception {

		TempDataFile temp = null;
		try {
			// The FO output is buffered in a temporary file because the second step reads the
			// complete FO document as its input.
			temp = new TempDataFile("convert", "fo");
			OutputStream tempOut = temp.getOutputStream();
			
			// The setting defaults to false, so indentation is left as the stylesheet defines it
			// unless it is turned on.
			if (ctx.getReport().getSettings().getSetting("xfcTransformerNoIndent", false)) {
				transformer.setOutputProperty("indent", "no");
			}
			
			//Transform data to FO
			transformer.transform(
				new StreamSource(ctx.getInput()), 
				new StreamResult(tempOut));
			// The temp output must be flushed and closed before it is reopened for reading, or the
			// converter could see incomplete FO.
			tempOut.flush();
			tempOut.close();
			
			InputStream tempIn = temp.getInputStream();
			InputSource src = new InputSource(tempIn);
			OutputDestination dst = new OutputDestination(ctx.getOutput());
			XFCUtils.newConverter(ctx.getReport(), getOutputFormat())
				.convert(src, dst);
			tempIn.close();
			
		} finally {
			// The temp file is released even when the transform or the conversion fails.
			if (temp != null) {
				temp.release();
			}
		}
	}

}
