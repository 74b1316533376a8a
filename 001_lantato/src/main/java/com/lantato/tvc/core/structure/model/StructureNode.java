/*
 * StructureNode is one node of a tree that is also a table row, and it is backed by a HashMap that
 * holds free-form data. Each node wraps a model object (nodeRef) and reads cell values,
 * editability and writes through the tree model that sbwm holds, keyed by nodeRef and column
 * index. Children live in a StructureNodeList and are attached only through the package-private
 * add methods, which link the parent and ask the tree model for the from flag. The public
 * addChild/removeChild methods and the object-attribute setters throw
 * UnsupportedOperationException. updateCellCount sizes the cell array to sbwm's column list across
 * the whole subtree, and equality and hashing use only the id.
 */
package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.structure.StructureBeanNodeVisitor;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataVisitor;
import com.lantato.tvc.core.table.model.AbstractTableCell;
import com.lantato.tvc.core.table.model.TableColumnImpl;
import com.lantato.tvc.core.table.model.TableColumnModel;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StackFrame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Node implementation.
 * 
 */
public class StructureNode extends HashMap<Object, Object> implements StructureBeanNode, Row {

  private static final long serialVersionUID = 1L;
  /**
   * Shared zero-length array used whenever there are no columns, so cells is never null.
   */
  private static final Cell[] EMPTY = new Cell[0];
  /**
   * Supplies the column list and the tree model; every cell read, write and editability check goes
   * through it.
   */
  private final StructureBeanWithModel sbwm;
  private final long id;
  /**
   * Model object handed to tree model calls such as getValueAt, isCellEditable and isFrom.
   */
  private final Object nodeRef;
  private StructureBeanNode parent;
  private final StructureNodeList childNodes;
  /**
   * At most one cell per column, resized by updateCellCount; a copied node shares this same array
   * with its source.
   */
  private Cell[] cells;

  /**
   * Creates a node.
   * @param sbwm the structure bean holding the tree model.
   * @param nodeRef the node reference object.
   * @param id the unique id.
   */
  public StructureNode(StructureBeanWithModelImpl sbwm, Object nodeRef, long id) {
    super();
    if (sbwm == null) {
      // Checked up front because updateCellCount, called at the end, reads the column list from
      // sbwm at once.
      throw new NullPointerException();
    }
    this.childNodes = new StructureNodeList();
    this.sbwm = sbwm;
    this.nodeRef = nodeRef;
    this.cells = EMPTY;
    this.id = id;
    updateCellCount();
  }

  /**
   * Binds the copy to a new bean but shares the cells array and the childNodes list with the
   * source, so child changes show in both. The copy starts with no parent and with expandable at
   * its default of true, because neither is copied.
   */
  protected StructureNode(StructureBeanWithModelImpl sbwm, StructureNode copy) {
    super();
    this.sbwm = sbwm;
    this.nodeRef = copy.nodeRef;
    this.visible = copy.visible;
    this.highlighted = copy.highlighted;
    this.selected = copy.selected;
    this.selectable = copy.selectable;
    this.navigable = copy.navigable;
    this.expanded = copy.expanded;
    this.from = copy.from;
    this.id = copy.id;
    this.cells = copy.cells;
    this.childNodes = copy.childNodes;
  }

  /**
   * Identity is the id alone; any other type and null are not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof StructureNode)) {
      return false;
    }
    StructureNode other = (StructureNode) o;
    return getId() == other.getId();
  }

  @Override
  public int hashCode() {
    // The long id is truncated to int, so ids 1 and 4294967297 both hash to 1; equals still tells
    // them apart.
    return (int) getId();
  }

  public Object getNodeRef() {
    return nodeRef;
  }

  /**
   * Keeps the existing cells for the first min(old, new) columns and creates a TableCell for each
   * added column. For example, 2 cells and 4 columns copies 2 and creates cells 2 and 3; 4 cells
   * and 2 columns copies 2, and the loop starting at 4 never runs. Columns must be TableColumnImpl
   * or the cast fails.
   */
  public void updateCellCount() {
    List<Column> cols = sbwm.getColumnList();
    int columns = cols.size();
    if (columns == 0) {
      this.cells = EMPTY;
    } else if (columns != this.cells.length) {
      Cell[] old = this.cells;
      this.cells = new Cell[columns];
      System.arraycopy(old, 0, this.cells, 0, Math.min(columns, old.length));
      for (int i = old.length; i < columns; i++) {
        this.cells[i] = new TableCell((TableColumnImpl) cols.get(i));
      }
      old = null;
    }
    // Recurses so that every node in the subtree matches the current column count.
    Iterator<StructureBeanNode> itr = getChildNodes();
    while (itr.hasNext()) {
      StructureNode node = (StructureNode) itr.next();
      node.updateCellCount();
    }
  }

