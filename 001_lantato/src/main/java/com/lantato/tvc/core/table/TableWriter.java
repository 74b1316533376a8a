/*
 * Renders a table bean as a plain-text grid of dashes, plus signs and pipes. The constructor
 * records the visible columns as ColRef entries. write(OutputStream) first runs init, which sets
 * each column's width, and then prints a separator, a header row of labels and one block per table
 * data entry, each block closed by another separator. The column widths are state shared between
 * init and every printing method, so they are settled before any line is printed. Tables that are
 * StructureBean instances get an extra leading three-character column holding each node's level.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.StringUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Not</b> for GUI use. Writes a table to a stream in (similar to) ASCII format.
 */
@SuppressWarnings("unchecked")
public class TableWriter {

  /**
   * Wraps one visible column with its label, its display position and the widths used for layout;
   * only width changes after construction.
   */
  public static class ColRef {
    private final Column column;
    private final int preferredWidth; // Same length as label
    private final int minWidth;
    private final String label;
    private final int order;
    private int width;
    
    /**
     * preferredWidth is the label's length and the starting width. minWidth is the length of the
     * longest piece the label splits into at the "- " delimiters, which is the narrowest width the
     * shrink step in init assigns.
     */
    public ColRef(int order, Column column) {
      this.order = order;
      this.column = column;
      label = TableUtils.getLabelOrAlt(column);
      preferredWidth = label.length();
      width = preferredWidth;
      String[] s = StringUtils.split(label, "- ");
      int x = 0;
      for (int i = 0; i < s.length; i++) {
        x = Math.max(x, s[i].length());
      }
      minWidth = x; 
    }
    
    public Column getColumn() {
      return column;
    }
    
    public int getOrder() {
      return order;
    }
    
    public String getLabel() {
      return label;
    }
    
    public int getMinWidth() {
      return minWidth;
    }
    
    public int getPreferredWidth() {
      return preferredWidth;
    }
    
    public int getWidth() {
      return width;
    }
    
    /**
     * The result is capped at the preferred width, so with width 8, preferred 10 and extra 5 the
     * width becomes 10, and a column already at its preferred width stays there.
     */
    public void grow(int extra) {
      width = Math.min(width + extra, getPreferredWidth());
    }
    
    public void shrinkToMin() {
      width = getMinWidth();
    }
  }
  
  private final TableBean<?> table;
  private final boolean structure;
  private final ColRef[] columns;
  /**
   * Character budget for the whole grid, 100 unless changed; zero or less selects automatic sizing
   * in init.
   */
  private int totalWidth = 100;

  public TableWriter(TableBean<?> table) {
    if (table == null) {
      throw new NullPointerException();
    }
    this.table = table;
    structure = table instanceof StructureBean;
    List<ColRef> l = new ArrayList<ColRef>();
    // Order is the column's index among the visible columns, since the list size is read before
    // each add.
    for (Iterator i = this.table.getVisibleColumns(); i.hasNext(); ) {
      l.add(new ColRef(l.size(), (Column) i.next()));
    }
    columns = (ColRef[]) l.toArray(new ColRef[l.size()]);    
  }
  
  public int getColCount() {
    return columns.length;
  }
  
  /**
   * Set total width this table can occupy in output stream. If zero or less, then column width is automatically
   * adjusted to fit longest text. 
   * 
   * @param totalWidth total width (number of characters) a table can occupy 
   */
  public void setTotalWidth(int totalWidth) {
    this.totalWidth = totalWidth;
  }
  
  /**
   * Compute and returns table preferred width in number of characters.
   * 
   * @return preferred (ideal) width
   */
  public int getPreferredWidth() {
    int w = 0;
    for (int i = 0; i < getColCount(); i++) {
      w += columns[i].getPreferredWidth();
    }
    return w;
  }
  
