/*
 * Strategies that locate the column a group definition refers to, returning null when none
 * matches: by name, by comparing the definition's column name with each column's expression, or by
 * label. The combined finder tries name first and falls back to expression.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Iterator;

public abstract class ColumnFinder {

	public abstract Column findColumn(GroupDef g, TableBean<? extends TableData> table);
	
	public static final ColumnFinder byName = new ColumnFinder() {
		
		public Column findColumn(GroupDef g, TableBean<? extends TableData> t) {
			return t.getColumnByName(g.getColumnName());
		}
		
	};
	
	public static final ColumnFinder byExpression = new ColumnFinder() {
		
		public Column findColumn(GroupDef g, TableBean<? extends TableData> t) {
			Iterator<Column> itr = t.getColumns();
			while (itr.hasNext()) {
				Column c = itr.next();
				// The definition's column name is the receiver of equals, so a null name throws
				// NullPointerException; the first matching column in table order wins.
				if (g.getColumnName().equals(c.getExpression())) return c;
			}
			return null;
		}
		
	};
	
	public static final ColumnFinder byLabel = new ColumnFinder() {
		
		public Column findColumn(GroupDef g, TableBean<? extends TableData> table) {
			Iterator<Column> itr = table.getColumns();
			while (itr.hasNext()) {
				Column c = itr.next();
				if (g.getColumnLabel().equals(c.getLabel())) return c;
			}
			return null;
		}
		
	};
	
	/**
	 * Order matters: a column found by name is returned even if another column's expression also
	 * matches.
	 */
	public static final ColumnFinder byNameOrExpression =
		new DelegatingColumnFinder(new ColumnFinder[] { byName, byExpression });
	
	private static class DelegatingColumnFinder extends ColumnFinder {
		
		private final ColumnFinder[] finders;
		
		private DelegatingColumnFinder(ColumnFinder[] finders) {
			this.finders = finders;
		}

		public Column findColumn(GroupDef g, TableBean<? extends TableData> t) {
			for (ColumnFinder finder : finders) {
				Column c = finder.findColumn(g, t);
				if (c != null) return c;
			}
			return null;
		}
		
	}
	
}