  /**
   * Matching goes through the list's indexOf, so a different StructureNode object with the same id
   * also matches.
   */
  boolean remove(StructureNode child) {
    return childNodes.remove(child);
  }

  /**
   * The parent link is set before insertion, and the from flag comes from the tree model for this
   * parent/child pair.
   */
  StructureNode add(StructureNode child) {
    child.parent = this;
    childNodes.addNode(child);
    child.setFrom(sbwm.getTreeModel().isFrom(getNodeRef(), child.getNodeRef()));
    return child;
  }

  /**
   * The list clamps an index outside its bounds to its start or end.
   */
  StructureNode add(StructureNode child, int index) {
    child.parent = this;
    childNodes.addNode(child, index);
    child.setFrom(sbwm.getTreeModel().isFrom(getNodeRef(), child.getNodeRef()));
    return child;
  }

  @Override
  public void addChild(StructureBeanNode child) {
    notSupported();
  }

  @Override
  public void addChild(StructureBeanNode child, int index) {
    notSupported();
  }

  @Override
  public StructureBeanNode copy(StructureBeanNode parent, TableBeanProxy proxy) {
    // The proxy must be a StructureBeanWithModelImpl or a ClassCastException is thrown; the parent
    // argument is ignored.
    return new StructureNode((StructureBeanWithModelImpl) proxy, this);
  }

  @Override
  public void expunge() {
  }

  @Override
  public StructureBeanNode getChildAt(int index) {
    return childNodes.getNodeAt(index);
  }

  @Override
  public int getChildCount() {
    return childNodes.getNodeCount();
  }

  @Override
  public int getChildIndex(StructureBeanNode child) {
    return childNodes.indexOf(child);
  }

  @Override
  public Iterator<StructureBeanNode> getChildNodes() {
    return childNodes.getNodes();
  }

  @Override
  public Iterator<StructureBeanNode> getChildNodes(String relationshipId, String objectId, boolean from) {
    return IteratorUtils2.emptyIterator();
  }

  @Override
  public StructureBeanNode getDescendantAt(int index) {
    // Walks the descendant iterator up to index, so the cost grows with the position.
    return (StructureBeanNode) IteratorUtils2.rangeIterator(getDescendantNodes(), index, 1).next();
  }

  @Override
  public int getDescendantCount() {
    return IteratorUtils2.countElements(getDescendantNodes());
  }

  @Override
  public Iterator<StructureBeanNode> getDescendantNodes() {
    return new DefaultStructureBeanNode.DescendantNodesIterator(getChildNodes());
  }

  /**
   * Sums the node's child index at each level up to the root. For example, child 2 of a node that
   * is child 1 of a root gives 2 + 1 = 3. Descendants of earlier siblings are not counted.
   */
  @Override
  public int getIndex() {
    int i = 0;
    StructureBeanNode n = this;
    while (n.hasParent()) {
      i += n.getParent().getChildIndex(n);
      n = n.getParent();
    }
    return i;
  }

  @Override
  public int getLevel() {
    int i = 0;
    StructureBeanNode n = this;
    while (n.hasParent()) {
      n = n.getParent();
      i++;
    }
    return i;
  }

  @Override
  public StructureBeanNode getParent() {
    return parent;
  }

  @Override
  public boolean hasChildren() {
    return childNodes.hasNodes();
  }

  @Override
  public boolean hasDescendant() {
    // Same as hasChildren: a node that has never been given children reports true, while one whose
    // list was emptied reports false.
    return hasChildren();
  }

  @Override
  public boolean hasParent() {
    return parent != null;
  }

  @Override
  public boolean isAncestor(StructureBeanNode node) {
    return node.isDescendant(this);
  }

  @Override
  public boolean isChild(StructureBeanNode child) {
    return childNodes.contains(child);
  }

