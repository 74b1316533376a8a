/*
 * Pluggable source that builds the table a given chart provider renders.
 */
package com.lantato.tvc.core.gui.chart;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;

public interface ChartDataProvider {

    TableBean<?> getData(final ChartProvider prov) throws TVCException;
}
