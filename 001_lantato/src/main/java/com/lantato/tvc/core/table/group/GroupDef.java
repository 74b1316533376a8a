package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.group.mapper.DefaultMapper;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The GroupDef class is used when you want to group a table.
 */
public class GroupDef implements GroupDefHolder {
	
	private final String groupName;
	
	private final String columnLabel;
	
	private final String columnName;
	
	private List<GroupDef> children;
	
	private ValueMapper mapper;
	
	private ColumnFinder finder;
	
	private GroupDef parent;
	
	/**
	 * Creates a new GroupDef, using the column name also as column label.
	 * 
	 * @param groupName the group name
	 * @param columnName the name of the column to group by
	 */
	public GroupDef(String groupName, String columnName) {
		// The column name is also used as the label.
		this(groupName, columnName, columnName);
	}

	/**
	 * Creates a new GroupDef.
	 * 
	 * @param groupName the group name
	 * @param columnName the name of the column to group by
	 * @param columnLabel the label of the column to group by
	 */
	public GroupDef(String groupName, String columnName, String columnLabel) {
		this.groupName = groupName;
		this.columnName = columnName;
		this.columnLabel = columnLabel;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public String getColumnLabel() {
		return columnLabel;
	}

	public String getGroupName() {
		return groupName;
	}
	
	public void setCellValueMapper(ValueMapper mapper) {
		this.mapper = mapper;
	}
	
	private ValueMapper getMapper() {
		if (mapper == null) {
			mapper = DefaultMapper.getInstance();
		}
		return mapper;
	}
	
	/**
	 * Returns the child so calls can be chained; a child added to two parents keeps only the last
	 * one as parent.
	 */
	public GroupDef add(GroupDef child) {
		if (children == null) children = new ArrayList<GroupDef>();
		children.add(child);
		child.parent = this;
		return child;
	}
	
	public GroupDef getParent() {
		return parent;
	}
	
	/**
	 * Depth counted from the root; a root definition has level 0.
	 */
	public int getLevel() {
		int i = 0;
		for (GroupDef group = this.getParent(); group != null; group = group.getParent()) i++;
		return i;
	}
	
	public Iterator<GroupDef> getChildren() {
		if (children != null) return children.iterator();
		return IteratorUtils2.emptyIterator();
	}
	
	/**
	 * True if this definition or any definition below it resolves to the same Column instance.
	 */
	public boolean isUsingColumn(TableBean<? extends TableData> t, Column c) {
		if (findColumn(t) == c) return true;
		Iterator<GroupDef> itr = getChildren();
		while (itr.hasNext()) {
			if (itr.next().isUsingColumn(t, c)) return true;
		}
		return false;
	}
	
	public ColumnFinder getColumnFinder() {
		if (finder == null) return ColumnFinder.byName;
		return finder;
	}
	
	public void setColumnFinder(ColumnFinder finder) {
		this.finder = finder;
	}
	
	private Column findColumn(TableBean<?> table) {
		return getColumnFinder().findColumn(this, table);
	}
	
	/**
	 * If the column is not found no rows are grouped at this level, but the child definitions are
	 * still handed on.
	 */
	public void build(BuildInput input) {
		Column c = findColumn(input.getTableBean());
		if (c != null) {
			Iterator<? extends TableData> tableDataItr = input.getTableData();
			while (tableDataItr.hasNext()) {
				build(input, tableDataItr.next(), c);
			}
		}
		input.doNext(getChildren());
	}
	
	private void build(BuildInput input, TableData d, Column c) {
		Cell cell = d.getCell(c);
		// A row with no cell or no values is reported once with a null value, so the mapper can
		// still give it a group; a row with several values can join several groups.
		if (cell != null && cell.hasValues()) {
			Iterator<CellValue> values = cell.getValues();
			while (values.hasNext()) {
				input.handle(this, values.next(), d);
			}
		} else {
			input.handle(this, null, d);
		}
	}
	
	/**
	 * Returns the unique group identifier for the provided {@link TableData}
	 * and {@link CellValue}. The value returned is used to select the 
	 * correct {@link Group}.
	 * 
	 * @param data the data to group
	 * @param value the value of the column defined in this GroupDef
	 * @return the {@link GroupID} to identify the group of this table data
	 * @see {@link #setCellValueMapper(ValueMapper)}
	 */
	public GroupID getGroupId(TableData data, CellValue value) {
		return getMapper().getGroupId(value);
	}
	
}
