package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Data loader element used for computing the union of the include loaders
 * minus the ids returned by the exclude loaders.
 * 
 *
 */
public class Complement implements DataLoaderWithInput {

	private static final Logger logger = Logger.getLogger(Complement.class);
	
	private Mode mode = Mode.NONE;
	
	private final List<DataLoader> includes = new LinkedList<>();
	private final List<DataLoader> excludes = new LinkedList<>();
	
	private boolean forceFlat; // force flat table bean in Union operator
	private boolean useRelationshipId;
	
	/**
	 * Get the <code>useRelationshipId</code> property value.
	 * 
	 * @return <code>true</code> if this loader matches by relationship id; otherwise, <code>false</code>.
	 */
	public boolean isUseRelationshipId() {
		return useRelationshipId;
	}
	
	/**
	 * Set the <code>useRelationshipId</code> property value.
	 * 
	 * @param useRelationshipId  <code>true</code> to match returned ids by relationship id; otherwise, <code>false</code>.
	 */
	public void setUseRelationshipId(boolean useRelationshipId) {
		this.useRelationshipId = useRelationshipId;
	}
	
	public void setForceFlat(boolean forceFlat) {
		this.forceFlat = forceFlat;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		boolean dbg = logger.isDebugEnabled();
		// Includes are merged first; forceFlat decides whether the union may keep structure,
		// though the result here is always flat.
		TableBean<?> inc = Union.unionOf(ctx, MultiInputLoader.loadAll(ctx, includes), forceFlat);
		TableBean<?>[] exc = MultiInputLoader.loadAll(ctx, excludes);
		int before = dbg ? inc.getVisibleTableDataCount() : -1;
		
		// Ids are compared either as object ids or as relationship ids, never both, so a row
		// present in both loaders under different relationships is removed only in object-id mode.
		boolean businessObjects = !isUseRelationshipId();
		Set<String> ids = TableUtils.getIds(inc, businessObjects);
		
		// Removing from a set means duplicates collapse: each id appears at most once in the
		// result, and order follows the set returned by getIds.
		for (TableBean<?> t : exc) {
			ids.removeAll(TableUtils.getIds(t, businessObjects));
		}
		
		FlatTableBean ret = ctx.newFlatTableBean();
		if (businessObjects) {
			for (String id : ids) {
				ret.addTableData(null, id);
			}
		} else {
			for (String id : ids) {
				// In relationship mode rows carry only the relationship id; the object id column
				// is left null.
				ret.addTableData(id, null);
			}
		}

		if (dbg) logger.debug(String.format("Loaded %d items (was originally %d)", ret.getVisibleTableDataCount(), before));
		return ret;
	}

	@Override
	public void setInput(DataLoader input) {
		// Nested loaders are routed by the mode set most recently, so setMode must be called
		// before each group of setInput calls.
		switch (mode) {
			case INCLUDE:
				includes.add(input);
				break;
			case EXCLUDE:
				excludes.add(input);
				break;		
			case NONE:
			default:
				throw new IllegalStateException("Invalid position of nested loader. Should be inside an <Include> or an <Exclude> tag.");
		}
	}
	
	public static enum Mode {
		INCLUDE, EXCLUDE, NONE;
	}
}
