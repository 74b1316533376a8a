package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;

/**
 * Table navigate listener adapter.
 */
public class TableNavigateAdapter implements TableNavigateListener {

  /*
   * (non-Javadoc)
   * @see com.lantato.tvc.core.table.TableNavigateListener#didNavigate(com.lantato.tvc.core.table.TableNavigateEvent)
   */
  @Override
  public void didNavigate(TableNavigateEvent e) throws TVCException {
  }

}
