/*
 * Numeric table cell that stores its node's own value as a BigDecimal, while get reports that
 * value combined with the values rolled up from the same column in each child node. The roll-up
 * recurses down the node tree on each call, and the multiply flag decides whether the own value is
 * added to the children's total or multiplied by it.
 */
package com.lantato.tvc.core.structure.rollup;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.SimpleCell;
import com.lantato.tvc.core.structure.StructureBeanNode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;

public class RollUpCell extends SimpleCell<Number> {
    
    /**
     * Shared instance that rollUp compares by identity; only the constructor and set(null) store
     * it, so a zero parsed from text is a different object.
     */
    private static final BigDecimal ZERO = new BigDecimal(0);
    private static final BigDecimal ONE = new BigDecimal(1);
    
    private final StructureBeanNode node;
    private final boolean multiply;
    
    /**
     * Cell without an updater that adds rather than multiplies; the entry must be a
     * StructureBeanNode, or the cast in the next constructor fails.
     */
    public RollUpCell(Column column, TableClient.Entry entry) {
        this(column, null, entry, false);
    }
    
    public RollUpCell(Column column, Updater updater, TableClient.Entry entry, boolean multiply) {
        this(column, updater, (StructureBeanNode) entry, multiply);
    }
    
    public RollUpCell(Column column, Updater updater, StructureBeanNode node, boolean multiply) {
        // A cell starts at zero, so a node without a selected value contributes 0 when adding;
        // that ZERO instance counts as one when multiplying.
        super(column, updater, ZERO);
        if (node == null) {
            throw new NullPointerException();
        }
        
        this.node = node;
        this.multiply = multiply;
    }
    
    @Override
    public void set(Number value) {
        BigDecimal number;
        // Null stores the shared ZERO, so rollUp treats the cell as having no own value when
        // multiplying.
        if (value == null) {
            number = ZERO;
        } else if (value instanceof BigDecimal) {
            number = (BigDecimal) value;
        } else if (value instanceof BigInteger) {
            number = new BigDecimal((BigInteger) value);
        } else if (value instanceof Number) {
            // Other Number types go through toString, so a Double 0.1 becomes exactly 0.1 rather
            // than the long binary expansion that new BigDecimal(double) would give.
            number = new BigDecimal(value.toString());
        } else {
            throw new IllegalArgumentException("value was not a number");
        }
        
        super.set(number);
    }
    
    public StructureBeanNode getNode() {
        return node;
    }
    
    public boolean isLeaf() {
        return !node.hasChildren();
    }
    
    public BigDecimal getNodeValue() {
        return (BigDecimal) super.get();
    }
    
    @Override
    public Number get() {
        return rollUp();
    }
    
    public BigDecimal rollUp() {
        BigDecimal total = null;
        
        Column column = getColumn();
        Iterator<StructureBeanNode> i = node.getChildNodes();
        while (i.hasNext()) {
            StructureBeanNode child = i.next();
            
            // Each child must hold a RollUpCell for this column. Child results are always added
            // together, and multiply applies only to this node's own value.
            RollUpCell cell = (RollUpCell) child.getCell(column);
            BigDecimal number = cell.rollUp();
            if (total == null) {
                total = number;
            } else {
                total = total.add(number);
            }
        }
        
        BigDecimal nodeValue = getNodeValue();
        BigDecimal returnValue;
        // A leaf returns its own value. With children, multiply gives own × sum of children: own
        // 2, children 3 and 4 gives 14, while adding gives 9. Without its own value, multiply gives 7.
        if (total == null) {
            returnValue = nodeValue;
        } else if (multiply) {
            // The check is by identity, so a node value parsed from "0" is not ZERO and gives 0
            // times the children's total.
            returnValue = (nodeValue == ZERO ? ONE : nodeValue).multiply(total);
        } else {
            returnValue = nodeValue.add(total);
        }
        
        return returnValue;
    }

}
