package com.lantato.tvc.core.taglib;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

/**
 * Abstract Tag class for iterating
 */
public abstract class AbstractIterationTag extends PooledBodyTagSupport {

    private static final long serialVersionUID = 1L;

    private String id;

    private String indexId;

    private int index;

    private Iterator<?> itr;

    /**
     * Sets the 'id' property to the specified value.
     * 
     * @param id The new 'id' propery value
     */
    public void setId(final String id) {

        this.id = id;
    }

    /**
     * Gets the 'id' property.
     * 
     * @return 'id' property
     */
    public String getId() {

        return this.id;
    }

    /**
     * Sets the 'indexId' property to the specified value.
     * 
     * @param indexId The new 'indexId' propery value
     */
    public void setIndexId(final String indexId) {

        this.indexId = indexId;
    }

    /**
     * Gets the 'indexId' property.
     * 
     * @return 'indexId' property
     */
    public String getIndexId() {

        return this.indexId;
    }

    /**
     * Sets the 'index' property to the specified value.
     * 
     * @param index The new 'index' propery value
     */
    public void setIndex(final int index) {

        this.index = index;
    }

    /**
     * Gets the 'index' property.
     * 
     * @return 'index' property
     */
    public int getIndex() {

        return this.index;
    }

    /**
     * Returns an iterator over the data associated with this tag instance,
     * or null if there is none.
     * 
     * @return the iterator
     */
    public abstract Iterator<?> getIterator();

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.taglib.PooledBodyTagSupport#_doStartTag()
     */
    @Override
    public int _doStartTag() {

        // create the iterator object
        itr = getIterator();

        // The body runs once per non-null element. A null or exhausted iterator skips the body
        // entirely.
        return processNext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
     */
    public int doAfterBody() throws JspException {

        // write the body
        if (bodyContent != null) {
            try {
                // Each pass is buffered. The buffer is flushed to the enclosing writer and cleared
                // so the next pass starts empty and output keeps iteration order.
                bodyContent.writeOut(bodyContent.getEnclosingWriter());
            }
            catch (final IOException e) {
                throw new JspException(e);
            }
            bodyContent.clearBody();
        }

        return processNext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.taglib.PooledBodyTagSupport#_doEndTag()
     */
    @Override
    public int _doEndTag() {

        // All per-use state is reset so a reused instance starts at index 0 with no leftover
        // iterator or attribute names.
        itr = null;
        index = 0;
        id = null;
        indexId = null;

        return EVAL_PAGE;
    }

    /**
     * Processes a pass by the iterator and handles moving the iterator for
     * the next pass.
     * 
     * @return SKIP_BODY or EVAL_BODY_BUFFERED
     */
    protected int processNext() {

        Object next = null;

        // get the next non-null element
        if (itr != null) {
            // Null elements are skipped, so the body never sees null and the index counts only
            // non-null elements. Example: [a, null, b] runs the body twice with indexes 0 and 1.
            while ((itr.hasNext()) && (next == null)) {
                next = itr.next();
            }
        }
        if (next == null) {

            // no more iterator left - clean up
            pageContext.removeAttribute(id);
            if (indexId != null) {
                pageContext.removeAttribute(indexId);
            }
            return SKIP_BODY;
        }
        else {

            // iterator left
            pageContext.setAttribute(id, next);
            if (indexId != null) {
                // Post-increment, so the first element is exposed with index 0.
                pageContext.setAttribute(indexId, Integer.valueOf(index++));
            }
            return EVAL_BODY_BUFFERED;
        }
    }
}