  /**
   * Checks if table fits into {@link #setTotalWidth(int) totally allowed width}, if not column width is 
   * adjusted so table fits (and in case of expanding fits preferred width).
   */ 
  private void init() {
    // Automatic mode: each column gets the larger of its label length and the longest line of any
    // display value in the visible table data, with no upper bound.
    if (totalWidth <= 0) {
      for (int i = 0; i < getColCount(); i++) {
        int width = columns[i].getPreferredWidth();
        for (Iterator<? extends TableData> itr = table.getVisibleTableData(); itr.hasNext(); ) {
          TableData td = itr.next();
          Cell c = td.getRow().getCell(columns[i].getColumn());
          if (!c.hasValues()) {
            continue;
          }
          for (Iterator<CellValue> values = c.getValues(); values.hasNext(); ) {
            String[] v = StringUtils.split(values.next().getDisplayValue(), "\r\n");
            for (int j = 0; v != null && j < v.length; j++) {
              width = Math.max(width, v[j].length());
            }
          }
        }
        columns[i].width = width;
      }
      return;
    }
    // Two characters are kept back for structure tables. Shrinking walks the columns left to
    // right, taking each down toward its minimum until the excess is covered. For example,
    // preferred 30 and max 25 give diff 5; a column 12/8 drops to 8, saving 4, then a column 10/6
    // needs only 1 more and becomes 9, ending the loop. If the minimums cannot absorb the whole
    // difference, the grid stays wider than the budget.
    final int maxWidth = totalWidth - (structure ? 2 : 0); // Reserve 2 positions
    final int preferredWidht = getPreferredWidth();
    if (preferredWidht > maxWidth) {
      // Shrink columns
      int shrinked = 0;
      int diff = preferredWidht - maxWidth;
      for (int i = 0; i < getColCount(); i++) {
        int min = columns[i].getMinWidth();
        int pref = columns[i].getPreferredWidth();
        if (min != pref) {
          int d = pref - min;
          if (shrinked + d > diff) {
            columns[i].width = pref - (diff - shrinked);
            return;
          }
          columns[i].width = min;
          shrinked += d;
        }
      }
    } else if (preferredWidht < maxWidth) {
      // Grow columns
      int colCount = getColCount();
      if (colCount > 0) {
        // The surplus is split evenly by integer division, e.g. 60 spare characters over 3 columns
        // gives 20 each, before grow applies its cap.
        int extra = (maxWidth - preferredWidht) / colCount;
        for (int i = 0; i < colCount; i++) {
          columns[i].grow(extra);
        }
      }
    }
  }
  
  /**
   * Generates a report in ASCII-ish format and writes the stream to specified stream.
   * <p>
   * NOTE: Must not be called from GUI code.
   * 
   * @param out output stream
   */
  public void write(OutputStream out) {
    // init runs before every write, so the latest total width is used for layout.
    // OutputStreamWriter encodes with the platform default charset, and the stream is flushed but
    // never closed, so the caller keeps ownership of it.
    init();
    write(new OutputStreamWriter(out));
  }
  
  private void write(Writer writer) {
    PrintWriter pw = new PrintWriter(writer);
    try {
      // Rows come from getTableData rather than from the visible data measured in automatic mode.
      // With no rows, nothing at all is written, not even the header.
      Iterator<? extends TableData> itr = table.getTableData();
      if (itr.hasNext()) {
        writeRowSeparator(pw);
        writeColumns(pw);
        while (itr.hasNext()) {
          write(pw, itr.next());
        }
      }
    } finally {
      pw.flush();
    }
  }

  private void writeColumns(PrintWriter pw) {
    int count = getColCount();
    // Header row: structure tables lead with an empty cell of width 3, and each label is wrapped
    // to its column's current width.
    XCell[] cells = new XCell[count + (structure ? 1 : 0)];
    if (structure) {
      cells[0] = new XCell("", 3);
    }
    for (int i = (structure ? 1 : 0), j = 0; i < cells.length; i++, j++) {
      cells[i] = new XCell(columns[j]);
    }
    write(pw, cells);
  }
  
  private void write(PrintWriter pw, TableData data) {
    Row row = data.getRow();
    int offset = 0;
    XCell[] cell = null;
    if (structure) {
      offset++;
      cell = new XCell[getColCount() + 1];
      // Structure tables must yield StructureBeanNode entries, since the level cell casts each row
      // to that type.
      cell[0] = new XCell(Integer.toString(((StructureBeanNode) data).getLevel()), 3);
    } else {
      cell = new XCell[getColCount()];
    }
    for (int i = offset; i < cell.length; i++) {
      ColRef colRef = columns[i - offset]; 
      Column col = colRef.getColumn();
      cell[i] = new XCell(row.getCell(col), colRef.getWidth());
    }
    write(pw, cell);
  }
  
