/*
 * Keeps a set of aggregate calculations for each table column (for example TableCalculation.SUM or
 * MEDIAN) and evaluates them over the table's rows. calculate collects the rows that pass the row
 * predicate, meaning non-group rows accepted by the optional filter, from the visible data and,
 * when paginated, from the displayed page. For each column that passes the column predicate,
 * ColumnCalculations turns the cells into sorted BigDecimals and runs every calculation on them.
 * The values are wrapped in Result objects and collected in a Results map keyed by column and
 * calculation. Every public access locks on the owning table object, so this object shares one
 * monitor with its table bean.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.table.group.GroupNode;
import com.lantato.tvc.log4j.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

public class TableCalculations {
   private static final Logger logger = Logger.getLogger(TableCalculations.class);
   
   /**
    * The bean whose rows and columns are read; it is also the lock for every synchronized block in
    * this class.
    */
   private final TableBean<? extends TableData> table;
   /**
    * Only columns with at least one calculation have an entry, because removeCalculation drops an
    * entry when its set becomes empty; hasCalculations(Column) relies on this.
    */
   private final Map<Column,ColumnCalculations> calculations = new HashMap<Column,ColumnCalculations>();
   
   /**
    * Default column predicate for calculate() and the *ForVisibleColumns methods; it asks the
    * table on each evaluation, so visibility changes are seen on the next call.
    */
   private final Predicate<Column> visibleColumns = new Predicate<Column>() {
      public boolean evaluate(Column c) {
         return table.isVisibleColumn(c);
      }
   };
   
   /**
    * Group nodes are always rejected so they never add numbers; the filter field is read on each
    * evaluation, and null means every other row passes.
    */
   private final Predicate<TableData> filteredTableData = new Predicate<TableData>() {
      public boolean evaluate(TableData input) {
         if (input instanceof GroupNode) {
            return false;
         }
         else if (filter == null) {
            return true;
         }
         else {
            return filter.accept(input);
         }
      }
   };
   
   /**
    * Null accepts all non-group rows; it is read and written under the table's monitor.
    */
   private TableDataFilter filter;
   
   /**
    * A null table is rejected here because every method synchronizes on it.
    */
   TableCalculations(TableBean<? extends TableData> table) {
      if (table == null) {
         throw new NullPointerException();
      }
      this.table = table;
   }

   /**
    * Builds calculations for another bean, keeping only columns found in that bean's column list;
    * if the list is null, no calculations are copied but the filter still is.
    */
   TableCalculations copy(TableBean<? extends TableData> forTableBean) {
      TableCalculations c = new TableCalculations(forTableBean);
      List<Column> columns = forTableBean.getColumnList();
      if (columns != null) {
         Collection<ColumnCalculations> ccs = calculations.values();
         for (ColumnCalculations cc : ccs) {
            Column column = cc.getColumn();
            // Needed because addCalculation throws IllegalArgumentException for a column outside
            // the target table's list.
            if (columns.contains(column)) {
               for (TableCalculation calc : cc.calcs) {
                  c.addCalculation(column, calc);
               }
            }
         }
      }
      // The same filter instance is shared by both objects.
      c.filter = filter;
      return c;
   }
   
   public TableDataFilter getTableDataFilter() {
      synchronized (table) {
         return filter;
      }
   }
   
   public void setTableDataFilter(TableDataFilter filter) {
      synchronized (table) {
         this.filter = filter;
      }
   }
   
   public TableCalculationResults calculate() {
      return calculate(visibleColumns);
   }
   
   /**
    * The total count is the number of visible rows passing the row predicate. When the table is
    * not paginated, currentPageRows stays null and the page count equals the total, which tells
    * ColumnCalculations to reuse each total as the page value. For example, 120 visible rows with
    * a 20-row page give Results(20, 120).
    */
   public TableCalculationResults calculate(Predicate<Column> columnPredicate) {
      Results results;
      synchronized (table) {
         long begin = System.currentTimeMillis();
         
         // Only a PaginatedTableBean that reports isPaginated is treated as paged; any other bean
         // counts as a single page.
         boolean paginated = false;
         if (table instanceof PaginatedTableBean) {
            paginated = ((PaginatedTableBean)table).isPaginated();
         }
         
         // The rows are copied into a list because each column's calculation walks them again,
         // while a filtered iterator can be consumed only once.
         List<TableData> allRows = new LinkedList<TableData>();
         Iterator<? extends TableData> i = getVisibleTableData();
         while (i.hasNext()) {
            allRows.add(i.next());
         }
         int totalCount = allRows.size();
         int currentPageCount = totalCount;
         List<TableData> currentPageRows = null;
         if (paginated) {
            currentPageRows = new LinkedList<TableData>();
            Iterator<? extends TableData> i1 = getDisplayedTableData();
            while (i1.hasNext()) {
               currentPageRows.add(i1.next());
            }
            currentPageCount = currentPageRows.size();
         }
         
         // The union of the calculations on matching columns, deduplicated and ordered by the
         // TreeSet; the nested lock on table is reentrant.
         TableCalculation[] calcs = getCalculationsForColumns(columnPredicate);
         results = new Results(currentPageCount, totalCount, calcs);
         Iterator<Column> i1 = getColumns(columnPredicate);
         while (i1.hasNext()) {
            Column column = i1.next();
            // Columns without an entry produce no results, so getResult returns null for them.
            ColumnCalculations cc = forColumn(column);
            if (cc != null) {
               TableCalculationResult[] columnResults = cc.calculate(allRows, currentPageRows);
               for (TableCalculationResult columnResult : columnResults) {
                  results.addResult(columnResult);
               }
            }
         }
         
         if (logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug("Time to get results for table calculations: " + (end - begin) + "ms");
         }
      }
      return results;
   }
   
   /**
    * Visible rows with group nodes and filter rejects removed.
    */
   private Iterator<? extends TableData> getVisibleTableData() {
      return IteratorUtils.filteredIterator(table.getVisibleTableData(), filteredTableData);
   }
   
   /**
    * The same filtering, applied to the rows currently displayed on the page.
    */
   private Iterator<? extends TableData> getDisplayedTableData() {
      return IteratorUtils.filteredIterator(table.getDisplayedTableData(), filteredTableData);
   }
   
   private Iterator<Column> getColumns(Predicate<Column> columnPredicate) {
      return IteratorUtils.filteredIterator(table.getColumns(), columnPredicate);
   }
   
   /**
    * Union over all columns, without duplicates, in TableCalculation's TreeSet order; a new array
    * is returned each call.
    */
   public TableCalculation[] getCalculations() {
      synchronized (table) {
         Set<TableCalculation> s = new TreeSet<TableCalculation>();
         for (ColumnCalculations cc : calculations.values()) {
            s.addAll(cc.calcs);
         }
         return s.toArray(new TableCalculation[s.size()]);
      }
   }
   
   public TableCalculation[] getCalculationsForColumns(Predicate<Column> columnPredicate) {
      synchronized (table) {
         Set<TableCalculation> s = new TreeSet<TableCalculation>();
         Iterator<Column> i = getColumns(columnPredicate);
         while (i.hasNext()) {
            Column c = i.next();
            ColumnCalculations cc = forColumn(c);
            if (cc != null) {
               s.addAll(cc.calcs);
            }
         }
         return s.toArray(new TableCalculation[s.size()]);
      }
   }
   
   public TableCalculation[] getCalculationsForVisibleColumns() {
      return getCalculationsForColumns(visibleColumns);
   }
   
   private ColumnCalculations forColumn(Column column) {
      return calculations.get(column);
   }
   
   /**
    * Returns an empty array, not null, for a column without calculations.
    */
   public TableCalculation[] getCalculations(Column column) {
      synchronized (table) {
         ColumnCalculations cc = forColumn(column);
         if (cc == null) {
            return new TableCalculation[0];
         }
         else {
            return cc.getCalculations();
         }
      }
   }
   
   public boolean hasCalculations() {
      synchronized (table) {
         return !calculations.isEmpty();
      }
   }
   
   /**
    * Returns false at once when no calculations exist; otherwise it scans the matching columns and
    * stops at the first one with an entry, returning false once the iterator runs out.
    */
   public boolean hasCalculationsForColumns(Predicate<Column> columnPredicate) {
      synchronized (table) {
         if (calculations.isEmpty()) {
            return false;
         }
         else {
            Iterator<Column> i = getColumns(columnPredicate);
            Column c;
            do {
               if (!i.hasNext()) {
                  return false;
               }
               c = i.next();
            }
            while (!hasCalculations(c));
            return true;
         }
      }
   }
   
   public boolean hasCalculationsForVisibleColumns() {
      return hasCalculationsForColumns(visibleColumns);
   }
   
   /**
    * containsKey is sufficient because entries are removed as soon as they become empty.
    */
   public boolean hasCalculations(Column column) {
      synchronized (table) {
         return calculations.containsKey(column);
      }
   }
   
   public boolean hasCalculation(Column column, TableCalculation calc) {
      synchronized (table) {
         ColumnCalculations cc = forColumn(column);
         if (cc == null) {
            return false;
         }
         else {
            return cc.hasCalculation(calc);
         }
      }
   }
   
   /**
    * Rejects null arguments and columns not in table.getColumnList(), creates the column's entry
    * on first use and ignores a calculation already present, since the entry holds a set.
    */
   public void addCalculation(Column column, TableCalculation calc) {
      synchronized (table) {
         if (column == null) {
            throw new NullPointerException();
         }
         else if (calc == null) {
            throw new NullPointerException();
         }
         else if (!table.getColumnList().contains(column)) {
            // Column must belong to the table
            throw new IllegalArgumentException();
         }
         // The entry is created only together with a calculation, so no empty entry is left
         // behind.
         ColumnCalculations cc = forColumn(column);
         if (cc == null) {
            cc = new ColumnCalculations(column);
            calculations.put(column, cc);
         }
         cc.addCalculation(calc);
      }
   }
   
   /**
    * Replaces all current calculations, including any added by hand, with those flagged in each
    * column's ColumnSettings, giving up to six per column. At debug level it then logs them in the
    * form name={calc, calc}.
    */
   public void addCalculationsFromColumns() {
      synchronized (table) {
         if (logger.isDebugEnabled()) {
            logger.debug("Adding calculations from columns...");
         }
         // Clearing first makes the result depend only on the current settings and stops earlier
         // entries from surviving.
         clearCalculations();
         Iterator<Column> i = table.getColumns();
         while (i.hasNext()) {
            Column c = i.next();
            ColumnSettings settings = c.getSettings();
            if (settings.isCalculateSum()) {
               addCalculation(c, TableCalculation.SUM);
            }
            if (settings.isCalculateAverage()) {
               addCalculation(c, TableCalculation.AVERAGE);
            }
            if (settings.isCalculateMaximum()) {
               addCalculation(c, TableCalculation.MAXIMUM);
            }
            if (settings.isCalculateMinimum()) {
               addCalculation(c, TableCalculation.MINIMUM);
            }
            if (settings.isCalculateMedian()) {
               addCalculation(c, TableCalculation.MEDIAN);
            }
            if (settings.isCalculateStandardDeviation()) {
               addCalculation(c, TableCalculation.STDDEV);
            }
         }
         if (logger.isDebugEnabled()) {
            Collection<ColumnCalculations> ccs = calculations.values();
            if (ccs.isEmpty()) {
               logger.debug("No calculation!");
            }
            else {
               StringBuilder s = new StringBuilder();
               for (ColumnCalculations cc : ccs) {
                  s.append("\n").append(cc.getColumn().getName()).append("=");
                  TableCalculation[] calc = cc.getCalculations();
                  // A column with no calculations is logged as <n/a>.
                  if (calc == null || calc.length <= 0) {
                     s.append("<n/a>");
                  }
                  else {
                     s.append("{");
                     for (int i1 = 0; i1 < calc.length; i1++) {
                        if (i1 > 0) {
                           s.append(", ");
                        }
                        s.append(calc[i1].getName());
                     }
                     s.append("}");
                  }
               }
               logger.debug("Current calculation:" + s.toString());
            }
         }
      }
   }
   
   /**
    * Null arguments throw; an unknown column or calculation is ignored. The column's entry is
    * dropped once its last calculation is removed.
    */
   public void removeCalculation(Column column, TableCalculation calc) {
      synchronized (table) {
         if (column == null) {
            throw new NullPointerException();
         }
         else if (calc == null) {
            throw new NullPointerException();
         }
         ColumnCalculations cmf = forColumn(column);
         if (cmf != null) {
            cmf.removeCalculation(calc);
            if (!cmf.hasCalculation()) {
               calculations.remove(column);
            }
         }
      }
   }
   
   public void clearCalculations() {
      synchronized (table) {
         calculations.clear();
      }
   }
   
   /**
    * Result snapshot filled only inside calculate through addResult, then handed out read-only;
    * results are stored as column to calculation to result.
    */
   private static final class Results implements TableCalculationResults {
      private final int currentPageRowCount;
      private final int totalRowCount;
      /**
       * The calculations that applied to the predicate's columns at calculation time;
       * getCalculations returns a copy so callers cannot change it.
       */
      private final TableCalculation[] functions;
      private final Map<Column,Map<TableCalculation,TableCalculationResult>> resultsByColumn = new HashMap<Column,Map<TableCalculation,TableCalculationResult>>();
      
      private Results(int currentPageRowCount, int totalRowCount, TableCalculation[] functions) {
         this.currentPageRowCount = currentPageRowCount;
         this.totalRowCount = totalRowCount;
         this.functions = functions;
      }
      
      /**
       * A second result for the same column and calculation would replace the first; calculate
       * never produces one because each column is visited once and its calculations form a set.
       */
      private void addResult(TableCalculationResult result) {
         Column column = result.getColumn();
         Map<TableCalculation,TableCalculationResult> resultsByCalc = resultsByColumn.get(column);
         if (resultsByCalc == null) {
            resultsByCalc = new HashMap<TableCalculation,TableCalculationResult>();
            resultsByColumn.put(column, resultsByCalc);
         }
         resultsByCalc.put(result.getCalculation(), result);
      }

      public int getCurrentPageRowCount() {
         return currentPageRowCount;
      }
      
      public int getTotalRowCount() {
         return totalRowCount;
      }
      
      public TableCalculation[] getCalculations() {
         TableCalculation[] copy = new TableCalculation[functions.length];
         System.arraycopy(functions, 0, copy, 0, functions.length);
         return copy;
      }

      /**
       * Null when the column had no calculations or this calculation was not applied to it.
       */
      public TableCalculationResult getResult(Column column, TableCalculation function) {
         Map<TableCalculation,TableCalculationResult> resultsByCalc = resultsByColumn.get(column);
         if (resultsByCalc == null) {
            return null;
         }
         else {
            return resultsByCalc.get(function);
         }
      }

      /**
       * Flattens the nested maps lazily, in HashMap iteration order, so the order is unspecified;
       * remove is unsupported.
       */
      public Iterator<TableCalculationResult> getResults() {
         return new Iterator<TableCalculationResult>() {
            Iterator<Map<TableCalculation,TableCalculationResult>> parent = resultsByColumn.values().iterator();
            Iterator<TableCalculationResult> current;
            
            public boolean hasNext() {            
               // Skips inner maps that are empty until one has values; hasNext can be called
               // repeatedly without consuming an element.
               while (current == null || !current.hasNext()) {
                  if (!parent.hasNext()) {
                     return false;
                  }
                  else {
                     Map<TableCalculation,TableCalculationResult> mupp = parent.next();
                     if (!mupp.isEmpty()) {
                        current = mupp.values().iterator();
                     }
                  }
               }
               return true;
            }
   
            public TableCalculationResult next() {
               if (!hasNext()) {
                  throw new NoSuchElementException();
               }
               else {
                  return current.next();
               }
            }
   
            public void remove() {
               throw new UnsupportedOperationException();
            }
         };
      }
   }
   
   /**
    * Pairs a column and a calculation with the value over all rows and the value over the current
    * page; the two values are the same object when the table is not paginated.
    */
   private static final class Result implements TableCalculationResult {
      private final Column column;
      private final TableCalculation calculation;
      private final BigDecimal totalValue;
      private final BigDecimal currentPageValue;
      
      private Result(Column column, TableCalculation calc, BigDecimal totalValue, BigDecimal currentPageValue) {
         this.column = column;
         this.calculation = calc;
         this.totalValue = totalValue;
         this.currentPageValue = currentPageValue;
      }

      public BigDecimal getTotalValue() {
         return totalValue;
      }
      
      public BigDecimal getCurrentPageValue() {
         return currentPageValue;
      }
      
      public TableCalculation getCalculation() {
         return calculation;
      }
      
      public Column getColumn() {
         return column;
      }
      
      @Override
      public String toString() {
         return getClass().getName() + " [column=" + column.getLabel()
            + ", calc=" + calculation.getName()
            + ", total=" + totalValue
            + ", currentPage=" + currentPageValue
            + "]";
      }
   }
   
   /**
    * The calculations for one column; the TreeSet keeps out duplicates and fixes the order of the
    * results array built in calculate.
    */
   private static final class ColumnCalculations {
      private final Column column;
      private final Set<TableCalculation> calcs = new TreeSet<TableCalculation>();
      /**
       * Returned for a present cell value that gives no number.
       */
      private final static BigDecimal ZERO = new BigDecimal(0);
      
      private ColumnCalculations(Column column) {
         if (column == null) {
            throw new NullPointerException();
         }
         this.column = column;
      }
      
      private Column getColumn() {
         return column;
      }
      
      private TableCalculation[] getCalculations() {
         return calcs.toArray(new TableCalculation[calcs.size()]);
      }

      private void addCalculation(TableCalculation calc) {
         calcs.add(calc);
      }
      
      private void removeCalculation(TableCalculation calc) {
         calcs.remove(calc);
      }
      
      /**
       * Converts each row's cell to a BigDecimal, drops rows for which getNumber returns null, and
       * sorts the rest ascending before the TableCalculation instances see them.
       */
      private BigDecimal[] getNumbers(List<? extends TableData> dataList) {
         int count = dataList.size();
         List<BigDecimal> numbers = new ArrayList<BigDecimal>(count);
         Iterator<? extends TableData> itr = dataList.iterator();
         for (int i = 0; i < count; i++) {
            TableData data = itr.next();
            BigDecimal value = getNumber(data);
            if (value != null) {
               numbers.add(value);
            }
         }
         Collections.sort(numbers);
         return numbers.toArray(new BigDecimal[numbers.size()]);
      }
      
      /**
       * Null (row skipped) when the row, its cell or the cell's first value is missing. ZERO (row
       * counted) when getNumberValue throws ParseException or returns null. For example, rows
       * holding 5, a value that fails to parse, and no cell give the numbers [0, 5].
       */
      private BigDecimal getNumber(TableData data) {
         if (data != null) {
            Cell cell = data.getCell(column);
            if (cell != null) {
               CellValue value = cell.getFirstValue();
               if (value != null) {
                  try {
                     Number number = value.getNumberValue();
                     if (number instanceof BigDecimal) {
                        return (BigDecimal)number;
                     }
                     else if (number instanceof BigInteger) {
                        return new BigDecimal((BigInteger)number);
                     }
                     else if (number != null) {
                        // Other Number types go through double, and new BigDecimal(double) keeps
                        // the exact binary value: 0.1 becomes
                        // 0.1000000000000000055511151231257827021181583404541015625.
                        return new BigDecimal(number.doubleValue());
                     }
                  }
                  catch (ParseException e) {
                     // Swallow
                  }
                  return ZERO;
               }
            }
         }
         return null;
      }
      
      /**
       * Runs each calculation on all numbers and, only when the table is paginated, again on the
       * page numbers; otherwise the total is reused. The results follow the TreeSet order of
       * calcs.
       */
      private TableCalculationResult[] calculate(List<? extends TableData> allRows, List<? extends TableData> currentPageRows) {
         BigDecimal[] allNumbers = getNumbers(allRows);
         BigDecimal[] currentPageNumbers;
         boolean paginated;
         if (currentPageRows == null) {
            currentPageNumbers = null;
            paginated = false;
         }
         else {
            currentPageNumbers = getNumbers(currentPageRows);
            paginated = true;
         }
         TableCalculationResult[] results = new TableCalculationResult[calcs.size()];

         Iterator<TableCalculation> itr = calcs.iterator();
         // The results array was sized from calcs.size(), so the iterator advances in step and
         // never runs out.
         for (int i = 0; i < results.length; i++) {
            TableCalculation calc = itr.next();
            BigDecimal totalValue = calc.calculate(allNumbers, column);
            BigDecimal currentPageValue = (
               paginated ? calc.calculate(currentPageNumbers, column) : totalValue
            );
            
            results[i] = new Result(column, calc, totalValue, currentPageValue);   
         }
         return results;
      }
      
      private boolean hasCalculation(TableCalculation function) {
         return calcs.contains(function);
      }
      
      /**
       * Used by removeCalculation to decide when the column's entry must be dropped.
       */
      private boolean hasCalculation() {
         return !calcs.isEmpty();
      }
   }
}
