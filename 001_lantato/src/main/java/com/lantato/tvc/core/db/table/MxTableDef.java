package com.lantato.tvc.core.db.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.ColumnDef;
import com.lantato.tvc.core.gui.table.def.impl.AbstractTableDef;
import com.lantato.tvc.core.gui.table.impl.DefinitionBasedTable;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This is an implementation of the table definition
 *
 */
public class MxTableDef extends AbstractTableDef
{

	//The modified string
	private String modifiedStr;
	
	//The modified date
	private Date modifiedDate;	
		
	//The table name
	private final String name;

	//The workspace
	private final String workspace;
	
    private static final String SYSTEM_WORKSPACE = "system";


    private static final Logger logger = Logger.getLogger(MxTableDef.class);


    /**
     * Constructor
     *
     * @param name the name
     */
    public MxTableDef(String name)
    {
        // Tables created with this constructor are looked up in the system workspace.
        this( name, SYSTEM_WORKSPACE );
    }

    /**
	 * Constructor
	 * 
	 * @param name the name of the table
	 * @param workspace the workspace of the table
	 */
	protected MxTableDef(String name, String workspace)
	{
		if(name == null)
		{
			// The name is embedded in every MQL query and used as the cache identity, so it cannot
			// be null.
			throw new IllegalArgumentException("name arg is null!");
		}
		this.name = name;
		this.workspace = workspace;
		
		// Set the display name, try to find the localized name
		// using the name that could be used in a MQL query
		this.setDisplayName(AEFUtils.getLocalizedTableText(name));
		
	}
	
	/**
	 * Returns the name of the table
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Check that the table hasn't changed since it
	 * was loaded
	 * 
	 * @return true if obsolete otherwise false
	 * @throws TVCException an error occurred
	 */
	public synchronized boolean isObsolete() throws TVCException
	{
	    if(this.modifiedStr == null)
	    {
	        // A definition that never finished loading has no stamp, so it always counts as
	        // obsolete.
	        return true;
	    }
		try
		{
		    // Get the modified string and compare it with the loaded one
		    String s = this.getModifiedStr();
		    // Staleness is a plain string comparison of the stored modified stamp against the
		    // current one; no date parsing is involved.
		    return !this.modifiedStr.equals(s);
		}catch(TVCException te)
		{
			//Something not right for example the table
			//does not exists anymore...
			return true;
		}
	}
	
	/**
	 * Get the modified string
	 * 
	 * @return the actual modified string
	 * @throws TVCException an error occurred
	 */
    private String getModifiedStr() throws TVCException
	{
		// The name is escaped and quoted because table names can contain spaces and quotes. The
		// workspace is inserted unquoted.
		return MQLUtils.mql("escape print table \"" + MQLUtils.escapeString(this.name) + "\" " + this.workspace + " select modified dump" );
	}
	