  /**
   * Walks up from the descendant's parent, so a node is never its own descendant; nodes are
   * compared by reference.
   */
  @Override
  public boolean isDescendant(StructureBeanNode descendant) {
    StructureBeanNode node = descendant.getParent();
    while (node != null) {
      if (node == this) {
        return true;
      }
      node = node.getParent();
    }
    return false;
  }

  @Override
  public boolean isExpanded() {
    return expanded;
  }

  @Override
  public boolean isExpandable() {
    return expandable;
  }

  @Override
  public boolean isExpunged() {
    return false;
  }

  @Override
  public boolean isFirstChild(StructureBeanNode child) {
    return getChildIndex(child) == 0;
  }

  @Override
  public boolean isFrom() {
    return from;
  }

  @Override
  public boolean isLastChild(StructureBeanNode child) {
    return childNodes.isLast(child);
  }

  @Override
  public boolean isParent(StructureBeanNode child) {
    // True when the argument is this node's own parent, compared by reference.
    return parent != null && parent == child;
  }

  @Override
  public boolean isStructureValid() {
    return true;
  }

  @Override
  public boolean removeChild(StructureBeanNode child) {
    notSupported();
    return false;
  }

  @Override
  public boolean removeChildNodes() {
    notSupported();
    return false;
  }

  @Override
  public boolean removeChildNodes(boolean recurse) {
    notSupported();
    return false;
  }

  @Override
  public synchronized void setExpanded(boolean expanded) {
    // Collapsing clears the child list, so afterwards hasChildren is false and the children must
    // be added again through add.
    this.expanded = expanded;
    if (!expanded) {
      childNodes.removeAll();
    }
  }

