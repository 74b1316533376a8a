/*
 * Reads and performs signatures on business objects through MQL selects and commands. Select
 * values fetched for an object, as a SelectedData, are turned into Signature beans by populate.
 * This happens either for the current state only (getCurrentSignatures) or for every state of the
 * object's policy in turn (getAllSignatures). prepareEvaluation adds to an EvaluationInput the
 * selects these readers depend on, so it has to run before the data they read is produced.
 * getSignatures does both steps for one object id and returns an array, while approve, reject and
 * ignore each build and run a single MQL signing command.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Transformer;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.table.evaluator.DataSelectBasedSelectedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SignatureUtils {

	/**
	 * Used only by getAllSignatures, to log a policy definition that cannot be loaded.
	 */
	private static final Logger logger = Logger.getLogger(SignatureUtils.class);
	
	/**
	 * Each action string becomes the verb of the command built in sign, so "approve" yields a
	 * command starting with "escape approve bus".
	 */
	private static final String APPROVE_ACTION = "approve";
	private static final String IGNORE_ACTION = "ignore";
	private static final String REJECT_ACTION = "reject";
	
	
	//
	// State based
	//
	public static final Statement STATE_SIGNATURE           = new StatementBuilder().state().signature().toStatement();
	/**
	 * Each statement here selects one field of every signature in every state, to pair with
	 * STATE_SIGNATURE. They are added to an EvaluationInput only by prepareEvaluation when all
	 * states are wanted, and populate reads the matching values through textual prefixes such as
	 * state[xyz].signature[abc].comment.
	 */
	public static final Statement STATE_SIGNATURE_COMMENT   = new StatementBuilder().state().signature().append("comment").toStatement();
	public static final Statement STATE_SIGNATURE_SIGNER    = new StatementBuilder().state().signature().append("signer").toStatement();
	public static final Statement STATE_SIGNATURE_SIGNED    = new StatementBuilder().state().signature().append("signed").toStatement();
	public static final Statement STATE_SIGNATURE_APPROVED  = new StatementBuilder().state().signature().append("approved").toStatement();
	public static final Statement STATE_SIGNATURE_REJECTED  = new StatementBuilder().state().signature().append("rejected").toStatement();
	public static final Statement STATE_SIGNATURE_IGNORED   = new StatementBuilder().state().signature().append("ignored").toStatement();
	public static final Statement STATE_SIGNATURE_HASAPPROVE  = new StatementBuilder().state().signature().append("hasapprove").toStatement();
	public static final Statement STATE_SIGNATURE_HASREJECT  = new StatementBuilder().state().signature().append("hasreject").toStatement();
	public static final Statement STATE_SIGNATURE_HASIGNORE = new StatementBuilder().state().signature().append("hasignore").toStatement();
	public static final Statement STATE_SIGNATURE_SATISFIED = new StatementBuilder().state().signature().append("satisfied").toStatement();
	
	
	//
	// Current based
	//
	public static final Statement CURRENT_SIGNATURE           = new StatementBuilder().current().signature().toStatement();
	/**
	 * These are the current-state counterparts, used by getSignatures and by prepareEvaluation
	 * when only the current state is wanted. populate reads them under prefixes such as
	 * current.signature[abc].signed.
	 */
	public static final Statement CURRENT_SIGNATURE_COMMENT   = new StatementBuilder().current().signature().append("comment").toStatement();
	public static final Statement CURRENT_SIGNATURE_SIGNER    = new StatementBuilder().current().signature().append("signer").toStatement();
	public static final Statement CURRENT_SIGNATURE_SIGNED    = new StatementBuilder().current().signature().append("signed").toStatement();
	public static final Statement CURRENT_SIGNATURE_APPROVED  = new StatementBuilder().current().signature().append("approved").toStatement();
	public static final Statement CURRENT_SIGNATURE_REJECTED  = new StatementBuilder().current().signature().append("rejected").toStatement();
	public static final Statement CURRENT_SIGNATURE_IGNORED   = new StatementBuilder().current().signature().append("ignored").toStatement();
	public static final Statement CURRENT_SIGNATURE_HASAPPROVE  = new StatementBuilder().current().signature().append("hasapprove").toStatement();
	public static final Statement CURRENT_SIGNATURE_HASREJECT  = new StatementBuilder().current().signature().append("hasreject").toStatement();
	public static final Statement CURRENT_SIGNATURE_HASIGNORE = new StatementBuilder().current().signature().append("hasignore").toStatement();
	public static final Statement CURRENT_SIGNATURE_SATISFIED = new StatementBuilder().current().signature().append("satisfied").toStatement();
	
	//
	// Status bits
	//
	private static final int SIGNED    = 0x01;
	/**
	 * Each flag is a distinct power of two, so all eight share one int in Signature.mask without
	 * overlap and setBit can change one without touching the others; 0x01 to 0x80 fill the lowest
	 * byte.
	 */
	private static final int APPROVED  = 0x02;
	private static final int REJECTED  = 0x04;
	private static final int IGNORED   = 0x08;
	private static final int HASAPPROVE = 0x10;
	private static final int HASREJECT  = 0x20;
	private static final int HASIGNORE = 0x40;
	private static final int SATISFIED = 0x80;
	
	/**
	 * Bean for one signature in one state of one object, filled by populate from select values,
	 * with its status flags held as bits in mask. Equality follows compareTo on name, object id
	 * and state, so two beans differing only in policy or status flags still count as equal.
	 */
	public static class Signature implements Comparable<Signature>, Serializable {

		private static final long serialVersionUID = 1L;

		//
		// State values
		//
		private String id;
		/**
		 * Set by populate to the object's current state, or to the state being walked in
		 * getAllSignatures.
		 */
		private String state;
		private String policy;
		
		//
		// Definition values
		//
		private String name;
		private String comment;
		/**
		 * Signer names collected by populate from the values of the .signer select.
		 */
		private List<String> signers;
		
		
		//
		// Runtime values
		//
		private int mask;
		
		
		/**
		 * populate calls this first because a caller-supplied instance is refilled for each
		 * signature. populate only ever sets bits to true, so without this reset the flags of the
		 * previous signature would survive.
		 */
		public void reset() {
			id = null;
			state = null;
			policy = null;
			name = null;
			comment = null;
			signers = null;
			mask = 0;
		}
		
		
		//
		// State values
		//
		
		/**
		 * @return the object that this signature resides on
		 */
		public String getObjectId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the state this signature is valid in
		 */		
		public String getState() {
			return state;
		}
		
		public void setState(String current) {
			this.state = current;
		}

		
		/**
		 * @return the policy in which this signature is declared
		 */			
		public String getPolicy() {
			return policy;
		}
		
		public void setPolicy(String policy) {
			this.policy = policy;
		}

		/**
		 * Looks up the policy definition by the stored policy name and returns its entry for the
		 * stored state, so both must already be set, which populate does. Lookup failures
		 * propagate as TVCException.
		 */
		public PolicyInfo.StateInfo getStateInfo() throws TVCException {
			return PolicyInfo.getInstance(getPolicy()).getStateInfo(getState());
		}
		
		/**
		 * Goes one step further than getStateInfo, finding this signature's definition by name
		 * within that state.
		 */
		public PolicyInfo.SignatureInfo getSignatureInfo() throws TVCException {
			return getStateInfo().getSignature(getName());
		}
		
		/** @see Comparable#compareTo(Object) */
		public int compareTo(Signature o) {
			// Orders by signature name, then object id, then state name, and all three must be
			// non-null to compare. For example, two signatures named Review on the same object,
			// one in state A and one in state B, are ordered by comparing A with B.
			int i = name.compareTo(o.name);
			if (i == 0) {
				i = id.compareTo(o.id);
				if (i == 0) {
					i = state.compareTo(o.state);
				}
			}
			return i;
		}
		
		/** {@inheritDoc} */
		public boolean equals(Object o) {
			return compareTo((Signature) o) == 0;
		}
		
		/**
		 * Hashes only the name, which stays consistent with equals because equal signatures always
		 * share a name; a null name hashes to -1.
		 */
		public int hashCode() {
			return name != null ? name.hashCode() : -1;
		}
		
		/**
		 * Builds the field dump used by toString, decoding each status bit through its accessor.
		 */
		protected String paramString() {
			return "objectId=" + id + ", state=" + state + ", policy=" + policy + "name=" + name + ", comment=" + comment + ", signers=" + signers + ", signed=" + isSigned() + ", satisfied=" + isSatisfied() + ", approved=" + isApproved() + ", rejected=" + isRejected() + ", ignored=" + isIgnored() + ", canApprove=" + canApprove() + ", canReject=" + canReject() + ", canIgnore=" + canIgnore();
		}
		
		/** {@inheritDoc} */
		public String toString() {
			return getClass().getName() + "[" + paramString() + "]";
		}

		
		//
		// Signature definition values
		//
		
		/**
		 * @return the name of the signature
		 */		
		public String getName() {
			return name;
		}
		
		
		public void setName(String name) {
			this.name = name;
		}

		
		/**
		 * @return the comment/description of the signature, this is NOT the comment from the signed_*
		 */		
		public String getComment() {
			return comment;
		}
		
		public void setComment(String comment) {
			this.comment = comment;
		}


		/**
		 * @return the signers in this state
		 */		
		public List<String> getSigners() {
			return signers;
		}

		
		public void setSigners(List<String> signers) {
			this.signers = signers;
		}

		
		//
		// Signature status values
		//
		public boolean isSigned() {
			// Each status test masks out one bit and compares the result with the bit itself. For
			// example, mask 0x13 holds SIGNED, APPROVED and HASAPPROVE, so isSigned, isApproved
			// and canApprove return true and the rest return false.
			return (mask & SIGNED) == SIGNED;
		}
		
		public void setSigned(boolean value) {
			setBit(value, SIGNED);
		}

		public boolean isApproved() {
			return (mask & APPROVED) == APPROVED;
		}
		
		public void setApproved(boolean value) {
			setBit(value, APPROVED);
		}

		public boolean isRejected() {
			return (mask & REJECTED) == REJECTED;
		}
		
		public void setRejected(boolean value) {
			setBit(value, REJECTED);
		}

		public boolean isIgnored() {
			return (mask & IGNORED) == IGNORED;
		}
		
		public void setIgnored(boolean value) {
			setBit(value, IGNORED);
		}

		public boolean canApprove() {
			return (mask & HASAPPROVE) == HASAPPROVE;
		}
		
		public void setCanApprove(boolean value) {
			setBit(value, HASAPPROVE);
		}

		public boolean canReject() {
			return (mask & HASREJECT) == HASREJECT;
		}
		
		public void setCanReject(boolean value) {
			setBit(value, HASREJECT);
		}

		public boolean canIgnore() {
			return (mask & HASIGNORE) == HASIGNORE;
		}
		
		public void setCanIgnore(boolean value) {
			setBit(value, HASIGNORE);
		}

		public boolean isSatisfied() {
			return (mask & SATISFIED) == SATISFIED;
		}
		
		public void setSatisfied(boolean value) {
			setBit(value, SATISFIED);
		}
		
		/**
		 * True when any of the HASAPPROVE, HASIGNORE or HASREJECT bits is set.
		 */
		public boolean canSign() {
			return canApprove() || canIgnore() || canReject();
		}
		
		/**
		 * Sets the bit with OR, or clears it with AND against its complement. For example, mask
		 * 0x11 passed through setBit(false, SIGNED) becomes 0x10.
		 */
		private void setBit(boolean value, int bit) {
			if (value) {
				mask |= bit;
			} else {
				mask &= ~bit;
			}
		}
	}
	
	public static void approve(String objectId, String signatureName, String comment) throws TVCException {
		sign(objectId, signatureName, comment, APPROVE_ACTION);
	}
	
	public static void reject(String objectId, String signatureName, String comment) throws TVCException {
		sign(objectId, signatureName, comment, REJECT_ACTION);
	}
	public static void ignore(String objectId, String signatureName, String comment) throws TVCException {
		sign(objectId, signatureName, comment, IGNORE_ACTION);
	}
	
	/**
	 * Object id, signature name and comment are each passed through MQLUtils.escapeString and
	 * wrapped in single quotes before the command runs through MQLUtils.mql. For example, before
	 * escaping, approve("obj1", "Review", "ok") builds: escape approve bus 'obj1' signature
	 * 'Review' comment 'ok';
	 */
	private static void sign(String objectId, String signatureName, String comment, String action) throws TVCException {
		StringBuilder command = new StringBuilder();
		command.append("escape ");
		command.append(action);
		command.append(" bus '");
		command.append(MQLUtils.escapeString(objectId));
		command.append("' signature '");
		command.append(MQLUtils.escapeString(signatureName));
		command.append("'");
		// A comment that StringUtils.isOnlyWhitespaceOrEmpty accepts leaves out the whole comment
		// clause rather than sending empty quotes.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(comment)) {
			command.append(" comment '");
			command.append(MQLUtils.escapeString(comment));
			command.append("'");
		}
		command.append(";");
		MQLUtils.mql(command.toString());
	}
	
	/**
	 * Selects id, current state, policy and every current-state signature field for one object in
	 * a single call, then converts the result. No reusable instance is passed, so each array
	 * element is a separate Signature.
	 */
	public static Signature[] getSignatures(String objectId) throws TVCException {
		SelectedData sd = new DataSelectBasedSelectedData(JDLFactory.getInstance().selectHelper().select(objectId, new Statement[] {
			Statement.ID,
			Statement.CURRENT,
			Statement.POLICY,
			
			CURRENT_SIGNATURE,
			CURRENT_SIGNATURE_COMMENT,
			CURRENT_SIGNATURE_SIGNER,
			CURRENT_SIGNATURE_SIGNED,
			CURRENT_SIGNATURE_APPROVED,
			CURRENT_SIGNATURE_REJECTED,
			CURRENT_SIGNATURE_IGNORED,
			CURRENT_SIGNATURE_HASAPPROVE,
			CURRENT_SIGNATURE_HASREJECT,
			CURRENT_SIGNATURE_HASIGNORE,
			CURRENT_SIGNATURE_SATISFIED
		}));
		return IteratorUtils.toArray(SignatureUtils.getCurrentSignatures(sd), Signature.class);
	}
	

	/**
	 * @param data the input data
	 * @return an iterator over the current signatures
	 */
	public static Iterator<Signature> getCurrentSignatures(SelectedData data) {
		return getCurrentSignatures(null, data);
	}
	
	
	/**
	 * @param data the input data
	 * @return an iterator over the current signatures
	 */
	public static Iterator<Signature> getCurrentSignatures(Signature signature, SelectedData data) {
		// Reads signature names from current.signature and stores the object's CURRENT value as
		// each bean's state, so those selects must already be present, for example through
		// prepareEvaluation(input, false). When signature is non-null, that one instance is
		// refilled for every element, so each element must be used or copied before advancing.
		return SignatureUtils.getSignatureInfos(data.getSelectValue(Statement.CURRENT), signature, "current.signature", data);
	}
	
	/**
	 * @param data the input data
	 * @return an iterator over all signatures 
	 */
	public static Iterator<Signature> getAllSignatures(SelectedData data) {
		return getAllSignatures(null, data);
	}
	
	
	/**
	 * @param data the input data
	 * @return an iterator over all signatures 
	 */
	public static Iterator<Signature> getAllSignatures(Signature signature, SelectedData data) {
		// Needs the POLICY select. If its policy definition cannot be loaded, the problem is
		// logged and an empty iterator is returned instead of an exception.
		String policy = data.getSelectValue(Statement.POLICY);
		PolicyInfo pi = null;
		try {
			pi = PolicyInfo.getInstance(policy);
		} catch (TVCException t) {
			logger.warn("Unable to get policy info", t);
			return IteratorUtils2.emptyIterator();
		}
		
		// State names come from the policy definition, so signatures are produced state by state
		// in that order, including states other than the current one.
		final Iterator<String> stateNames = pi.getStateNames().iterator();
		return new Iterator<Signature>() {
			// next holds the element prefetched one step ahead and is null once everything is
			// consumed; curr iterates the signatures of the state being walked.
			Signature next = null;
			Iterator<Signature> curr = null;
			{
				// Prefetching at construction lets hasNext answer from next alone.
				initNext();
			}
			void initNext() {
				// Skips states that yield no signatures, building a fresh inner iterator from the
				// prefix state[xyz].signature for each state. When the states run out, curr
				// becomes null and next ends as null.
				while (curr == null || !curr.hasNext()) {
					if (!stateNames.hasNext()) {
						curr = null;
						break;
					} else {
						String state = stateNames.next();
						curr = SignatureUtils.getSignatureInfos(state, signature, "state[" + state +"].signature", data);
					}
				}
				if (curr != null && curr.hasNext()) {
					next = curr.next();
				} else {
					next = null;
				}
			}
			public boolean hasNext() {
				return next != null;
			}
			// Hands back the prefetched element after prefetching the one that follows it.
			public Signature next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				Signature ret = next;
				initNext();
				return ret;
			}
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
	
	/**
	 * @param state the state information belongs to
	 * @param data the input data
	 * @return an iterator over signature definitions
	 */
	private static Iterator<Signature> getSignatureInfos(final String state, final Signature signature, final String selectPrefix, final SelectedData data) {
		// Lazily turns each signature name selected under selectPrefix into a populated bean by
		// extending the prefix with the bracketed name. For example, prefix current.signature and
		// name abc give current.signature[abc], whose .comment, .approved and other suffixes
		// populate reads.
		return IteratorUtils.transformedIterator(data.getSelectValues(selectPrefix), new Transformer<String,Signature>() {
			public Signature transform(String input) {
				String signatureName = input;
				return SignatureUtils.populate(signature != null ? signature : new Signature(), state, signatureName, selectPrefix + "[" + signatureName + "]", data);
			}
		});
	}
	
	
	/**
	 * @param state the state information belongs to
	 * @param selectPrefix the select prefix, such as <code>state[xyz].signature[abc]</code>
	 * @param data the input data
	 * @return a signature definition
	 */
	private static Signature populate(Signature instance, String state, String signature, String selectPrefix, SelectedData data) {
		// Instance, signature name, prefix and data are required, while state may be null and is
		// then stored as such.
		if (instance == null || signature == null || selectPrefix == null || data == null) {
			throw new NullPointerException();
		}
		instance.reset();
		instance.setId(data.getSelectValue(Statement.ID));
		instance.setState(state);
		instance.setPolicy(data.getSelectValue(Statement.POLICY));
		instance.setName(signature);
		instance.setComment(data.getSelectValue(selectPrefix + ".comment"));
		instance.setSigners(IteratorUtils.toList(data.getSelectValues(selectPrefix + ".signer")));
		// At most one outcome bit is set, checked in the order approved, rejected, ignored. If
		// both .approved and .rejected read true, the bean ends up with APPROVED alone (0x02)
		// among these three bits.
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".approved"))) {
			instance.setApproved(true);
		} else if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".rejected"))) {
			instance.setRejected(true);
		} else if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".ignored"))) {
			instance.setIgnored(true);
		}
		// The remaining flags are independent of each other; each is only ever set here, relying
		// on reset for the cleared state.
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".signed"))) {
			instance.setSigned(true);
		}
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".hasapprove"))) {
			instance.setCanApprove(true);
		}
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".hasreject"))) {
			instance.setCanReject(true);
		}
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".hasignore"))) {
			instance.setCanIgnore(true);
		}
		if (StringUtils.isTrue(data.getSelectValue(selectPrefix + ".satisfied"))) {
			instance.setSatisfied(true);
		}
		return instance;
	}
	
	
	/**
	 * @param input the evaluation input to modify
	 * @param all true to select information for all states, false to retrieve information for current state only  
	 */
	public static void prepareEvaluation(EvaluationInput input, boolean all) {
		// The selects added here must match the reader used afterwards: true pairs with
		// getAllSignatures and false with getCurrentSignatures.
		if (all) {
		// Specify state
			input.addSelectBus(STATE_SIGNATURE);
			input.addSelectBus(STATE_SIGNATURE_COMMENT);
			input.addSelectBus(STATE_SIGNATURE_SIGNER);
			input.addSelectBus(STATE_SIGNATURE_SIGNED);
			input.addSelectBus(STATE_SIGNATURE_APPROVED);
			input.addSelectBus(STATE_SIGNATURE_REJECTED);
			input.addSelectBus(STATE_SIGNATURE_IGNORED);
			input.addSelectBus(STATE_SIGNATURE_HASAPPROVE);
			input.addSelectBus(STATE_SIGNATURE_HASREJECT);
			input.addSelectBus(STATE_SIGNATURE_HASIGNORE);
			input.addSelectBus(STATE_SIGNATURE_SATISFIED);
		} else {
		// Specify current
			input.addSelectBus(CURRENT_SIGNATURE);
			input.addSelectBus(CURRENT_SIGNATURE_COMMENT);
			input.addSelectBus(CURRENT_SIGNATURE_SIGNER);
			input.addSelectBus(CURRENT_SIGNATURE_SIGNED);
			input.addSelectBus(CURRENT_SIGNATURE_APPROVED);
			input.addSelectBus(CURRENT_SIGNATURE_REJECTED);
			input.addSelectBus(CURRENT_SIGNATURE_IGNORED);
			input.addSelectBus(CURRENT_SIGNATURE_HASAPPROVE);
			input.addSelectBus(CURRENT_SIGNATURE_HASREJECT);
			input.addSelectBus(CURRENT_SIGNATURE_HASIGNORE);
			input.addSelectBus(CURRENT_SIGNATURE_SATISFIED);
		}
		// These are always needed
		input.addSelectBus(Statement.ID);
		input.addSelectBus(Statement.CURRENT);
		input.addSelectBus(Statement.POLICY);
	}
	
}
