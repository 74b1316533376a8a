/*
 * Builds a mutable tree in which each node holds an arbitrary payload, a child list and a parent
 * link set by add. Helpers walk the parent links upward, while iterator walks downward in
 * depth-first pre-order, returning a node before its children and the children in list order.
 */
package com.lantato.tvc.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class TreeNode {
    
    private final List<TreeNode> childrens = new ArrayList<TreeNode>();
    private Object node;
    private TreeNode parent = null;
    
    public TreeNode() {}
    
    public TreeNode(Object o) {
        super();
        this.node = o;
    }
    
    public TreeNode getParent() {
        return parent;
    }
    
    public boolean isRoot() {
        return (parent == null);
    }
    
    public void add(TreeNode o) {
        // Only this method sets parent, so children added straight to the list from getChildren
        // keep whatever parent link they had.
        o.parent = this;
        childrens.add(o);
    }
    
    public boolean hasChild() {
        return (size() > 0);
    }
    
    public List<TreeNode> getChildren() {
        return childrens;
    }
    
    public boolean isLastChild() {
        if (parent != null) {
            return ((parent.childrens.indexOf(this)+1) == parent.childrens.size());
        }else{
            return false;
        }
    }
    
    public int size() {
        return childrens.size();
    }
    
    public TreeNode get(int i) {
        return childrens.get(i);
    }
    
    public void set(Object o) {
        node = o;
    }
    
    public Object get() {
        return node;
    }
    
    public Iterator<TreeNode> iterator() {
        return new TreeNodeIterator(this);
    }
    
    /*
     * Depth-first iterator using an explicit stack instead of recursion
     */
    private static class TreeNodeIterator implements Iterator<TreeNode> {
        
        /**
         * A value of -1 means curr has not been returned yet; any other value is the index of the
         * next child of curr to descend into.
         */
        int child = -1;
        /**
         * Each entry pairs an ancestor with the index of its next unvisited child, so a pop
         * resumes at the following sibling.
         */
        Stack<Object[]> stack = new Stack<Object[]>();
        TreeNode curr;
        
        TreeNodeIterator(TreeNode root) {
            curr = root;
        }
        
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public boolean hasNext() {
            if (child == -1) { //current node not returned yet
                return true;
            }else{
                // Pops finished ancestors, which moves the iterator's position without returning
                // anything, so next continues from the same place.
                while (curr.size() <= child) { //find next parent if any
                    if (stack.empty()) {
                        return false; //done
                    }else{
                        Object[] obj = stack.pop();
                        curr = (TreeNode) obj[0];
                        child = (Integer) obj[1];
                    }
                }
                return true;
            }
        }
        
        @Override
        public TreeNode next() {
            while (true) {
                if (child == -1) { //start root
                    child ++;
                    return curr;
                }else{
                    if (curr.size() > child) { //find child if any
                        // For root R with children A and B, where A has child A1, the order is R,
                        // A, A1, B: entering A pushes {R,1}, entering A1 pushes {A,1}, and after
                        // A1 both are popped until index 1 of R leads to B.
                        stack.push(new Object[]{curr,child+1});
                        curr = curr.get(child);
                        child = -1;
                    }else{
                        if (stack.empty()) {
                            throw new NoSuchElementException();
                        }else{
                            Object[] obj = stack.pop();
                            curr = (TreeNode) obj[0];
                            child = (Integer) obj[1];
                        }
                    }
                }
            }
        }
        
    }
    
    public int getLevel() {
        int i = 0;
        // A root returns 0 and its direct children return 1.
        TreeNode n = parent;
        while (n != null) {
            i ++;
            n = n.parent;
        }
        return i;
    }

}
