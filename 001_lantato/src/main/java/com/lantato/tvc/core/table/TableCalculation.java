package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.math.BigDecimal;

/**
 * Represents a calculation over table data for a {@link Column}.
 * A calculation is a mathematical operation e.g. sum.
 */
public abstract class TableCalculation implements Comparable<TableCalculation> {

    /**
     * Sum calculator.
     */
    public static final TableCalculation SUM = new Sum();

    /**
     * Average calculator.
     * The sum divided by the number of cells containing numbers.
     */
    public static final TableCalculation AVERAGE = new Average();

    /**
     * Max calculator.
     */
    public static final TableCalculation MAXIMUM = new Maximum();

    /**
     * Minimum calculator.
     */
    public static final TableCalculation MINIMUM = new Minimum();

    /**
     * Median calculator.
     * Return the middle value in an sorted list of cell values.
     */
    public static final TableCalculation MEDIAN = new Median();

    /**
     * Standard deviation calculator.
     */
    public static final TableCalculation STDDEV = new StandardDeviation();

    /**
     * The default decimal precision to use when presenting table calculations.
     * We first check the system properties and then the TVC property
     * tvc.core.tableCalculations.decimalPrecision.
     * If neither is set we use a default precision of 5.
     */
    private static int defaultDecimalPrecision = getDefaultDecimalPrecision();

    /**
     * Name of the calculation.
     * <p>This makes it possible to store the table calculation results in html and load html tables that
     * previously has been stored, without knowing the classes.</p>
     */
    private final String name;

    /**
     * Sort order
     */
    private final int sortOrder;

    /**
     * Title of the calculation, which make sense for a user.
     */
    private final MultilingualText title;

    /**
     * The system property wins; the TVC property is used only when it is unset, and 5 only when
     * both are unset.
     */
    private static int getDefaultDecimalPrecision() {
        SystemProperties props = SystemProperties.getSystemProperties();
        Integer dp = props.getTableCalculationsDecimalPrecision();
        if (null == dp) {
            return  TVCSystem.getInstance().getIntegerProperty("tvc.core.tableCalculations.decimalPrecision", 5);
        } else {            
            return dp;
        }
    }

    /**
     * Constructs a table calculator with the specified sort order, title and name.
     */
    private TableCalculation(int sortOrder,
                             String title,
                             String name) {
        this.name = name;
        this.sortOrder = sortOrder;
        this.title = MessageUtils.getMessageText(title);
    }

    /**
     * A negative column precision means none was set, so the default applies.
     */
    protected int getDecimalPrecision(Column column) {
        int dp = column.getSettings().getCalculationDecimalPrecision(); 
        if (dp < 0)
            return defaultDecimalPrecision;
        return dp;
    }

    /**
     * Given a set of <code>BigDecimal</code> calculates the resulting total value using the 
     * {@link TableCalculation}. Subclasses should sort the values beforehand if applicable.
     *
     * @param numbers array of <code>BigDecimal</code> to calculate from
     * @return the resulting total
     */
    public abstract BigDecimal calculate(BigDecimal[] numbers,
                                         Column column);

    public MultilingualText getTitle() {
        return title;
    }

    private int getSortOrder() {
        return sortOrder;
    }

