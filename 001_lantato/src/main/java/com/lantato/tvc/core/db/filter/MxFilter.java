/*
 * A Filter read from a workspace. The workspace supplies the localized display name, the name
 * prefix, and the source user for the MQL statement that copies the filter to the current user.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxManager;

import java.util.Locale;

public class MxFilter extends Filter {
	private static final long serialVersionUID = 1L;
	
	private WorkspaceDef workspace;
	
	/**
	 * The factory calls this before setConfigured on each loaded filter.
	 */
	public void setWorkspace(WorkspaceDef workspace) {
		ensureNotConfigured();
		this.workspace = workspace;
	}
	
	public WorkspaceDef getWorkspace() {
		return workspace;
	}
	
	/**
	 * Only role workspaces are looked up for a localized name; any other case, or a null lookup,
	 * returns the plain name.
	 */
	@Override
	public String getDisplayName(Locale locale) {
		WorkspaceDef workspace = getWorkspace();		
		if (workspace != null) {
			if (workspace.getType() == WorkspaceDef.TYPE_ROLE) {
				String s = AEFUtils.getLocalizedFilterName(workspace.getName(), getName(), locale);
				if (s != null)
					return s;
			}
		}
		return getName();
	}

	/**
	 * Appends one statement that copies this filter from the workspace owner to the current user
	 * under realName, overwriting and not active. Without a workspace nothing is appended.
	 */
	@Override
	protected void addCopyFilter(StringBuilder into, String realName) {
		WorkspaceDef ws = getWorkspace();
		if (workspace != null) {
			into.append("escape copy filter \"");
			into.append(MQLUtils.escapeString(getName())).append("\" \"");
			into.append(MQLUtils.escapeString(realName));
			into.append("\"");
			into.append(" fromuser \"");
			into.append(MQLUtils.escapeString(ws.getName()));
			into.append("\" touser \"");
			into.append(MQLUtils.escapeString(TxManager.getCurrentUser()));
			into.append("\" overwrite notactive;");
		}
	}
	
	@Override
	protected Filter createCopy() {
		MxFilter copy = new MxFilter();
		copy.workspace = this.workspace; // ok to not copy, immutable
		return copy;
	}
	
	/**
	 * Returns the workspace name, or an empty string when there is no workspace.
	 */
	@Override
	public String getNamePrefix() {
		WorkspaceDef w = getWorkspace();
		if (w != null)
			return w.getName();
		return "";
	}
}
