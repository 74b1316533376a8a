package com.lantato.tvc.reportgenerator.convert;

import com.lantato.tvc.core.io.WrappedIOException;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * TransformingConverter is an abstract converter 
 * that is in general based on one transformation-step and constructed
 * around the same context and for the same Stylesheet.
 * 
 */
public abstract class TransformingConverter implements Converter, ErrorListener {

	private final static Logger logger = Logger.getLogger(TransformingConverter.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Converts the input data specified by the conversion context
	 * and writes the result to the specified output stream.
	 * This method creates and initializes a {@link Transformer} and delegates
	 * to the subclass implementation contract as defined by
	 * the {@link #perform(Transformer, ConverterCtx)} method.
	 * 
	 * @param ctx the conversion context to use
	 * @throws IOException if IO errors occur
	 */
	public void convert(ConverterCtx ctx) throws IOException {
		try {
			// The transformer is created per call, so each conversion gets its own transformer and
			// parameters.
			perform( createTransformer(ctx), ctx);
		} catch (TransformerException te) {
			// Every failure, checked or not, reaches callers as a WrappedIOException, since
			// convert declares only IOException.
			throw new WrappedIOException(te);
		} catch (Exception e) {
			throw new WrappedIOException(e);
		}
	}
	
	/**
	 * Performs the actual transformation step, as defined by subclasses.
	 * 
	 * @param transformer the transformer to use for the transformation
	 * @param ctx the conversion context 
	 * @throws TransformerException if transformation errors occur
	 * @throws IOException if IO errors occur
	 */
	protected abstract void perform(Transformer transformer, ConverterCtx ctx) throws TransformerException, IOException, Exception;
	
	/**
	 * Creates the transformer to use for this conversion step.
	 * This method resolves the Stylesheet using the report-definition,
	 * attaches other properties such as report settings and 
	 * sets a custom error listener for any errors.
	 * 
	 * @param ctx the conversion context
	 * @return the transformer to use
	 */
	protected Transformer createTransformer(ConverterCtx ctx) throws javax.xml.transform.TransformerConfigurationException {
	    
	    Report report = ctx.getReport();
	    String stylesheetName = report.getStyleSheet();
	    StyleSheetResolver ssr = new StyleSheetResolver(report.getLocale());
	    // A null result here is passed on to newTransformer as is.
	    Source xslSource = ssr.resolveSource(stylesheetName);
        
        TransformerFactory transformerFactory = 
            TransformerFactory.newInstance();
        // The same resolver, with the report's locale, also handles xsl:include and xsl:import
        // references inside the stylesheet.
        transformerFactory.setURIResolver(ssr);
        transformerFactory.setErrorListener(this); 
        Transformer transformer = transformerFactory.newTransformer(xslSource);
        
        //Now apply the Settings
        Iterator <String> itr = report.getSettings().getTransformPropertyNames();
        // Each transform property from the report settings becomes a stylesheet parameter with the
        // same name.
        while (itr.hasNext()) {
            String name = itr.next();
            String value = report.getSettings().getTransformProperty(name);
            transformer.setParameter(name, value);
        }
        
        return transformer;
	}
	
	/**
	 * Called when an error occurs while the framework transforms the data
	 * whilst in the {@link TransformingConverter#convert(ConverterCtx)}
	 * method.
	 * 
	 * @param te the exception describing the error, cannot be null
	 */
	public void error(TransformerException te) throws TransformerException {
		// The error is only logged and not rethrown, so the transformation may go on after a
		// recoverable error.
		logger.error(te,te);
	}

	/**
	 * Called when an error occurring during the execution of the converter is
	 * so severe that the {@link TransformingConverter#convert(ConverterCtx)}
	 * cannot continue processing.
	 * 
	 * @param te the exception describing the severe error
	 */
	public void fatalError(TransformerException te) throws TransformerException {
		// Fatal errors are logged only; the transformer's own exception is what stops the
		// conversion.
		logger.fatal(te,te);
	}

	/**
	 * Called when a warning is encountered during the 
	 * {@link TransformingConverter#convert(ConverterCtx)} method.
	 * 
	 * @param te the exception describing the warning
	 */
	public void warning(TransformerException te) throws TransformerException {
		logger.warn(te,te);
	}
    
}
