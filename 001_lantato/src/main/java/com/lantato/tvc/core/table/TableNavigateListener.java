package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;

import java.util.EventListener;

/**
 * Listener which listens when table navigation is performed.
 */
public interface TableNavigateListener extends EventListener {

  /**
   * Fired when table has navigated.
   * 
   * @param e navigate event
   * @throws TVCException if listener can not handle event
   */
  public void didNavigate(TableNavigateEvent e) throws TVCException;

}
