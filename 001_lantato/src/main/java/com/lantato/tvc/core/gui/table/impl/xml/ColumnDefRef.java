/*
 * Caches parsed column definitions by reference name and reloads them when their source changes.
 * The first get for a name creates a ColumnDefRef through the cache loader and parses its
 * definition. Later gets return the cached instance and reparse it when isModified reports a
 * change, which can only happen in development mode. A definition may derive from another ref. Its
 * prototype is then copied lazily from that parent, and the modification and dependency checks
 * follow the chain of parents.
 */
package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;

public class ColumnDefRef implements ResourceDefConsumer {
	private static final Logger logger = Logger
			.getLogger(ColumnDefRef.class);

	private static final ResourceDefType TYPE = new DefaultResourceDefType(
			"tablecolumn");

	/**
	 * Entries are loaded on demand only: fill adds nothing, every key is accepted and no entry is
	 * reported obsolete, so get alone decides when a definition is reparsed.
	 */
	private static final Cache CACHE = Cache.newNamedCache("tableColumn",
			new CacheLoader() {

				@Override
				public void fill(final CacheRef cache) throws TVCException {
					/* DO NOTHING */
				}

				@Override
				public Object load(final Object key) throws TVCException {
					final ColumnDefRef cdr = new ColumnDefRef((String) key);
					cdr.load();
					return cdr;
				}

				@Override
				public void cacheWasCleared(final Cache cache) {
					/* Do Nothing */
				}

				@Override
				public boolean canLoad(final Object key) {
					return true;
				}

				@Override
				public boolean isObsolete(final Object key, final Object value) {
					return false;
				}
			});

	public static ColumnDefRef get(final String name) throws TVCException {
		final ColumnDefRef cdr = (ColumnDefRef) CACHE.get(name);
		if (cdr != null) {
			// Locking on the instance matches its synchronized methods, so the modification check
			// and the reload run as one step for any other thread using those methods.
			synchronized (cdr) {
				if (cdr.isModified()) {
					cdr.load();
				}
			}
		}
		return cdr;
	}

	private final String ref;
	private long modified;
	private ColumnDefPrototype prot;
	private ColumnDefRef derivedFrom;

	private ColumnDefRef(final String ref) {
		super();
		this.ref = ref;
	}

	/**
	 * prot and derivedFrom are cleared first so a reload keeps nothing from the previous parse,
	 * and the timestamp is taken before parsing. An unrecognised or absent ref only logs a warning
	 * and leaves the prototype null. A parse failure is logged and rethrown as TVCException.
	 */
	private synchronized void load() throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to load column [ref=" + this.ref + "]");
		}
		this.prot = null;
		this.derivedFrom = null;
		final ResourceDefLocator rdfl = TVCSystem.getInstance()
				.getResourceLocator();
		if (TYPE.isRecognized(this.ref)
				&& rdfl.exists(TYPE, this.ref)) {
			final URL url = rdfl.getDefinitionResource(this);
			try {
				this.modified = rdfl.getLastModified(this);
				DigesterUtils.parse(this, new XMLTableColumnRuleSet(),
						url);
			}
			catch (final Exception e) {
				logger.error("Problem to read definition -> Aborting !!");
				throw new TVCException(e);
			}
		}
		else if (logger.isEnabledFor(Level.WARN)) {
			logger.warn("Could not load column [ref=" + this.ref + "]");
		}
	}

	synchronized boolean isModified() throws TVCException {
		final TVCSystem s = TVCSystem.getInstance();
		if (s.isDevelopmentMode()) {
			// Outside development mode this is always false, so cached definitions are never
			// reparsed. In development mode, a different last-modified time for this ref, or a
			// change anywhere up the derivedFrom chain, counts as modified.
			return s.getResourceLocator().getLastModified(this) != this.modified
					|| (this.derivedFrom != null && this.derivedFrom
							.isModified());
		}
		return false;
	}

	synchronized void setDerivedFrom(final ColumnDefRef derivedFrom) {
		this.derivedFrom = derivedFrom;
	}

	synchronized ColumnDefRef getDerivedFrom() {
		return this.derivedFrom;
	}

	synchronized void setColumnDefPrototype(final ColumnDefPrototype prot) {
		this.prot = prot;
	}

	public synchronized ColumnDefPrototype getColumnDefPrototype() {
		// A derived ref with no prototype of its own takes a copy of its parent's prototype on the
		// first call and keeps that copy, not the parent's instance.
		if (this.prot == null && this.derivedFrom != null) {
			this.prot = this.derivedFrom.getColumnDefPrototype().copy();
		}
		return this.prot;
	}

	@Override
	public final String getName() {
		return this.ref;
	}

	@Override
	public final ResourceDefType getResourceType() {
		return TYPE;
	}

	/**
	 * Registers this ref with the table, then each ancestor in turn through the derivedFrom chain.
	 */
	void addDependencies(final XMLTableDef.UpdatableXMLTableDef table) {
		table.addDependency(this);
		if (this.derivedFrom != null) {
			this.derivedFrom.addDependencies(table);
		}
	}

	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		s.append("ColumnDefRef[").append("ref=").append(this.ref).append(
				", modified=").append(this.modified);
		if (this.derivedFrom != null) {
			s.append(", derivedFrom=").append(this.derivedFrom);
		}
		s.append("]");
		return s.toString();
	}
}