	/**
	 * Create the column definitions of the table.
	 * 
	 * @return the column definitions
	 * @throws TVCException an error occurred
	 */
	protected synchronized List<ColumnDef> createColumns() throws TVCException {

	    //Start taking time
        long time = System.currentTimeMillis();

        //Create a statement
        String result = MQLUtils.mql("escape print table \"" + MQLUtils.escapeString(this.name) + "\" " + this.workspace);

        if(result == null || result.length() == 0)
        {
            // Empty output is treated as "table not found", so the cache never holds a definition
            // with no data.
            throw new TVCException("Table does not exist [name=" + this.name + ", workspace=" + this.workspace + "]");
        }

        //The meta data of the table
        String table_modified = null;
        boolean table_hidden = false;
        List<ColumnDef> table_cl = new ArrayList<ColumnDef>();

        // Column meta data
        String col_label = null;
        boolean col_usesBus = false;
        String col_expr = null;
        boolean col_autoHeight = false;
        boolean col_autoWidth = false;
        boolean col_editable = false;
        boolean col_hidden = false;
        String col_name = null;
        String col_href = null;
        String col_alt = null;
        String col_range = null;
        String col_update = null;
        String col_sortType = null;
        Map<String,String> col_settings = new HashMap<String,String>();
        List<String> col_users = new ArrayList<String>();

        //Flags...
        boolean parsingTable = false;
        boolean parsingColumn = false;

        //Split the string into rows
        String[] arr = MQLUtils.splitString(result,'\n');
        // Append a blank line so the last column block is always closed
        arr = Arrays.copyOf(arr, arr.length + 1);
        arr[arr.length - 1] = "";

        //Now parse the result from the table..
        Set<String> columnNames = new HashSet<String>();
        for(String line : arr)
        {
            //Trim the line
            line = line.trim();

            //Check it is not blank
            if(!parsingTable && line.length() > 0)
            {
                // Leading blank lines are skipped. Once the first non-blank line is seen, every
                // later line is parsed, including blank ones.
                parsingTable = true;
            }
            //Parse the table...
            if(parsingTable)
            {
                //First split using the space character
                int i0 = line.indexOf(' ');
                // The value is everything after the first space, trimmed. For example, "href
                // ${COMMON_DIR}/x" gives "${COMMON_DIR}/x". A line with no space gives "".
                String value = (i0 != -1) ? line.substring(i0 + 1).trim() : "";

                // A blank line closes the current column block. The column is built only at that
                // point; a trailing blank line is appended to the output so the last block closes too.
                if(parsingColumn && line.length() == 0)
                {
                    //Reached the end of a column...
                    if(col_name == null)
                    {
                        // Unnamed columns get a generated name based on how many usable columns
                        // came before. For example, the third kept column becomes ".col.2".
                        col_name = ".col." + table_cl.size();
                    }

                    ColumnDef column = this.createColumnDef(col_label, col_usesBus, col_expr, col_autoHeight,
                            col_autoWidth, col_editable, col_hidden, col_name, col_href, col_alt, col_range,
                            col_update, SortType.parse(col_sortType), col_settings, col_users);

                    // Columns rejected here still reset their state below, and they do not advance
                    // the generated-name counter.
                    if(this.isColumnUsable(column))
                    {
                        table_cl.add(column);
                    }
                    //Reset the variables for column
                    //label, usesbus, expr, autoheight, autowidth, editable
                    col_label = null; col_usesBus = false; col_expr = null; col_autoHeight = false;
                    // Every per-column field must be reset. Anything left over would carry into
                    // the next column block.
                    col_autoWidth = false; col_editable = false; col_hidden = false;
                    //Reset the variables for column
                    //name, href, alt, range, update, sorttype
                    col_name = null; col_href = null; col_alt = null; col_range = null; col_update = null;
                    col_sortType = null;
                    //Reset maps and lists
                    col_settings = new HashMap<String,String>(); col_users = new ArrayList<String>();
                    //Of course we are not parsing a column anymore...
                    parsingColumn = false;
                }

                //Now start a new column
                if(!parsingColumn)
                {
                    // A line starting with '#' opens a column block. Outside a column, other lines
                    // describe the table itself.
                    if(line.length() > 0 && line.charAt(0) == '#')
                    {
                        parsingColumn = true;
                        //Strip the leading "#... column" part
                        //so the rest of the line is parsed as a column row
                        int i1 = line.indexOf("column");
                        // The +6 skips the word "column". The check makes sure text follows it, so
                        // the rest of that line is parsed as a column row. The value must be
                        // recomputed for the shortened line.
                        if(i1 != -1 && i1 + 6 < line.length())
                        {
                            line = line.substring(i1 + 6).trim();
                            i0 = line.indexOf(' ');
                            value = (i0 != -1) ? line.substring(i0 + 1).trim() : "";
                        }
                    }
                }

                //Parse a column
                if(parsingColumn)
                {
                    //Now start to parse the columns...
                    if(line.startsWith("label"))
                    {
                        //Try the label first since we don't care about anything else first..
                        col_label = value;
                    }
                    else if(line.startsWith("relationship") || line.startsWith("businessobject"))
                    {
                        // "businessobject" and "relationship" rows share the expression. The
                        // keyword only decides which of the two the column selects from.
                        col_usesBus = line.startsWith("businessobject");
                        col_expr = value;
                    }
                    else if(line.startsWith("autoheight"))
                    {
                        col_autoHeight = new Boolean(value);
                    }
                    else if(line.startsWith("autowidth"))
                    {
                        col_autoWidth = new Boolean(value);
                    }
                    else if(line.startsWith("editable"))
                    {
                        col_editable = new Boolean(value);
                    }
                    else if(line.startsWith("hidden"))
                    {
                        col_hidden = new Boolean(value);
                    }
                    else if(line.startsWith("name"))
                    {
                        // The first column with a given name keeps it. A later duplicate keeps a
                        // null name, so it falls back to the generated ".col.N" name.
                        if ( !columnNames.contains ( value ) ) {
                            col_name = value;
                            columnNames.add ( value );
                        } else {
                            if ( logger.isEnabledFor ( Level.WARN ) ) {
                                logger.warn ( "The column name is not unique [table=" +
                                        this.getName() + ", columName=" + value +
                                        ", columnIndex=" + table_cl.size() + "]" );
                            }
                        }
                    }
                    else if(line.startsWith("href"))
                    {
                        col_href = value;
                    }
                    else if(line.startsWith("alt"))
                    {
                        col_alt = value;
                    }
                    else if(line.startsWith("range"))
                    {
                        col_range = value;
                    }
                    else if(line.startsWith("update"))
                    {
                        col_update = value;
                    }
                    else if(line.startsWith("sorttype"))
                    {
                        col_sortType = value;

                    }
                    else if(line.startsWith("setting"))
                    {
                        //In this case we got a problem since
                        //the setting is defined like:
                        //setting "setting" value "value"
                        int vi = value.indexOf("value");
                        // For example, the value "Width value 200" gives vi=6, name="Width" and
                        // val="200". The 6 skips "value " and the -1 drops the space before it.
                        String name = value.substring(0, vi -1);
                        String val = value.substring(vi + 6);
                        col_settings.put(name, val);
                    }
                    else if(line.startsWith("user"))
                    {
                        // "all" and empty entries are skipped, so an empty list means no user
                        // restriction was parsed.
                        if(!"all".equalsIgnoreCase(value) && value.length() > 0)
                        {
                            col_users.add(value);
                        }
                    }
                }
                else
                {
                    //So we are parsing the table
                    if("inactive".equals(line) || "active".equals(line))
                    {
                        //Not currently in use
                    }
                    else if("nothidden".equals(line))
                    {
                        // The exact equals checks on table lines keep "nothidden" from being taken
                        // as "hidden".
                        table_hidden = false;
                    }
                    else if("hidden".equals(line))
                    {
                        table_hidden = true;
                    }
                    else if(line.startsWith("modified"))
                    {
                        table_modified = value;
                    }
                    else if(line.startsWith("created"))
                    {
                        //Not implemented
                    }
                }
            }
        }

		//Now create the table
		synchronized ( this )
		{
			// The stored stamp is the one isObsolete later compares against. It is updated under
			// the same lock as the parsed date.
			this.modifiedStr = table_modified;
            DateFormat df = DateUtils.getDateFormatInstance();
            try
			{
				this.modifiedDate = df.parse(this.modifiedStr);
			}catch(ParseException pe)
			{
				// A date that cannot be parsed only leaves modifiedDate unchanged. The string
				// stamp is still stored and used for staleness checks.
				logger.warn("Unable to parse date from matrix",pe);
			}

			this.setEnabled(table_hidden);
		}

		//End taking time
		time = System.currentTimeMillis() - time;

		if(logger.isInfoEnabled())
		{
			// Load time is measured from before the MQL call, so it includes the database
			// round-trip as well as parsing.
			logger.info("Table loaded [name=" + this.name + ", " + "time=" + time + "ms, columnCount=" + table_cl.size() + "]");
		}

		//Return the default impl...
		return table_cl;
	}
	
