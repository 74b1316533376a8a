package com.lantato.tvc.core.xml.http.dom;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.xml.http.XMLAction;
import com.lantato.tvc.core.xml.http.XMLHttpRequest;
import com.lantato.tvc.core.xml.http.XMLHttpResponse;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>A special version of {@link XMLAction} that provides access to the
 * {@link DOMMessage} class.</p>
 * 
 * <p>The {@link DOMMessage} class wraps the HTTP request and its DOM structure
 * and makes it available for subclasses of the <code>DOMAction</code>.</p>
 */
public abstract class DOMAction extends XMLAction {

  /**
   * The logger instance.
   */
  private static final Logger logger = Logger.getLogger(DOMAction.class);

  
  /** Construct a new (empty) DOMAction.
   */
  public DOMAction() {
  }

  /** Construct a new DOMAction with the given properties.
   */
  public DOMAction(boolean usesTransactions,
                   boolean ignoreClientTasks,
                   TxType txType) {

    super(usesTransactions, ignoreClientTasks, txType);
  }


  /**
   * Final so every subclass runs inside the set/release pair below; subclasses implement
   * execute(DOMMessage) instead.
   */
  @Override
  public final void execute(XMLHttpRequest request,
                            XMLHttpResponse response) throws Exception {

    if (logger.isDebugEnabled()) {
      logger.debug("Handling request. About to create DOMMessage.");
    }
    // Built before the thread-local is set, so a parse failure in the constructor propagates
    // without ever binding a message to the thread.
    DOMMessage msg = new DOMMessage(request, response, servlet.getServletContext());
    try {
      DOMMessage.set(msg);
      if (logger.isDebugEnabled()) {
        logger.debug("DOMMessage created. About to invoke execute.");
      }
      execute(msg);
    } finally {
      // Runs even when execute throws, so a pooled servlet thread never keeps this request's
      // message for the next request.
      DOMMessage.release();
    }
  }

  /**
   * Called with DOMMessage.getInstance() already returning the same message on this thread.
   */
  protected abstract void execute(DOMMessage message) throws Exception;
}
