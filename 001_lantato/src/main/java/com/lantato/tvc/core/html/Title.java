package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * Title is a HTML component class for representing a HTML &lt;TITLE&gt; element.  By itself, this HTML element does not provide much
 * value; however, it is an important component of any meaningful &lt;HEAD&gt; element.
 *
 */
public class Title extends HtmlContainer {

    /**
     * Creates a title element without any properties and which will not be initialized with any start-up content.
     * <p>Source example:<br/>
     * &nbsp;&nbsp;&nbsp;&lt;TITLE&gt;</p>
     */
    public Title() {
        this(null, null);
    }    
    
    /**
     * Creates a title element and will not be initialized with any start-up content.
     * 
     * @param properties the optional properties
     * <p>Source example:<br/>
     * &nbsp;&nbsp;&nbsp;&lt;TITLE&gt;</p>
     */
    public Title(Map<String, String> properties) {
        this(properties, null);
    }
    
    /**
     * Creates a title element without any properties and initialized with the specified text.
     * 
     * @param text the initial text, null for empty
     * <p>Source example:<br/>
     * &nbsp;&nbsp;&nbsp;&lt;TITLE&gt;My Title&lt;/TITLE&gt;</p>
     */
    public Title(String text) {
        this(null, text);
    }
    
    /**
     * Creates a title element initialized with the specified text.
     * 
     * @param properties the optional properties
     * @param text the initial text, null for empty
     * <p>Source example:<br/>
     * &nbsp;&nbsp;&nbsp;&lt;TITLE&gt;My Title&lt;/TITLE&gt;</p>
     */
    public Title(Map<String, String> properties, String text) {
        // The tag name is passed to the container as "TITLE"; the third argument is passed as
        // true.
        super("TITLE", properties, true);
        // Null text adds nothing, so the title stays empty instead of holding a null child.
        if (text != null) {
            add(text);
        }
    }

}