    /**
     * Orders calculations SUM, AVERAGE, MAXIMUM, MINIMUM, MEDIAN, STDDEV by their sort order, 1 to
     * 6.
     */
    @Override
    public int compareTo(TableCalculation f) {
        return getSortOrder() - f.getSortOrder();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static final class Sum extends TableCalculation {

        /**
         * Constructs a sum calculator with <code>tvc.core.tableCalculation.sum</code> as the
         * title.
         */
        public Sum() {
            super(1, "tvc.core.tableCalculation.sum", "SUM");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            BigDecimal sum = new BigDecimal(0);
            for (BigDecimal number : numbers) {
                sum = sum.add(number);
            }
            // Rounds half up at the precision, for example 2.345 at precision 2 gives 2.35.
            return sum.setScale(getDecimalPrecision(column), BigDecimal.ROUND_HALF_UP);
        }

    }

    private static final class Average extends TableCalculation {

        /**
         * Constructs a average calculator with <code>tvc.core.tableCalculation.average</code>
         * as the title.
         */
        public Average() {
            super(2, "tvc.core.tableCalculation.average", "AVERAGE");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            BigDecimal avg = new BigDecimal(0);
            // An empty array gives 0 and so avoids dividing by zero.
            if (numbers.length > 0) {
                for (BigDecimal number : numbers) {
                    avg = avg.add(number);
                }
                // Example: 1, 2 and 2 sum to 5, and 5 divided by 3 at precision 2 gives 1.67.
                avg = avg.divide(new BigDecimal(numbers.length), getDecimalPrecision(column), BigDecimal.ROUND_HALF_UP);
            }
            return avg;
        }

    }

    private static final class Maximum extends TableCalculation {

        /**
         * Constructs a maximum calculator with <code>tvc.core.tableCalculation.maximum</code>
         * as the title.
         */
        public Maximum() {
            super(3, "tvc.core.tableCalculation.maximum", "MAXIMUM");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            if (numbers.length == 0) {
                return new BigDecimal(0);
            } else {
                // Takes the last element, so the array has to be sorted ascending beforehand.
                BigDecimal max = numbers[numbers.length - 1];
                return max.setScale(getDecimalPrecision(column), BigDecimal.ROUND_HALF_UP);
            }
        }

    }

    private static final class Minimum extends TableCalculation {

        /**
         * Constructs a minimum calculator with <code>tvc.core.tableCalculation.minimum</code>
         * as the title.
         */
        public Minimum() {
            super(4, "tvc.core.tableCalculation.minimum", "MINIMUM");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            if (numbers.length == 0) {
                return new BigDecimal(0);
            } else {
                // Takes the first element, so the array has to be sorted ascending beforehand.
                BigDecimal min = numbers[0];
                return min.setScale(getDecimalPrecision(column), BigDecimal.ROUND_HALF_UP);
            }
        }

    }

    private static final class Median extends TableCalculation {

        /**
         * Constructs a median calculator with <code>tvc.core.tableCalculation.median</code> as
         * the title.
         */
        public Median() {
            super(5, "tvc.core.tableCalculation.median", "MEDIAN");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            if (numbers.length == 0) {
                return new BigDecimal(0);
            } else {
                // Needs ascending sorted input; for 4 values, mid is 2 and the median is the mean
                // of index 1 and index 2.
                int mid = numbers.length / 2;
                if ((numbers.length % 2) == 0) {
                    return numbers[mid].add(numbers[mid - 1]).divide(new BigDecimal(2), getDecimalPrecision(column), 
                                                                     BigDecimal.ROUND_HALF_UP);
                } else {
                    // For an odd count the middle value is returned as it is, without applying the
                    // column precision.
                    return numbers[mid];
                }
            }

        }

    }

    private static final class StandardDeviation extends TableCalculation {

        /**
         * Constructs a standard deviation calculator with
         * <code>tvc.core.tableCalculation.standardDeviation</code> as the title.
         */
        public StandardDeviation() {
            super(6, "tvc.core.tableCalculation.standardDeviation", "STDDEV");
        }

        @Override
        public BigDecimal calculate(BigDecimal[] numbers,
                                    Column column) {
            // This is the population deviation, dividing by n rather than n minus 1, and it is
            // computed in double.
            double average = 0.0;
            for (BigDecimal number : numbers) {
                average += number.doubleValue() / numbers.length;
            }
            double value = 0.0;
            for (BigDecimal number : numbers) {
                double diff = number.doubleValue() - average;
                value += ((diff * diff) / numbers.length);
            }
            value = Math.sqrt(value);
            // For an empty array the value stays 0.0, because neither loop runs and so nothing is
            // divided by zero.
            BigDecimal stddev = new BigDecimal(value);
            return stddev.setScale(getDecimalPrecision(column), BigDecimal.ROUND_HALF_UP);

        }

    }

}
