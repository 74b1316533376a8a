/*
 * A table cell whose values are dates: each added string becomes a DateCellValue that is formatted
 * with the column's locale and compared as a date.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

import java.text.ParseException;
import java.util.Date;

public class DateCell extends AbstractCell
{

	public DateCell(final Column column, final Updater updater) {
		super(column, 2, updater);
	}
	
	public DateCell(final Column column)
	{
		this(column, null);
	}
	
	@Override
	public CellValue addValue(final String value, final String relationshipId, final String objectId, String objectType)
	{
		return add(new DateCellValue(value, relationshipId, objectId, objectType));
	}
	
	protected class DateCellValue extends AbstractCellValue
	{
		public DateCellValue(final String value, final String relationshipId, final String objectId, String objectType)
		{
			super(value, relationshipId, objectId, objectType);
		}
		
		protected ValueFormat getFormat()
		{
			// The format follows the locale of the cell's column.
			return DateValueFormat.getInstance(getCell().getColumn().getLocale());
		}

		@Override
		public int compareToDefault(final CellValue other)
		{
			return compareToDate(other);
		}
		
		@Override
		protected String paramString()
		{
			// Adds the parsed time in milliseconds since the epoch, or "<unparseable>" when
			// parsing fails, so a ParseException does not escape from paramString.
			final StringBuilder sb = new StringBuilder().append(super.paramString());
			
			try
			{
				final Date dateValue = getDateValue();
				sb.append(", time=").append(dateValue.getTime());
			}
			catch (final ParseException pe)
			{
				sb.append(", time=").append("<unparseable>");
			}
			return sb.toString();
		}
	}
}
