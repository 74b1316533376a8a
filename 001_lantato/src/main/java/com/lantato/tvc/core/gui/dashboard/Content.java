package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the content (to display) in an overview using the "Content" type.
 *
 */
public class Content {

    /** Bootstrap implementation code, if any. May be <code>null</code>. */
    private String js;

    /** Data object to be passed to the setContent method. May be <code>null</code>. */
    private Object dataObject;

    /** Messages to display to the user. May not be <code>null</code>. */
    private final List<String> messages;

    public Content() {
        super();
        // The message list is created once and returned directly, so callers add messages by
        // changing the returned list.
        messages = new ArrayList<String>();
    }

    /**
     * Creates a new instance.
     *
     * @param js          bootstrap js
     * @param dataObject  data object
     */
    public Content(String js, Object dataObject) {
        this();
        this.js = js;
        this.dataObject = dataObject;
    }

    /**
     * @return Messages to display to the user. Never <code>null</code>.
     */
    public List<String> getMessages()
    {
        return messages;
    }

    /**
     * @return Bootstrap js code. Can be <code>null</code>.
     */
    public String getJavaScript()
    {
        return js;
    }

    /**
     * Sets the bootstrap js.
     *
     * @param js  code to be executed on browser.
     */
    public void setJavaScript(String js)
    {
        this.js = js;
    }

    /**
     * @return The data object to be passed to the setContent method. Can be <code>null</code>.
     */
    public Object getDataObject()
    {
        return dataObject;
    }

    /**
     * Sets the data object.
     *
     * @param obj  data object
     */
    public void setDataObject(Object obj)
    {
        dataObject = obj;
    }

}
