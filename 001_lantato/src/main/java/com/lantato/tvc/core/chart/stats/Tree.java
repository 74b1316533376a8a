/*
 * Counts occurrences in a tree of nodes keyed by comparable values and turns the counts into chart
 * datasets. Callers walk down with get, which creates any missing child, and call incr on the node
 * they reach. incr also raises every ancestor's count, so each node holds the total for its
 * subtree and the root holds the grand total. toCategoryDataset reads the two levels below a start
 * node as a grid of values. toPieDataset reads one level as slices and folds small or null-keyed
 * slices into separate labels.
 */
package com.lantato.tvc.core.chart.stats;

import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.jfree.data.category.CategoryDataset;
import com.lantato.tvc.jfree.data.category.DefaultCategoryDataset;
import com.lantato.tvc.jfree.data.general.DefaultPieDataset;
import com.lantato.tvc.jfree.data.general.PieDataset;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

// example:
// alt1, alt4
// open, closed
//
//           open
//    /   /   /  \    \
// alt1 alt2 alt3 alt4 alt5
//  / \  / \  / \  / \  / \
// o  c o  c o  c o  c o  c

public class Tree {

	private static final Logger logger = Logger.getLogger(Tree.class);
	
	/**
	 * The root never has a parent, so it is where every incr chain ends.
	 */
	private final Node root = new Node();

	public Node get(Comparable<Value> c) {
		return root.get(c);
	}

	/**
	 * Equals the number of incr calls made on any node in the tree, because each call climbs to
	 * the root.
	 */
	public long getValue() {
		return root.value();
	}

	public static class Node {
		/**
		 * Created on the first get. A TreeMap keeps the keys in natural order, so keys() and the
		 * datasets come out sorted.
		 */
		private Map<Comparable<Value>,Node> data;
		private long count;
		private Node parent;

		private Node() { }

		private Node(Node parent) {
			this.parent = parent;
		}

		/**
		 * Recursion walks up one parent per level. Calling incr on a grandchild adds 1 to the
		 * grandchild, its parent and the root.
		 */
		public void incr() {
			count++;
			if (parent != null) {
				parent.incr();
			}
		}

		public long value() {
			return count;
		}

		/**
		 * Find-or-create. The first call only allocates the map and then falls through to create
		 * the child, so a lookup never returns null.
		 */
		public Node get(Comparable<Value> c) {
			Node node = null;
			if (data == null) {
				data = new TreeMap<Comparable<Value>,Node>();
			} else {
				node = (Node) data.get(c);
			}
			if (node == null) {
				node = new Node(this);
				data.put(c, node);
			}
			return node;
		}

		public Iterator<Comparable<Value>> keys() {
			if (data == null) {
				// A node that has never had a child has no map, so it yields no keys instead of
				// failing.
				return IteratorUtils2.emptyIterator();
			}
			return data.keySet().iterator();
		}

	}

	public CategoryDataset toCategoryDataset(Comparable<Value> undefined, Comparable<Value> other) {
		return toCategoryDataset(root, undefined, other);
	}

	public CategoryDataset toCategoryDataset(
		Node start, Comparable<Value> undefined, Comparable<Value> other)
	{
		DefaultCategoryDataset ds = new DefaultCategoryDataset();

		// Holds the union of every grandchild key under start. It is sorted and has no duplicates,
		// so all rows share one column list even when some first-level nodes lack some keys.
		Collection<Comparable<Value>> cols = new TreeSet<Comparable<Value>>();
		{
			Iterator<Comparable<Value>> i = start.keys();
			while (i.hasNext()) {
				Comparable<Value> c1 = i.next();
				Node n1 = start.get(c1);
				Iterator<Comparable<Value>> j = n1.keys();
				while (j.hasNext()) {
					cols.add(j.next());
				}
			}
		}

		// if there are no subcategories, put values in first column
		boolean empty = cols.isEmpty();
		{
			// Each first-level key becomes one group of values, keyed by c1.
			Iterator<Comparable<Value>> i = start.keys();
			while (i.hasNext()) {
				Comparable<Value> c1 = i.next();
				Node n1 = start.get(c1);
				long total = n1.value();
				if (empty) {
					if (logger.isDebugEnabled()) {
						logger.debug("Setting value: " + c1 + ": " + total);
					}
					// With no second level, each total goes into a single row keyed by the empty
					// string.
					ds.setValue(total, "", c1);
					continue;
				}
				// treshold for less significant
				long treshold = total / 100;
				long otherVal = 0;
				long undefinedVal = 0;
				for (Comparable<Value> c2 : cols) {
					// Because get creates what it cannot find, a column missing under n1 gets a
					// zero-count child added to the tree, and the grid still receives a 0 there.
					Node n2 = n1.get(c2);
					long val = n2.value();
					if (logger.isDebugEnabled()) {
						logger.debug("Setting value: " + c1 + "," + c2 + ": " + val);
					}
					// The sub-key is the row key and the first-level key is the column key.
					ds.setValue(val, c2, c1);
				}
				// undefined category
				if (undefinedVal > 0 && undefined != null) {
					if (undefinedVal < treshold && other != null) {
						otherVal += undefinedVal;
					} else {
						ds.setValue(undefinedVal, undefined, c1);
					}
				}
				// other category
				if (otherVal > 0) {
					ds.setValue(otherVal, other, c1);
				}
			}
		}

		return ds;
	}

	public PieDataset toPieDataset(Comparable<Value> undefined, Comparable<Value> other) {
		return toPieDataset(root, undefined, other);
	}

	public PieDataset toPieDataset(
		Node start, Comparable<Value> undefined, Comparable<Value> other)
	{
		DefaultPieDataset ds = new DefaultPieDataset();
		long total = start.value();
		// Integer division gives a 1% threshold. A total of 250 gives 2, so slices of 0 or 1 go to
		// "other". Any total below 100 gives 0, so no slice is folded.
		long treshold = total / 100;
		long undefinedVal = 0;
		long otherVal = 0;
		Iterator<Comparable<Value>> i = start.keys();
		while (i.hasNext()) {
			Comparable<Value> c = i.next();
			Node n = start.get(c);
			long val = n.value();
			// Counts under a null key are pooled and shown under the undefined label, never as a
			// slice of their own.
			if (c == null) {
				// undefined category
				undefinedVal += val;
			} else if (val < treshold && other != null) {
				// other category
				otherVal += val;
			} else {
				ds.setValue(c, val);
			}
		}
		// If no label is given, the undefined count is dropped from the pie, and so is the "other"
		// count below.
		if (undefinedVal > 0 && undefined != null) {
			ds.setValue(undefined, undefinedVal);
		}
		if (otherVal > 0 && other != null) {
			ds.setValue(other, otherVal);
		}
		return ds;
	}

}
