package com.lantato.tvc.xmlmind.fo.converter.odt;

import com.lantato.tvc.xmlmind.fo.converter.Context;
import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

/**
 * A fo:table-and-caption.
 */
public final class TableAndCaption 
{

  /** The caption, printed before or after the table depending on its side. */
  public Caption caption;
  public Table table;


  public TableAndCaption(Context context) 
  {
    initialize(context);
  }




  private void initialize(Context context) 
  {
  }


  public void layout(double referenceWidth, StyleTable styleTable) throws Exception 
  {
    if (table != null)
      this.table.layout(referenceWidth, styleTable);
  }


  // -----------------------------------------------------------------------
  // content.xml stuff.
  // -----------------------------------------------------------------------

  /**
   * Writes ODT XML equivalent.
   */
  public void print(PrintWriter w, Encoder e) 
  {
    // Side 0 puts the caption before the table and side 1 after it. Any other side value leaves
    // the caption unprinted.
    if (this.caption != null && this.caption.side == 0)
      this.caption.print(w, e);
    if (this.table != null)
      this.table.print(w, e);
    if (this.caption != null && this.caption.side == 1)
      this.caption.print(w, e);
  }


  /**
   * Determines minimum width of this table-and-caption instance.
   */
  public double minWidth() 
  {
    // The minimum width is the larger of the table's and the caption's. It is 0 when neither is
    // present.
    double w = 0;
    if (this.table != null)
      w = this.table.minWidth();
    if (this.caption != null) {
      double w0 = this.caption.minWidth();
      if (w0 > w)
        w = w0;
    }
    return w;
  }


  /**
   * Determines maximum width of this table-and-caption instance.
   */
  public double maxWidth() 
  {
    // The maximum width is the larger of the table's and the caption's. For example, a table at
    // 300 and a caption at 420 give 420.
    double w = 0;
    if (this.table != null)
      w = this.table.maxWidth();
    if (this.caption != null) {
      double w0 = this.caption.maxWidth();
      if (w0 > w)
        w = w0;
    }
    return w;
  }


}