  private void write(PrintWriter pw, XCell[] cells) {
    // A logical row spans as many printed lines as its tallest cell has pieces; shorter cells
    // print blanks on the remaining lines.
    int rows = 0;
    final int cellCount = cells.length;
    for (int i = 0; i < cellCount; i++) {
      rows = Math.max(rows, cells[i].size());
    }
    for (int row = 0; row < rows; row++) {
      for (int cell = 0; cell < cellCount; cell++) {
        cells[cell].writeCell(pw, row, cell, cell + 1 == cellCount);
      }
    }
    writeRowSeparator(pw);
  }
  
  /**
   * Each column prints its width plus two dashes, then a plus, matching the space that writeCell
   * prints on each side of the cell text between pipes. The structure segment of five dashes
   * matches its width-3 cell.
   */
  private void writeRowSeparator(PrintWriter pw) {
    pw.print("+");
    if (structure) {
      pw.print("-----+");
    }
    for (int x = 0; x < getColCount(); x++) {
      pw.print("-");
      for (int i = 0; i < columns[x].getWidth(); i++) {
        pw.print("-");
      }
      pw.print("-+");
    }
    pw.println();
  }
  
  private class XCell {
    private final int size;
    private final List<String> content = new ArrayList<String>();
    
    private XCell(Cell cell, int size) {
      this.size = size;
      // A cell without values still gets one empty piece, so it takes up one line; each value's
      // display text is added as its own pieces.
      if (!cell.hasValues()) {
        content.add("");
      } else {
        Iterator<CellValue> itr = cell.getValues();
        while (itr.hasNext()) {
          CellValue cv = itr.next();
          addText(cv.getDisplayValue());
        }
      }
    }
    
    private XCell(ColRef ref) {
      size = ref.getWidth();
      addText(ref.getLabel());
    }

    public XCell(String text, int size) {
      this.size = size;
      addText(text);
    }
    
    /**
     * Splits text into the lines printed for this cell: line break characters end a piece and are
     * dropped, and long runs are cut into chunks. For example, "abcdefg" with size 3 becomes
     * "abc", "def", "g". Null or empty text adds nothing, so such a cell prints only blanks.
     */
    private void addText(String displayValue) {
      if (displayValue != null) {
        final char[] ch = displayValue.toCharArray();
        for (int j = 0, i = 0; i < ch.length; i++) {
          if (ch[i] == '\r' || ch[i] == '\n') {
            // End of line
            if (i - j > 0) {
              content.add(new String(ch, j, i - j));
            }
            j = i + 1;
            continue;
          }
          // Chunks are cut at absolute positions that are multiples of size, not relative to j, so
          // lines after a line break can produce uneven chunks. A column of width 0 (no label nor
          // alt) is not cut.
          if (size > 0 && i > 0 && i % size == 0) {
            content.add(new String(ch, j, i - j));
            j = i;
          }
          if (i + 1 == ch.length) {
            if (i - j + 1 > 0) {
              content.add(new String(ch, j, i - j + 1));
            }
            break;
          }
        }
      }
    }

    private int size() {
      return content.size();
    }

    /**
     * Pieces past this cell's content print as blanks. Text shorter than size is padded with
     * spaces, while longer text is printed whole and pushes later pipes to the right. The last
     * cell closes the line.
     */
    private void writeCell(PrintWriter pw, int no, int cellPos, boolean lastCell) {
      if (cellPos == 0) {
        pw.print("| ");
      } else {
        pw.print(" | ");
      }
      String s = "";
      if (no < content.size()) {
        s = (String) content.get(no);
      }
      pw.print(s);
      for (int i = s.length(); i < size; i++) {
        pw.print(' ');
      }
      if (lastCell) {
        pw.println(" |");
      }
    }
    
  }
  
}
