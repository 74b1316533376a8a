/*
 * Runs a configured MQL statement as one report section and writes its output into the report's
 * XML writer in one of three forms: plain text, parsed XML copied through, or XML transformed by
 * an XSLT stylesheet. When the named data set's result is a TableBean, processImpl saves that
 * table's object ids into a database set before running the statement and deletes the set in its
 * finally block. It also builds a macro map with ID, OBJECTID, USER and DATASET entries, and a
 * MacroParser substitutes these into the code along with select expressions. An active READ
 * transaction is committed before the set is saved, and a transaction is started again afterwards.
 * willProcess adds an ENOVIA version gate on top of the base section's exclusion setting.
 */
package com.lantato.tvc.reportgenerator.impl.adv;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.SetUtils;
import com.lantato.tvc.core.db.aef.macro.KeyValueMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.CopyToWriterHandler;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.convert.StyleSheetResolver;
import com.lantato.tvc.reportgenerator.convert.XSLTConverter;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Special section which executes a "raw" MQL statement and prints the resulting output directly to the target document.
 * 
 */
public class MQLSection extends Section {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MQLSection.class);
	
	/**
	 * The MQL text, which may contain ${...} macros. When it is null or only whitespace,
	 * processImpl logs a warning and writes nothing.
	 */
	private String code;
	/**
	 * Name of the data set whose TableBean result supplies object ids. The same name is used for
	 * the temporary database set.
	 */
	private String dataSet;
	/**
	 * When true, the MQL result is parsed as XML instead of being written as text.
	 * setXsltStylesheet overwrites this flag.
	 */
	private boolean xmlOutput;
	private String xsltStylesheet;
	private boolean executeAsSuperUser;
	
	private String requiredEnoviaVersion;
	
	public MQLSection() {
	}
	
	/**
	 * Copies every field, including the base section's id, so the copy is excluded or debugged
	 * under the same id as the original.
	 */
	public MQLSection(MQLSection other) {
		super(other);
		this.code = other.code;
		this.dataSet = other.dataSet;
		this.xmlOutput = other.xmlOutput;
		this.xsltStylesheet = other.xsltStylesheet;
		this.executeAsSuperUser = other.executeAsSuperUser;
		this.requiredEnoviaVersion = other.requiredEnoviaVersion;
	}


	public Section copy() {
		return new MQLSection(this);
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}
	
	public boolean isXmlOutput() {
		return xmlOutput;
	}
	
	public void setXmlOutput(boolean xmlOutput) {
		this.xmlOutput = xmlOutput;
	}
	
	public String getXsltStylesheet() {
		return xsltStylesheet;
	}
	
	public void setXsltStylesheet(String xsltStylesheet) {
		// An empty stylesheet is stored as null and turns XML output off, while a non-empty one
		// turns it on. To override that, call setXmlOutput after this setter.
		this.xsltStylesheet = StringUtils.nullIfEmpty(xsltStylesheet);
		setXmlOutput(this.xsltStylesheet != null);
	}
	
	public boolean isExecuteAsSuperUser() {
		return executeAsSuperUser;
	}
	
	public void setExecuteAsSuperUser(boolean executeAsSuperUser) {
		this.executeAsSuperUser = executeAsSuperUser;
	}
	
	/**
	 * If defined this section will be skipped unless the current ENOVIA
	 * version is later than or equal to this.
	 */
	public String getRequiredEnoviaVersion() {
		return requiredEnoviaVersion;
	}
	
	public void setRequiredEnoviaVersion(String requiredEnoviaVersion) {
		this.requiredEnoviaVersion = StringUtils.nullIfEmpty(requiredEnoviaVersion);
	}

	@Override
	protected void debugOther(Debugger d) {
		d.add("code", getCode());
		d.add("dataSet", getDataSet());
		d.add("xmlOutput", isXmlOutput());
		d.add("executeAsSuperUser", isExecuteAsSuperUser());
		
		String rve = getRequiredEnoviaVersion();
		if (rve != null) {
			d.add("requiredEnoviaVersion", rve);
		}
		
		String xslt = getXsltStylesheet();
		if (xslt != null) {
			d.add("xsltStylesheet", xslt);
		}
	}

	@Override
	protected boolean willProcess(ReportCtx ctx) {
		if (super.willProcess(ctx)) {
			String requiredEnoviaVersion = getRequiredEnoviaVersion();
			// The version check runs only when a required version is configured. Equal versions
			// pass, because only isBefore causes a skip.
			if (requiredEnoviaVersion != null) {
				MxVersion ver = MxVersion.get(requiredEnoviaVersion);
				MxVersion curr = MxVersion.current();
				if (curr.isBefore(ver)) {
					if (logger.isInfoEnabled()) {
						logger.info("Skipping section as current ENOVIA version is before the required [current=" +
									curr.toString() + ", required=" + ver.toString() + "]");
					}
					
					return false;
				}
			}
			
			return true;
		}
		
		return false;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processImpl(ReportCtx ctx) throws TVCException, IOException {
		String code = getCode();
		if (StringUtils.isOnlyWhitespaceOrEmpty(code)) {
			logger.warn("No code specified?");
			return;
		}
		
		
		String setName = null;
		// Records that a READ transaction was committed here, so the finally block knows it must
		// start a transaction again.
		boolean restartReadTransaction = false;
		try {
			TableBean<?> input = getTableBean(ctx, getDataSet());
			if (input != null) {
				TxContext txc = TxManager.getLocalTxContext();
				// An active READ transaction is committed before the set is saved, so the save
				// runs outside it.
				if (txc.getTransactionType() == TxType.READ) {
					txc.commit();
					restartReadTransaction = true;
				}
				// setName is assigned only here, so it is non-null exactly when a set was saved.
				// The DATASET macro and the cleanup in finally both depend on this.
				SetUtils.saveObjectsIntoSet(setName = getDataSet(), TableUtils.getObjectIds(input), false);
			}
			
			Map<String, String> m = new HashMap<String, String>();
			// ID and OBJECTID map to the same source object id, so "${ID}" and "${OBJECTID}"
			// expand identically. Without a source object, neither macro is defined.
			if (ctx.getReport().hasSourceObject()) {
				String id = ctx.getReport().getSourceObject().getId();
				m.put("ID", id);
				m.put("OBJECTID", id);
			}
			m.put("USER", TxManager.getCurrentUser());
			if (setName != null) {
				m.put("DATASET", setName);
			}
			
			MacroParser mp = new MacroParser();
			// Map keys are matched between "${" and "}", and select expressions are handled by the
			// second resolver.
			mp.add(new KeyValueMacroResolver("${", "}", m));
			mp.add(SelectExpressionMacroResolver.getInstance());
			
			// The code is macro-expanded and trimmed, then run either through the privileged call
			// or the plain mql call, depending on executeAsSuperUser.
			String result = (isExecuteAsSuperUser()) ?
				MQLUtils.doPrivilegedMQL(mp.parse(code).trim()) : 
					MQLUtils.mql(mp.parse(code).trim());
			
			// Blank output only logs a warning. Nothing is written and no exception is thrown.
			if (StringUtils.isOnlyWhitespaceOrEmpty(result)) {
				logger.warn("No output from MQL execution!");				
			}
			else if (isXmlOutput()) {
				/*
				 * If XML output the result of the MQL statement is
				 * written as raw data.
				 */
				try {
					/*
					 * The input is assumed to be XML output of
					 * an MQL output statement and is parsed here. 
					 */
					XMLReader reader = XMLReaderFactory.createXMLReader();
					reader.setEntityResolver(KeyValueEntityResolver.newMatrixProductVersionResolver());
					reader.setErrorHandler(DefaultErrorHandler.INSTANCE);
					
					// The result is trimmed because XML does not allow whitespace before the XML
					// declaration.
					InputSource inputSource = new InputSource(new StringReader(result.trim()));
					
					String xslt = getXsltStylesheet();
					if (xslt != null) {
						/*
						 * Apply a transformation on the XML.
						 * 
						 * Also the output is assumed to be XML data, which is
						 * then forwarded to the final report writer.
						 */
						StyleSheetResolver ssr = new StyleSheetResolver(ctx.getReport().getLocale());
						// One StyleSheetResolver, built with the report locale, loads the main
						// stylesheet and also acts as the URI resolver for anything the stylesheet
						// references.
						Source xslSource = ssr.resolveSource(xslt);
						 
						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						transformerFactory.setURIResolver(ssr);
						transformerFactory.setErrorListener(XSLTConverter.getInstance());
						Transformer transformer = transformerFactory.newTransformer(xslSource);
						transformer.setOutputProperty(OutputKeys.ENCODING, TVCSystem.getInstance().getEncoding());
						// The XML declaration is omitted because the output is inserted into the
						// report document that is already being written.
						transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						
						// Wrapping the configured reader in a SAXSource keeps its entity resolver
						// and error handler active during the transform. Output reaches the report
						// through XMLWriterWriter.
						transformer.transform(new SAXSource(reader, inputSource), new StreamResult(new XMLWriterWriter(ctx.getWriter())));
					}
					else {
						/*
						 * Just write what we got, assuming it is valid XML.
						 */
						reader.setContentHandler(new CopyToWriterHandler(ctx.getWriter()));
						// Parse events are copied directly to the report writer, with no
						// transformation.
						reader.parse(inputSource);
					}
				}
				catch (Exception t) {
					// Failures from creating the reader, parsing or transforming are all wrapped
					// in a single TVCException.
					throw new TVCException("Unable to read/parse/transform XML data from MQL output", t);
				}
			}
			else {
				/*
				 * Text output is written to the target writer.
				 */
				ctx.getWriter().addText(result);
			}
		}
		finally {
			// The set is deleted even when the MQL execution or the output step throws.
			if (setName != null) {
				SetUtils.deleteSet(setName);
			}
			
			// Whatever transaction is active now is committed first, then start(false) starts a
			// new one, replacing the READ transaction committed earlier.
			if (restartReadTransaction) {
				TxContext txc = TxManager.getLocalTxContext();
				if (txc.getTransactionType() != TxType.INACTIVE) {
					txc.commit();
				}
				
				txc.start(false);
			}
		}
	}
	
	/**
	 * Returns the data set result only when it is a TableBean; any other result gives null.
	 */
	private TableBean<?> getTableBean(ReportCtx ctx, String dataSet) throws TVCException {
		Object o = ctx.getDataSetResult(dataSet);
		if (o instanceof TableBean) {
			return (TableBean<?>)o;
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * Adapts XMLWriter to java.io.Writer so the Transformer's StreamResult can write into the
	 * report. Each character chunk becomes one addText call with false as its second argument.
	 * flush and close do nothing, so the report writer stays open for later sections.
	 */
	private static final class XMLWriterWriter extends Writer {
		private final XMLWriter writer;
		private XMLWriterWriter(XMLWriter writer) {
			this.writer = writer;
		}
		
		public void write(char cbuf[], int off, int len) throws IOException {
			writer.addText(new String(cbuf, off, len), false);
		}
		
		public void flush() throws IOException {
		}
		
		public void close() throws IOException {
		}
	}
	
	
}
