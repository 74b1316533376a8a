/*
 * Draws one name from a NumberGenerator and creates a business object with it inside a transaction
 * action. The constructor validates input, falls back to the context's vault, resolves symbolic
 * type, policy and vault names and records the calling user. run then allocates the name,
 * remembers which number was used and creates the object, returning a reference describing it.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;

import matrix.db.Vault;

public class CreateAction implements TxAction<BusinessObjectRef> {

	private final NumberGenerator numberGenerator;
	private final String realType;
	private final String realPolicy;
	private final String realVault;
	private final String caller;
	private final String revision;
	
	private String usedNumber;
	private final String projectOwnership;
	private final String organizationOwnership;
	private final String owner;
	
	public CreateAction(NumberGenerator numberGenerator, String type, String revision, 
			String policy, String vault, String owner, String organizationOwnership, 
			String projectOwnership) throws TVCException 
	{
		if (StringUtils.isBlank(type)) {
			throw new IllegalArgumentException("type argument cannot be empty/null");
		}
		
		if (StringUtils.isBlank(policy)) {
			throw new IllegalArgumentException("policy argument cannot be empty/null");
		}
		
		// A blank vault is replaced by the name of the local transaction context's vault; only
		// when that is missing too is the argument rejected.
		if (StringUtils.isBlank(vault)) {
			Vault v = TxManager.getLocalTxContext().getContext().getVault();
			if (v != null) {
				vault = StringUtils.nullIfEmpty(v.getName());
			}
			if (vault == null) {
				throw new IllegalArgumentException("vault argument cannot be empty/null");
			}
		}
		
		this.numberGenerator = numberGenerator;
		this.revision = revision;
		this.caller = TxManager.getCurrentUser();
		this.owner = owner;
		this.organizationOwnership = organizationOwnership;
		this.projectOwnership = projectOwnership;
		
		Naming naming = Naming.getInstance();
		
		// The given name doubles as the default, so a value that is not a known symbolic name is
		// used as given.
		realType = naming.getRealName(type, type);
		realPolicy = naming.getRealName(policy, policy);
		realVault = naming.getRealName(vault, vault);
	}
	
	protected String getUsedNumber() {
		return usedNumber;
	}
	
	protected String getCaller() {
		return caller;
	}
	
	protected String getOwner() {
		// Falls back to the user captured when the action was constructed.
		if (StringUtils.isBlank(owner)) {
			return caller;
		}
		return owner;
	}
	
	protected String getProjectOwnership() {
		return projectOwnership;
	}
	
	protected String getOrganizationOwnership() {
		return organizationOwnership;
	}
	
	@Override
	public BusinessObjectRef run() throws TVCException {
		String name;
		/* Allocate and store!
		 */
		synchronized (numberGenerator) {
			// The generator's synchronized methods lock this same monitor, so no other thread can
			// allocate between reading the current name and allocating. usedNumber is read before
			// allocating when the database holds the next free number and after it otherwise, both
			// times without prefix and suffix.
			if (numberGenerator.getDBHoldsNextFreeNumber()) {
				usedNumber = numberGenerator.getCurrentName(false);
				name = numberGenerator.allocate();
			} else {
				name = numberGenerator.allocate();
				usedNumber = numberGenerator.getCurrentName(false);
			}
		}
		
		// Creation happens after the lock is released, once the name is already reserved.
		String objectId = BusinessObjectUtils.create(realType, name, revision, realVault, 
			realPolicy, null, getOwner(), getOrganizationOwnership(), getProjectOwnership(), null);
		
		final BusinessObjectRef ret = new BusinessObjectRef();
		ret.setObjectId(objectId);
		ret.setType(realType);
		ret.setName(name);
		ret.setRevision(revision);
		ret.setPolicy(realPolicy);
		ret.setVault(realVault);
		return ret;
	}
}