	/**
	 * Alternative might be to override in impl
	 * 
	 * @param label the label
	 * @param usesBus the underline expression is using bus
	 * @param expr the expression
	 * @param autoHeight is height auto
	 * @param autoWidth is width auto
	 * @param editable is editable
	 * @param hidden is hidden
	 * @param name the name
	 * @param href the href
	 * @param alt alt for the column
	 * @param range the range
	 * @param update the update definitions
	 * @param sortType the sort type
	 * @param settings the settings for the column
	 * @param users all users
	 * @return an impl
	 */
	protected ColumnDef createColumnDef
	(
		String label, boolean usesBus, String expr, boolean autoHeight,
		boolean autoWidth, boolean editable, boolean hidden,
		String name, String href, String alt, String range,
		String update, SortType sortType, Map<String,String> settings, List<String> users
	) throws TVCException
	{
		//Create
		MxTableColumnDef col = new MxTableColumnDef(this);
		//Configure
		col.setExpression(expr);
		// Whether the column selects from the business object or the relationship, as decided by
		// the keyword of its expression row.
		col.setUsesBusinessObject(usesBus);
		col.setName(name);
		col.setHref(href);
		col.setUpdateURL(update);
		col.setSortType(sortType);
		col.setUserList(users);

		// Label and alt are wrapped as plain text here. MxTableColumn later uses them as keys for
		// suite-based localization.
		col.setLabel(new SimpleMultilingualText(label));
		col.setAlt(new SimpleMultilingualText(alt));
		//Initialize
		col.initialize( settings );
		return col;
	}

	public Table createTable(Environment env) throws TVCException
	{
		return new DefinitionBasedTable(this,env);
	}
	
	/**
	 * Returns the modified date
	 * @return the date
	 */
	public Date getModifiedDate()
	{
		return this.modifiedDate;
	}
	
	
	
	protected String paramString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("name=").append(this.getName());
		buf.append(", modified=").append(this.getModifiedDate());
		buf.append(", hidden=").append(this.isEnabled());
		buf.append(", columns={");
		// Iterates the column definitions this table currently holds, whatever the base class has
		// loaded so far.
		Iterator<ColumnDef> itr = this.getColumnDef();
		while(itr.hasNext())
		{
			ColumnDef def = itr.next();
			buf.append("\n").append(def);
		}
		buf.append("}");
		return buf.toString();
	}
	
	
	@Override
	public String toString()
	{
		
		return this.getClass().getName() + " [" + this.paramString() + "]";
	}

	
}
