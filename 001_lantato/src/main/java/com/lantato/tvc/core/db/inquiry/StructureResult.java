/*
 * Builds a tree from result lines in depth-first order, hanging them under a synthetic root at
 * level 0 that carries the given object id. Each line is attached to the nearest earlier node one
 * level above it, found by walking up parent links from the last added node. rowCount counts the
 * input lines and levelCount keeps the deepest level seen.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.inquiry.Format.ParsedLine;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class StructureResult {
	
	protected Node root;
	protected int levelCount;
	protected int rowCount = 0;
	
	public StructureResult(final String rootOid, final Enumeration<ParsedLine> lines) throws TVCException {
		root = new Node(new ParsedLine() {
			
			public String getLevel() {
				return "0";
			}
			
			public String getDir() {
				return null;
			}
			
			public String getRelid() {
				return null;
			}
			
			public String getOid() {
				return rootOid;
			}
			
			public boolean isValid() {
				return true;
			}
			
		});
		// Throws TVCException when rootOid is null, because validate requires an oid.
		root.validate();
		
		Node current = root;
		int currentLevel = 0;
		Node next;
		int nextLevel;
		
		while (lines.hasMoreElements()) {
			rowCount++;
			
			next = new Node(lines.nextElement());
			next.validate();
			
			nextLevel = next.getLevel();
			if (nextLevel > levelCount) {
				levelCount = nextLevel;
			}
			
			// For the level sequence 1,2,2,1: the first 1 goes under the root and the 2 under it;
			// the second 2 walks up one step to the level-1 node; the final 1 walks up to the
			// root.
			if (nextLevel - 1 == currentLevel) {
				current.children.add(next);
				next.parent = current;
				
				current = next;
				currentLevel = nextLevel;
				continue;
			}
			
			// walk up until the parent level of the next node is reached
			while (nextLevel - 1 != currentLevel) {
				current = current.parent;
				// Walking past the root means no ancestor has level nextLevel-1, for example after
				// a jump from level 1 to 3 or with an input line at level 0.
				if (current == null) {
					throw new TVCException("Invalid level [" + next.paramString() + "]");
				}
				currentLevel = current.getLevel();
			}
			
			current.children.add(next);
			next.parent = current;
			
			current = next;
			currentLevel = nextLevel;
		}
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public Node getRoot() {
		return root;
	}
	
	public int getLevelCount() {
		return levelCount;
	}
	
	public static class Node {
		
		protected ParsedLine line;
		protected Number level;
		protected Node parent;
		protected List<Node> children = new ArrayList<>();
		
		Node(final ParsedLine line) {
			this.line = line;
		}
		
		/**
		 * Parses the line's level once and caches it; a missing or non-numeric level yields -1 and
		 * is not cached.
		 */
		public synchronized int getLevel() {
			if (level != null) {
				return level.intValue();
			}
			if (line.getLevel() == null) {
				return -1;
			}
			try {
				return (level = Integer.valueOf(line.getLevel())).intValue();
			} catch (NumberFormatException nfe) {
				return -1;
			}
		}
		
		public String getRelid() {
			return line.getRelid();
		}
		
		public String getOid() {
			return line.getOid();
		}
		
		public boolean isFrom() {
			final String dir = line.getDir();
			if (dir == null) {
				return true;
			}
			return "to".equals(dir.toLowerCase());
		}
		
		public boolean hasParent() {
			return parent != null;
		}
		
		public Node getParent() {
			return parent;
		}
		
		public boolean hasChildren() {
			return !children.isEmpty();
		}
		
		public List<Node> getChildren() {
			return children;
		}
		
		public int getChildCount() {
			return children.size();
		}
		
		/**
		 * Only the root may lack a relid; any line with an unreadable level or no oid is rejected.
		 */
		void validate() throws TVCException {
			if ((getLevel() == -1) || 
					(getOid() == null) || 
					((getLevel() > 0) && (getRelid() == null))) {
				throw new TVCException("Invalid data [" + paramString() + "]");
			}
		}
		
		String paramString() {
			return "level=" + getLevel() + ", from=" + isFrom() + ", relid=" + getRelid() + ", oid=" + getOid();
		}
		
		public String toString() {
			return getClass().getName() + " [" + paramString() + "]";
		}
		
	}
	
}
