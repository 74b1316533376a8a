/*
 * Finds and supplies views stored as database objects, keyed by name. One cache holds an MxViewDef
 * per name and, under a private key object, the list of active view names. Both are filled lazily,
 * with a re-check inside a lock on the cache. canLoadView and exists consult the cached name list,
 * and in development mode they query again when a name is missing. getDisplayName and loadView go
 * through getDef.
 */
package com.lantato.tvc.core.db.view;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.naming.PolicyInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.ViewFactoryImpl;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MxViewLoader implements ViewFactoryImpl.Loader {
	
	private static final Logger logger = Logger.getLogger(MxViewLoader.class);
	
	/**
	 * A private object key, so the name list cannot collide with any view-name string in the
	 * shared cache.
	 */
	private static final Object ALL_VIEW_NAMES_KEY = new Object();
	private final ObjectCache<Object, Object> CACHE;

	public MxViewLoader() {
		CACHE = new ObjectCache<Object, Object>("view");
	}
	
	@Override
	public boolean canLoadView(Object resource) {
		// Only string resources are treated as view names; anything else, or a database error
		// while checking, yields false instead of an exception.
		if(resource instanceof String) {
			try {
				return exists((String)resource);
			} catch (TVCException e) {
				logger.error("Unable to get system tables from the database", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public String getDisplayName(Object resource, Locale locale) throws TVCException {
		// Forces the definition to load so the localized name is present; returns null when no
		// display text was set.
		MxViewDef def = getDef((String)resource);
		def.ensureLoaded();
		MultilingualText text = def.getDisplayName();
		if(text != null) {
			return text.getText(locale);
		}
		return null;
	}
	
	@Override
	public View loadView(Object resource, Environment env) throws TVCException {
		return getDef((String)resource).createView();
	}
	
	protected boolean exists(String name) throws TVCException {
		List<String> l = getAvailableViewNames();
		if(l.contains(name)) {
			return true;
		}		
		// A name missing from the cached list triggers a fresh query only in development mode, and
		// that query also replaces the cached list.
		if(TVCSystem.getInstance().isDevelopmentMode()) {
			return loadViewNames().contains(name);
		}
		return false;
	}
	
	public MxViewDef getDef(String name) throws TVCException {
		MxViewDef def = (MxViewDef)CACHE.get(name);
		if(def == null) {
			synchronized (CACHE) {
				// Checked again inside the lock so two threads asking for the same new name share
				// one definition.
				def = (MxViewDef)CACHE.get(name);
				if(def == null) {
					def = new MxViewDef(name);
					CACHE.set(name, def);
				}
			}
		}
		return def;
	}	

	@Override
	public List<String> getAvailableViewNames() throws TVCException {
		@SuppressWarnings("unchecked")
		List<String> existingViews = (List<String>)CACHE.get(ALL_VIEW_NAMES_KEY);
		if(existingViews == null) {
			synchronized (CACHE) {
				existingViews = (List<String>)CACHE.get(ALL_VIEW_NAMES_KEY);
				if(existingViews == null) {
					// loadViewNames stores the list in the cache itself, so nothing is set here.
					existingViews = loadViewNames();
				}
			}
		}
		return existingViews;
	}
	
	private List<String> loadViewNames() throws TVCException {
		
		Query query = Query.newInstance();
		query.setVaultPattern(SchemaConstants.vault_TVCAdminVault.get());
		// Subtypes of the view type are included here, unlike the single-view load in MxViewDef.
		query.setExpandType(true);
		query.setTypePattern(SchemaConstants.type_TVCView.get());
		query.setWhere("current == '"+ getActiveStateName() +"'");
		
		// Arrays.asList gives a fixed-size list backed by the selected name array; the same list
		// is shared through the cache.
		List<String> views = Arrays.asList(
				SelectUtils.getSelectData(
						query.select(Statement.NAME), 
						Statement.NAME
				)
		);
		
		synchronized (CACHE) {
			CACHE.set(ALL_VIEW_NAMES_KEY, views);
		}
		
		return views;
		
	}
	
	static String getActiveStateName() throws TVCException {
		// Resolves the active state's name from the view policy; a blank result falls back to the
		// literal "Active".
		String active = PolicyInfo.getInstance(SchemaConstants.policy_TVCView.get()).getStateName("state_Active");
		if(StringUtils.isOnlyWhitespaceOrEmpty(active)) {
			active = "Active";
		}
		return active;
	}

}
