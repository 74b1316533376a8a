/*
 * A body tag that turns lines of the form "name|messageKey", or a bare "messageKey", into a JSON
 * object that maps each name to its localized message. The object can be assigned to a JavaScript
 * variable named by var and wrapped in a script element when scriptTag is set. All work happens in
 * _doEndTag after the body is evaluated, and doFinally clears both attributes for the next use.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class I18NLabelsTag extends PooledBodyTagSupport
                           implements TryCatchFinally {

    private static final long       serialVersionUID = 1L;
    /**
     * Twenty entries holding the literal texts "{0}" to "{19}", passed as arguments to every
     * message lookup.
     */
    private static final Object[]   DUMMY_ARGS = create(20);

    private String  var;
    private boolean scriptTag;

    /**
     * Builds placeholder texts by index, for example create(3) gives "{0}", "{1}", "{2}".
     */
    private static String[] create(int count) {
        String[] ret = new String[count];
        for(int i = 0; i < count; i++)
            ret[i] = String.format("{%d}",i);
        return ret;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public boolean isScriptTag() {
        return scriptTag;
    }

    public void setScriptTag(boolean scriptTag) {
        this.scriptTag = scriptTag;
    }

    @Override
    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }

    @Override
    public void doFinally() {
        reset();
    }

    /**
     * Restores the defaults: no variable name and no script wrapper.
     */
    private void reset() {
        var = null;
        scriptTag = false;
    }

    @Override
    protected int _doEndTag() throws JspException {
        // A tag with no body content leaves content null, which trimToEmpty turns into an empty
        // string.
        String content = null;
        if(bodyContent != null) {
            content = bodyContent.getString();
            bodyContent.clearBody();
        }
        // A null split result is replaced by an empty array, so an empty body yields an empty JSON
        // object.
        String[] items = StringUtils.split(StringUtils.trimToEmpty(content),"\r\n");
        if(items == null) items = StringUtils.EMPTY_STRING_ARRAY;
        // A HashMap, so a repeated name keeps the message of its last line, and JSON key order
        // does not follow body order.
        Map<String,String> keyValues = new HashMap<String,String>();
        for(String item : items) {
            String key;
            // Splits at the first '|' only. "save|tvc.label.save" maps name "save" to the message
            // for "tvc.label.save", while a bare "tvc.label.x" uses that text as both name and
            // key. Both parts are trimmed and unquoted.
            int sep = item.indexOf('|');
            if(sep == -1) {
                key = item;
            } else {
                key = item.substring(0,sep);
                item = item.substring(sep+1);
            }
            keyValues.put(StringUtils.unquote(key.trim()),
                    MessageUtils.getMessage(pageContext,StringUtils.unquote(item.trim()),DUMMY_ARGS));
        }
        HtmlWriter w = HtmlWriterFactory.newWriter(pageContext.getOut());
        if(scriptTag) {
            w.startElement("script").addAttribute("type","text/javascript");
        }
        // With var "labels" the output reads var labels={...}; and without var only the JSON
        // object is written.
        if(var != null) {
            w.addText("var ",false).addText(var,false).addText("=",false);
        }
        w.addText(JSONWriter.toJSONString(keyValues),false);
        if(var != null) {
            w.addText(";",false);
        }
        if(scriptTag) {
            w.endElement("script");
        }
        w.finish();
        // EVAL_PAGE lets the rest of the JSP page continue after the tag.
        return EVAL_PAGE;
    }

}
