/*
 * Holds a fixed snapshot of an object's basic properties (id, type, name, revision, vault, state,
 * policy, description, owner and two dates), copied once in the constructor from either a transfer
 * object or a live DomainObject. The plain getters return the stored values. The Locale variants
 * ask AEFUtils for a display name and fall back to the stored value when none is found.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;

import java.util.Date;
import java.util.Locale;

public class Basics {
	private final String id;
	private final String type;
	private final String name;
	private final String revision;
	private final String vault;
	private final String current;
	private final String policy;

	private final String description;

	private final String owner;
	private final Date originated;
	private final Date modified;

	public Basics(DomainObjectTO d) {
		this.id = d.getObjectId();
		this.type = d.getType();
		this.name = d.getName();
		this.revision = d.getRevision();
		this.vault = d.getVault();
		this.policy = d.getPolicy();
		this.description = d.getDescription();
		this.current = d.getCurrent();
		this.owner = d.getOwner();
		this.originated = d.getOriginated();
		this.modified = d.getModified();
	}

	public Basics(DomainObject d) throws TVCException {
		// Each getter on the live object may throw TVCException, which aborts construction.
		this.id = d.getObjectId();
		this.type = d.getType();
		this.name = d.getName();
		this.revision = d.getRevision();
		this.vault = d.getVault();
		this.policy = d.getPolicy();
		this.description = d.getDescription();
		this.current = d.getCurrent();
		this.owner = d.getOwner();
		this.originated = d.getOriginated();
		this.modified = d.getModified();
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getType(Locale l) {
		// A null result from AEFUtils means no localized name exists, so the raw type name is
		// returned instead; the vault and policy variants use the same fallback.
		String s = AEFUtils.getLocalizedTypeName(type, l);
		if (s == null) {
			s = type;
		}
		return s;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	public String getVault() {
		return vault;
	}

	public String getVault(Locale l) {
		String s = AEFUtils.getLocalizedVaultName(vault, l);
		if (s == null) {
			s = vault;
		}
		return s;
	}

	public String getCurrent() {
		return current;
	}

	public String getCurrent(Locale l) {
		// State names are localized within their policy, so both the policy and the current state
		// are passed.
		String s = AEFUtils.getLocalizedStateName(policy, current, l);
		if (s == null) {
			s = current;
		}
		return s;
	}

	public String getPolicy() {
		return policy;
	}

	public String getPolicy(Locale l) {
		String s = AEFUtils.getLocalizedPolicyName(policy, l);
		if (s == null) {
			s = policy;
		}
		return s;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public Date getOriginated() {
		return originated;
	}

	public Date getModified() {
		return modified;
	}

	public String toString() {
		// Produces a multi-line block with one tab-indented property per line, printing null for
		// absent values.
		StringBuilder s = new StringBuilder();
		s.append("basics={");
		s.append("\n\tid=").append(id);
		s.append("\n\ttype=").append(type);
		s.append("\n\tname=").append(name);
		s.append("\n\trev=").append(revision);
		s.append("\n\tvault=").append(vault);
		s.append("\n\tcurrent=").append(current);
		s.append("\n\tpolicy=").append(policy);
		s.append("\n\towner=").append(owner);
		s.append("\n\toriginated=").append(originated);
		s.append("\n\tmodified=").append(modified);
		s.append("\n\tdescription=").append(description);
		s.append("\n}");
		return s.toString();
	}
}
