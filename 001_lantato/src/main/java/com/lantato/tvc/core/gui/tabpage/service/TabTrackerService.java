/*
 * Exposes per-user tab state changes as Ajax calls under the name "tabTracker". Each method does
 * nothing when a required argument is null. Otherwise it changes the shared TabTracker and then
 * calls persist, so every change is saved within the same update transaction.
 */
package com.lantato.tvc.core.gui.tabpage.service;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;

@AjaxService("tabTracker")
public class TabTrackerService {

	/**
	 * One entry sent by the client per tab: its ID and whether it is shown.
	 */
	public static class TabConfig {

		private boolean visible;
		private String tabId;

		/**
		 * @return the visible
		 */
		public boolean isVisible() {
			return visible;
		}

		/**
		 * @param visible
		 *            the visible to set
		 */
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * @return the tabId
		 */
		public String getTabId() {
			return tabId;
		}

		/**
		 * @param tabId
		 *            the tabId to set
		 */
		public void setTabId(String tabId) {
			this.tabId = tabId;
		}
	}

	@AjaxMethod(txType = TxType.UPDATE, useContext = true)
	public void setSelected(String tabsId, String tabId)
		throws TVCException {
		if ((tabsId != null) && (tabId != null)) {
			TabTracker tt = TabTracker.getInstance();
			tt.setSelected(tabsId, tabId);
			// Persist runs after the change so the stored state matches what was just set.
			tt.persist();
		}
	}

	@AjaxMethod(txType = TxType.UPDATE, useContext = true)
	public void setVisible(String tabsId, String tabId, boolean visible)
		throws TVCException {
		if ((tabsId != null) && (tabId != null)) {
			TabTracker tt = TabTracker.getInstance();
			tt.setVisible(tabsId, tabId, visible);
			tt.persist();
		}
	}

	@AjaxMethod(txType = TxType.UPDATE, useContext = true)
	public void updateTabs(String tabsId, TabConfig[] configs)
		throws TVCException {
		if ((tabsId != null) && (configs != null)) {
			TabTracker tt = TabTracker.getInstance();
			// The order of the configs array becomes the tab order; for example, configs [b shown,
			// a hidden] give order {"b", "a"}.
			String[] order = new String[configs.length];
			for (int i = 0; i < configs.length; ++i) {
				TabConfig cfg = configs[i];
				// Each entry is dereferenced, so a null element in the array throws a
				// NullPointerException before anything is persisted.
				tt.setVisible(tabsId, cfg.getTabId(), cfg.isVisible());
				order[i] = cfg.getTabId();
			}
			tt.setOrder(tabsId, order);
			tt.persist();
		}
	}

	@AjaxMethod(txType = TxType.UPDATE, useContext = true)
	public void resetTabs(String tabsId)
		throws TVCException {
		if (tabsId != null) {
			TabTracker tt = TabTracker.getInstance();
			// Clears the stored state of this tab group before persisting.
			tt.resetAll(tabsId);
			tt.persist();
		}
	}
}