  @Override
  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
  }

  @Override
  public void setFrom(boolean from) {
    this.from = from;
  }

  @Override
  public void setParent(StructureBeanNode parent) {
    this.parent = parent;
  }

  @Override
  public void setStructureValid(boolean valid) {
  }

  @Override
  public void sortChildNodes(Comparator<? super StructureBeanNode> comparator) {
    // The one-argument list sort also sorts every deeper level recursively.
    childNodes.sort(comparator);
  }

  @Override
  public TableData copy(TableBeanProxy proxy) {
    return new StructureNode((StructureBeanWithModelImpl) proxy, this);
  }

  @Override
  public Object getData(Object key) {
    return get(key);
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public Row getRow() {
    return this;
  }

  @Override
  public boolean isEvaluationRequired() {
    return false;
  }

  @Override
  public void putData(Object key, Object data) {
    // Row data is stored as entries of this map itself, so it is also what writeReplace
    // serializes.
    super.put(key, data);
  }

  @Override
  public void setEvaluationRequired(boolean evaluationRequired) {
  }

  /**
   * visible, selectable, navigable and expandable start true; the other flags start false.
   */
  private boolean visible = true;
  private boolean selected;
  private boolean selectable = true;
  private boolean navigable = true;
  private boolean highlighted;
  private boolean expanded;
  private boolean from;
  private boolean expandable = true;

  @Override
  public boolean isHighlighted() {
    return highlighted;
  }

  @Override
  public boolean isNavigable() {
    return navigable;
  }

  @Override
  public boolean isSelectable() {
    return selectable;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  @Override
  public void setNavigable(boolean navigable) {
    this.navigable = navigable;
  }

  @Override
  public void setRow(Row row) throws AbortEvaluationException {
    notSupported();
  }

  @Override
  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public Iterator<Cell> iterator() {
    return getCells();
  }

  @Override
  public int getCellIndex(Cell cell) {
    // Matches by reference; returns -1 when the cell is not in this row.
    for (int i = 0; i < cells.length; i++) {
      if (cells[i] == cell) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Builds a fresh list in column order from sbwm; an entry is null where no cell belongs to that
   * column.
   */
  @Override
  public Iterator<Cell> getCells() {
    final int count = cells.length;
    List<Cell> l = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      l.add(getCellAt(i));
    }
    return l.iterator();
  }

  @Override
  public int getCellCount() {
    return cells.length;
  }

  @Override
  public Cell getCell(int index) {
    return getCellAt(index);
  }

  @Override
  public Cell getCellAt(int index) {
    // Maps the index to a column through sbwm and then searches by column, so a cell's array slot
    // need not equal the index.
    return getCell(sbwm.getColumnAt(index));
  }

  @Override
  public Cell getCell(Column col) {
    // Linear scan that skips null slots and compares columns by reference; returns null when none
    // matches.
    for (Cell cell : cells) {
      if (cell != null) {
        if (cell.getColumn() == col) {
          return cell;
        }
      }
    }
    return null;
  }

  @Override
  public Cell getCell(String name) {
    for (Cell cell : cells) {
      if (cell != null) {
        // A name matches when CompareUtils.compare returns 0.
        if (CompareUtils.compare(cell.getColumn().getName(), name) == 0) {
          return cell;
        }
      }
    }
    return null;
  }

  @Override
  public Cell addCell(Cell cell) {
    // No-op; cells change only through updateCellCount.
    return null;
  }

  @Override
  public void clearCells() {
  }

  @Override
  public Cell setCellAt(Cell cell, int i) {
    return null;
  }

  @Override
  public AccessMask getAccessMask() {
    return AccessMask.NO_ACCESS;
  }

  @Override
  public String getObjectId() {
    return null;
  }

  @Override
  public String getObjectName() {
    return null;
  }

  @Override
  public String getObjectPolicy() {
    return null;
  }

  @Override
  public String getObjectRevision() {
    return null;
  }

  @Override
  public String getObjectState() {
    return null;
  }

  @Override
  public String getObjectType() {
    return null;
  }

  @Override
  public String getRelationshipId() {
    return null;
  }

  @Override
  public String getRelationshipType() {
    return null;
  }

  @Override
  public void setObjectId(String id) {
    notSupported();
  }

  @Override
  public void setRelationshipId(String id) {
    notSupported();
  }

  @Override
  public void setObjectName(String name) {
    notSupported();
  }

  @Override
  public void setObjectPolicy(String policy) {
    notSupported();
  }

  @Override
  public void setObjectRevision(String revision) {
    notSupported();
  }

  @Override
  public void setObjectState(String state) {
    notSupported();
  }

  @Override
  public void setObjectType(String type) {
    notSupported();
  }

  @Override
  public void setRelationshipType(String type) {
    notSupported();
  }

  /**
   * Builds the message from frame 1 of StackFrame.array() and always throws, so every caller's
   * trailing return is never reached.
   */
  private void notSupported() {
    StackFrame sf = StackFrame.array()[1];
    throw new UnsupportedOperationException("The method '" + sf.getClassName() + "." + sf.getMethodName() + ":" + sf.getLineNumber() + "' is not supported");
  }

  /**
   * Java serialization writes a plain HashMap copy of the data entries, plus the "id" and
   * "id[connection]" keys, which are null here. Tree links, flags and cells are not written, and
   * reading it back yields a HashMap.
   */
  private Object writeReplace() {
    HashMap<Object, Object> map = new HashMap<>(this);
    map.put("id", getObjectId());
    map.put("id[connection]", getRelationshipId());
    return map;
  }

  /**
   * Holds no value of its own; every value read, write and editability check asks the tree model
   * with the outer node's nodeRef and the column index.
   */
  private class TableCell extends AbstractTableCell {
    TableCell(TableColumnImpl col) {
      super(col);
    }

    @Override
    protected TableColumnModel getColumnModel() {
      return sbwm.getTreeModel();
    }

    @Override
    public Row getRow() {
      return StructureNode.this;
    }

    @Override
    public Object getValueImpl() {
      return sbwm.getTreeModel().getValueAt(nodeRef, col.getColumnIndex());
    }

    @Override
    public boolean isEditable() {
      return sbwm.getTreeModel().isCellEditable(nodeRef, col.getColumnIndex());
    }

    @Override
    protected void setValue(Object value) throws TVCException {
      // Any TVCException from the model's update propagates to the caller.
      sbwm.getTreeModel().setValueAt(value, nodeRef, col.getColumnIndex());
    }
  }

  @Override
  public void accept(TableDataVisitor visitor) {
    // Visits only this node; unlike the structure visitor below, it does not descend.
    visitor.visit(this);
  }

  @Override
  public void accept(StructureBeanNodeVisitor visitor) {
    // Pre-order, depth-first: this node first, then each child's subtree in list order.
    visitor.visit(this);
    Iterator<StructureBeanNode> i = getChildNodes();
    while (i.hasNext()) {
      StructureBeanNode child = i.next();
      child.accept(visitor);
    }
  }
}
