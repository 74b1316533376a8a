/*
 * Emits JavaScript into an HtmlWriter. It can open a script element, then appends variable
 * declarations, function calls and function blocks, and closes the element in finish(). Variable
 * values are serialised by a JSON converter that streams its text through the inner WriterAdapter
 * back into the same HtmlWriter, so declarations and their values come out in call order. All text
 * is written with escaping turned off, and pretty printing is fixed on, so each statement ends
 * with a newline. Callers must call finish() once when done and pair each startFunction with
 * endFunction.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.annotation.Remove2016;
import com.lantato.tvc.core.util.JavaToJsConverter;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.core.util.json.JSONRaw;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScriptWriter {
	
	private static final Logger logger = Logger.getLogger(ScriptWriter.class);
	/**
	 * Declaration prefix: the first %s is "var " or empty and the second is the name, so ("var ",
	 * "x") gives var x=.
	 */
	private static final String DECLARATION_BEGIN = "%s%s=";
	private static final String DECLARATION_END = ";";
	/**
	 * Receives every piece of script text; finish() hands it back to the caller.
	 */
	private final HtmlWriter writer;
	private final JSON json;
	/**
	 * Always true here; it drives both the newlines from addNewLine and the JSON converter's
	 * pretty output.
	 */
	private final boolean prettyPrint;
	private final boolean omitScriptElement;
	private final WriterAdapter out;
	
	
	public ScriptWriter(final HtmlWriter writer){
		this(writer, null, false);
	}
	public ScriptWriter(final HtmlWriter writer, final boolean omitScriptElement){
		this(writer, null, omitScriptElement);
	}
	public ScriptWriter(final HtmlWriter writer, final String type){
		this(writer, type, false);
	}
	/**
	 * Writes the opening script tag during construction, so the HtmlWriter must already be
	 * positioned where the script belongs. A null or blank type falls back to text/javascript.
	 */
	public ScriptWriter(final HtmlWriter writer, final String type, boolean omitScriptElement){
		this.writer = writer;
		// Must be set before addNewLine runs below, because that method reads it.
		this.prettyPrint = true;
		if(!omitScriptElement){
			writer.startElement("script").addAttribute("type", StringUtils.isOnlyWhitespaceOrEmpty(type) ? "text/javascript" : type);
			writer.finish();
			addNewLine();
		}
		this.omitScriptElement = omitScriptElement;
		json = new JSON(prettyPrint);
		out = new WriterAdapter();
	}
	
	/**
	 * Writes the closing script tag only if the constructor opened one, and returns the HtmlWriter
	 * so the caller can keep building HTML.
	 */
	public HtmlWriter finish(){
		if(!omitScriptElement){
			writer.endElement("script").finish();
		}
		return writer;
	}
	
	/**
	 * Appends raw script text; null is ignored.
	 */
	public ScriptWriter add(String text){
		if(text != null){
			addText(text);
		}
		return this;
	}
	
	private ScriptWriter addText(String text){
		// The false flag asks the HtmlWriter not to escape, so quotes and operators reach the
		// script unchanged.
		writer.addText(text, false);
		return this;
	}
	
	/**
	 * Looks up the localised message for the key and declares it as a var, serialised like any
	 * other value.
	 */
	public ScriptWriter addMsgVar(Locale loc, String name, String key){
		return addVarValue(name, MessageUtils.getMessage(loc, key));
	}
	
	public ScriptWriter addMsgVar(Locale loc, String name, String key, Object ... params){
		return addVarValue(name, MessageUtils.getMessage(loc, key, params));
	}
	
	public ScriptWriter addVar(String name, String ... values){
		return addVarValue(name, values);
	}

	public ScriptWriter addNullVar(String name)
	{
		return addVarValue(name, null);
	}

	public <T> ScriptWriter addVar(String name, T value){
		return addVarValue(name, value);
	}

	/**
	 * With var false a plain assignment is written, such as tvc.x=..., which allows dotted names.
	 */
	public <T> ScriptWriter addVar(boolean var, String name, T value){
		return addVarValue(var, name, value);
	}

	private <T> ScriptWriter addVarValue(String name, T value)
	{
		return addVarValue(true, name, value);
	}

	
	/**
	 * A blank name writes nothing and only logs a warning. Otherwise the output is the prefix, the
	 * name, =, the JSON form of value, ; and a newline. For addVar("test", "v") this is var test=
	 * followed by the converter's text for "v", then ;.
	 */
	private <T> ScriptWriter addVarValue(boolean var, String name, T value){
		if(StringUtils.isNotBlank(name)){
			addText(String.format(DECLARATION_BEGIN, var ? "var " : "", name));
			try{
				json.convert(out, value);
			}
			catch (IOException ex)
			{
				logger.warn("Not a valid script value : " + value);
				// Text the converter already streamed before failing may remain in front of this
				// null.
				addText("null"); //json compatible
			}
			addText(DECLARATION_END);
			addNewLine();
		}
		else{
			logger.warn("Not a valid Java identifier: 'null'");
		}

		return this;
	}

	/**
	 * Adds a variable to the javascript stream.
	 *
	 * @param name The name of the variable.
	 * @param value The value of the variable.
	 * @param getters Parse getter methods in <value>
	 * @param setters Parse setter methods in <value>
	 *
	 * @return This.
	 */
	@Deprecated
	@Remove2016
	public ScriptWriter addVar(final String name, final Object value, final boolean getters, final boolean setters) {
		// Runs the value through a converter with getter and setter parsing before the usual JSON
		// serialisation.
		return addVarValue(name, (new JavaToJsConverter(getters, setters)).convert(value));
	}



	@Deprecated
	@Remove2016
	public ScriptWriter addVar(boolean var, String name, String value, boolean quote,	boolean escape)
	{
		// If value is blank, or quote and escape are both set, the String goes to the JSON
		// converter unchanged. Otherwise it is escaped and/or wrapped in single quotes as
		// requested, then wrapped in JSONRaw so it is written verbatim. With both flags false,
		// test'test is written exactly as given.
		Object data = value;

		if (StringUtils.isNotBlank(value) && !(quote && escape))
		{
			if (escape)
			{
				value = StringUtils.escapeJavaString(value);
			}

			if (quote)
			{
				value = String.format("'%s'", value);
			}

			data = new JSONRaw(value);
		}

		return addVarValue(var, name, data);
	}
	
	/**
	 * Arguments are written verbatim between commas, so string literals must carry their own
	 * quotes. For example, addCall("f", "a", "'b'") gives f(a,'b'); and a newline. A null name
	 * writes nothing, and null or empty args give f();.
	 */
	public ScriptWriter addCall(String functionName, String ... args){
		if(functionName != null){
			addText(functionName);
			addText("(");
			if(args != null){
				for(int i = 0; i < args.length; i++){
					if(i > 0){
						addText(",");
					}
					addText(args[i]);
				}
			}
			addText(");");
			addNewLine();
		}
		return this;
	}
	
	/**
	 * Writes function name(args){ and a newline; the body comes from add() and is closed by
	 * endFunction(). A null name writes nothing, yet endFunction still writes }.
	 */
	public ScriptWriter startFunction(String functionName, String ... args){
		if(functionName != null){
			addText("function ");
			addText(functionName);
			addText("(");
			writeArgs(args);
			addText("){");
			addNewLine();
		}
		return this;
	}
	
	/**
	 * Same comma joining as addCall, with no quoting or escaping.
	 */
	private void writeArgs(String[] args){
		if(args != null){
			for(int i = 0; i < args.length; i++){
				if(i > 0){
					addText(",");
				}
				addText(args[i]);
			}
		}
	}
	
	public ScriptWriter endFunction(){
		addNewLine();
		addText("}");
		addNewLine();
		return this;
	}
	
	private void addNewLine(){
		if(prettyPrint){
			addText("\n");
		}
	}
	
	/**
	 * Bridges the JSON converter's Writer output into addText, so converted values land in the
	 * HtmlWriter in order. flush and close do nothing because the HtmlWriter, not this adapter,
	 * owns the output.
	 */
	private class WriterAdapter extends Writer {

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			addText(new String(cbuf, off, len));
		}

		@Override
		public void flush() throws IOException {
			// Do nothing
		}

		@Override
		public void close() throws IOException {
			// Do nothing
		}
		
	}
	
	/**
	 * Demo that writes a head with one script block to standard output, covering each declaration
	 * form, calls and a function.
	 */
	public static void main(String[] args) throws IOException{
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		HtmlWriter w = HtmlWriterFactory.newWriter(out);
		w.startElement("html").startElement("head");
		ScriptWriter sw = new ScriptWriter(w);
		sw.addVar("test", "value of first var");
		sw.addVar("test1", "value with escapes \"double quotes\" 'single quotes'");
		sw.addVar("test2", true);
		sw.addVar("test3", 1.22D);
		sw.addVar("test4", 10);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("test 1", 1D);
		map.put("test2", "foo");
		sw.addVar("test5", map);
		sw.addVar("test6", new String[]{"S1", "S2", "S3"});
		sw.addVar("test7", new JSONRaw("{ raw : { test : 4545 } }"));
		sw.addVar(false, "tvc.test8", 5677);
		sw.addVar(false, "tvc.test9", "test'test", false, true);
		sw.addVar(false, "tvc.test10", "test'test", false, false);
		sw.addVar(false, "tvc.test11", "test'test", true, false);
		sw.addVar(false, "tvc.test12", "test'test", true, true);
		sw.addVar(null, "null var");
		sw.addVar("", "blank var");
		sw.addCall("tvc.noContextMenu");
		sw.addCall("tvc.noContextMenu", "document");
		sw.startFunction("testMe", "arg0", "arg1", "arg2", "arg3");
		sw.add("alert('hello');");
		sw.endFunction();
		sw.finish();
		w.endElement("head").endElement("html");
		w.flushAndClose();
	}
	
}
