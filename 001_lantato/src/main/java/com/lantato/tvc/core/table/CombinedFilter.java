package com.lantato.tvc.core.table;

/**
 * Combines two filters with some logical function.
 * 
 */
public class CombinedFilter implements TableDataFilter
{
	/**
	 * Identity tokens: accept compares them with ==, and the private constructor allows only the
	 * five constants.
	 */
	public static final class Op
	{
		private Op()
		{
		}
	} // End: class Op

	/**
	 * The output of the filter will be logical AND between the filters.
	 */
	public static final Op OP_AND = new Op();
	/**
	 * The output of the filter will be logical NAND between the filters.
	 */
	public static final Op OP_NAND = new Op();
	/**
	 * The output of the filter will be logical OR between the filters.
	 */
	public static final Op OP_OR = new Op();
	/**
	 * The output of the filter will be logical NOR between the filters.
	 */
	public static final Op OP_NOR = new Op();
	/**
	 * The output of the filter will be logical XOR between the filters.
	 */
	public static final Op OP_XOR = new Op();

	protected TableDataFilter tdf1;
	protected TableDataFilter tdf2;
	protected Op op;

	/**
	 * Creates the combined filter of two filters.
	 * 
	 * @param filter1
	 *            the first filter.
	 * @param filter2
	 *            the second filter.
	 * @param op
	 *            the logical operation combining the results.
	 */
	public CombinedFilter(TableDataFilter filter1, TableDataFilter filter2, Op op) {
		if (filter1 == null || filter2 == null || op == null)
			throw new NullPointerException("Arguments mustn't be null");
		this.tdf1 = filter1;
		this.tdf2 = filter2;
		this.op = op;
	}

	/**
	 * Applies both filters to the data and combines the results.
	 * 
	 * @param data
	 *            the data to filter.
	 */
	public boolean accept(TableData data) {
		if (this.op == OP_AND) {
			return this.tdf1.accept(data) && this.tdf2.accept(data);
		} else if (this.op == OP_NAND) {
			// Short-circuit operators may leave tdf2 unused; XOR always calls both filters.
			return !this.tdf1.accept(data) || !this.tdf2.accept(data);
		} else if (this.op == OP_OR) {
			return this.tdf1.accept(data) || this.tdf2.accept(data);
		} else if (this.op == OP_NOR) {
			return !this.tdf1.accept(data) && !this.tdf2.accept(data);
		} else if (this.op == OP_XOR) {
			return this.tdf1.accept(data) ^ this.tdf2.accept(data);
		} else {
			// Cannot be reached, because only the five constants exist and the constructor rejects
			// null.
			return false;
		}
	}
} // End: class CombinedFilter
