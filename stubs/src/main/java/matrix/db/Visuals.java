// Stand-in for the ENOVIA Java API class matrix.db.Visuals (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** The visual settings of an expansion (its filters). */
public class Visuals {

	private FilterList filters = new FilterList();

	public FilterList getFilters() {
		return filters;
	}

	public void setFilters(FilterList filters) {
		this.filters = filters;
	}
}
