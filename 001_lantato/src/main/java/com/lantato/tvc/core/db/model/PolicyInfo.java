package com.lantato.tvc.core.db.model;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.ExportUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Information holder for policies.
 */
public class PolicyInfo extends InfoBase {
	private static final Logger logger = Logger.getLogger(PolicyInfo.class);
	private static final AdminObjectCache<PolicyInfo> CACHE = new AdminObjectCache<PolicyInfo>("policy") {
		@Override
		protected PolicyInfo newInstance(final String name) throws TVCException {
			return PolicyInfo.newInstance(name);
		}
	};
	private static final String HIDDEN = "hidden";
	private static final String TYPE = "type";
	private static final String FORMAT = "format";
	private static final String DEFAULT_FORMAT = "defaultformat";
	private static final String STATE = "state";
	private static final String STORE = "store";
	private static final String REVISION = "revision";
	private static final String[] SELECTS = { HIDDEN, TYPE, FORMAT,
			DEFAULT_FORMAT, STATE, STORE, REVISION };
	private final boolean hidden;
	private final List<String> types;
	private final List<String> formats;
	private final String defaultFormat;
	private final List<String> states;
	private final String revision;
	private final String store;
	private final String symbolicName;
	private final Map<String, String> stateSymbolicNames;
	private StateInfo[] stateInfo;

	/**
	 * Checks if a policy exists.
	 * 
	 * @param name
	 *            The policy name.
	 * @return True if the policy exists.
	 */
	public static boolean exists(final String name) throws TVCException {
		// A null name is treated as not existing, without asking the cache.
		return name == null ? false
				: PolicyInfo.getPolicyNames().contains(name);
	}

	/**
	 * Retrives all policies in the database.
	 * 
	 * @return The policy names.
	 */
	public static List<String> getPolicyNames() throws TVCException {
		return PolicyInfo.CACHE.getAllNames();
	}

	/**
	 * Retrieves all policies.
	 * 
	 * @return A list of PolicyInfo instances.
	 * @throws TVCException
	 *             On any error.
	 */
	public static List<PolicyInfo> getAllPolicyInfos() throws TVCException {
		final List<String> typeNames = PolicyInfo.getPolicyNames();
		final List<PolicyInfo> retval = new ArrayList<PolicyInfo>(
				typeNames.size());
		// Each name goes through the cache, so the first call for every policy queries the
		// database.
		for (final Iterator<String> i = typeNames.iterator(); i.hasNext();)
			retval.add(PolicyInfo.getInstance(i.next()));
		return retval;
	}

	/**
	 * Always returns null.
	 * 
	 * @param name
	 *            The policy name.
	 * @return Null.
	 */
	@Deprecated
	public static PolicyInfo getCached(final String name) {
		return null;
	}

	/**
	 * Returns a PolicyInfo instance. Instances are cached so changes in
	 * database are not reflected by invoking this method (use on instance are
	 * read only so don't worry).
	 * 
	 * @param name
	 *            Name of the policy.
	 * @return The PolicyInfo instance.
	 * @throws TVCException
	 *             If instance retrieving fails.
	 */
	public static PolicyInfo getInstance(final String name)
			throws TVCException {
		return PolicyInfo.CACHE.get(name);
	}

	/**
	 * Creates a new PolicyInfo instance for the specified name.
	 * 
	 * @param name
	 *            The policy name.
	 * @return The new PolicyInfo instance.
	 * @throws TVCException
	 *             If instance creation fails.
	 */
	private static PolicyInfo newInstance(final String name)
			throws TVCException {
		// Builds an instance from a single MQL print of all the SELECTS values. This runs only
		// when the cache has no entry for the name.
		if (PolicyInfo.logger.isDebugEnabled())
			PolicyInfo.logger.debug("Querying database for information on policy '" + name + "'");
		final MQLPrint print = new MQLPrint("policy", name,
				PolicyInfo.SELECTS);
		// A missing hidden value counts as not hidden when the instance is built below.
		Boolean hidden = print.getBooleanValue(PolicyInfo.HIDDEN);
		List<String> types = Collections.unmodifiableList(print.getValues(
				PolicyInfo.TYPE, new ArrayList<String>()));
		List<String> formats = Collections.unmodifiableList(print.getValues(
				PolicyInfo.FORMAT, new ArrayList<String>()));
		String defaultFormat = print.getValue(PolicyInfo.DEFAULT_FORMAT);
		List<String> states = Collections.unmodifiableList(print.getValues(
				PolicyInfo.STATE, new ArrayList<String>()));
		String revision = print.getValue(PolicyInfo.REVISION);
		String store = print.getValue(PolicyInfo.STORE);
		String symbolicName = null;
		// A failed symbolic name lookup is logged, not thrown, and leaves the symbolic name null.
		// The policy info is still built.
		try {
			symbolicName = Naming.getInstance()
					.getSymbolicNameForPolicy(name);
		}
		catch (TVCException e) {
			PolicyInfo.logger.error("Failed to get symbolic name for policy", e);
		}
		Map<String, String> stateSymbolicNames = new HashMap<String, String>();
		// State symbolic names are gathered the same best-effort way. Null state names and states
		// with no symbolic name are skipped, so this map may cover only some of the states.
		try {
			com.lantato.tvc.core.db.aef.naming.PolicyInfo aefPolicyInfo = com.lantato.tvc.core.db.aef.naming.PolicyInfo.getInstance(name);
			final String[] _stateNames = aefPolicyInfo.getStateNames();
			if (_stateNames != null) for (String stateName : _stateNames) {
				if (stateName != null) {
					String symbolicStateName = aefPolicyInfo.getSymbolicStateName(stateName);
					if (symbolicStateName != null)
						stateSymbolicNames.put(stateName, symbolicStateName);
				}
			}
		}
		catch (TVCException e) {
			PolicyInfo.logger.error("Failed to get symbolic names for states", e);
		}
		return new PolicyInfo(name, symbolicName, hidden == null ? false : hidden,
				types, formats, defaultFormat, states, stateSymbolicNames,
				revision, store);
	}

	/**
	 * Non-public constructor.
	 * 
	 * @param name
	 *            The policy name.
	 * @param symbolicName
	 *            The policy symbolic name.
	 * @param hidden
	 *            Hidden or not.
	 * @param types
	 *            Type names.
	 * @param formats
	 *            Format names.
	 * @param defaultFormat
	 *            Default format.
	 * @param states
	 *            State names.
	 * @param stateSymbolicNames
	 *                The symbolic names for each state. 
	 * @param revision
	 *            The revision.
	 * @param store
	 *            The store.
	 */
	PolicyInfo(final String name, final String symbolicName, final boolean hidden, final List<String> types,
			final List<String> formats, final String defaultFormat,
			final List<String> states, final Map<String, String> stateSymbolicNames, final String revision,
			final String store) {
		super(name);
		this.symbolicName = symbolicName;
		this.hidden = hidden;
		this.types = types;
		this.formats = formats;
		this.defaultFormat = defaultFormat;
		this.states = states;
		this.stateSymbolicNames = stateSymbolicNames;
		this.revision = revision;
		this.store = store;
	}

	/**
	 * Returns information about the policy state.
	 * 
	 * @return The policy states.
	 * @throws TVCException
	 *             On any database error.
	 */
	public StateInfo[] getStateInfo() throws TVCException {
		// Double-checked lazy load of the state graph. The field is not volatile, so another
		// thread reading without the lock may see it null and take the lock; the inner check then
		// stops a second export and parse of the policy.
		if (this.stateInfo == null) synchronized (this) {
			if (this.stateInfo == null)
				this.stateInfo = StateInfo.getStateInfo(getName());
		}
		return this.stateInfo;
	}

	/**
	 * Returns the policy information for the spcified state name.
	 * 
	 * @param forState
	 *            The state name.
	 * @return The StateInfo for the state.
	 * @throws TVCException
	 *             On any database error.
	 */
	public StateInfo getStateInfo(final String forState) throws TVCException {
		StateInfo[] stateInfo = getStateInfo();
		for (int i = 0; i < stateInfo.length; i++)
			if (stateInfo[i].getName().equals(forState))
				return stateInfo[i];
		return null;
	}

	/**
	 * Returns the symbolic name for the policy.
	 * Returns null if symbolic name cannot be obtained for policy.
	 * 
	 * @return the symbolic name for the policy.
	 */
	public String getSymbolicName() {
		return this.symbolicName;
	}

	/**
	 * Returns if policy is hidden.
	 * 
	 * @return The policy is hidden or not.
	 */
	@Override
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Returns the policy type names.
	 * 
	 * @return The policy types.
	 */
	public List<String> getTypeNames() {
		return types;
	}

	/**
	 * Returns the policy format names.
	 * 
	 * @return The policy formats.
	 */
	public List<String> getFormatNames() {
		return formats;
	}

	/**
	 * Returns the policy default format name.
	 * 
	 * @return The policy default format.
	 */
	public String getDefaultFormatName() {
		return defaultFormat;
	}

	/**
	 * Returns the policy state names.
	 * 
	 * @return The policy states.
	 */
	public List<String> getStateNames() {
		return states;
	}
	
	/**
	 * Returns the state symbolic name.
	 * 
	 * @param state The state name.
	 * @return The state symbolic name.
	 */
	public String getStateSymbolicName(final String state) {
		return this.stateSymbolicNames.get(state);
	}
	
	/**
	 * Returns the state name corresponding to the state symbolic name.
	 * 
	 * @param symbolicStateName the state symbolic name.
	 * 
	 * @return The state name.
	 */
	public String getStateName(final String symbolicStateName) {
		// Reverse lookup by linear scan. If two states share a symbolic name, which one is
		// returned depends on HashMap iteration order.
		if (symbolicStateName != null) {
			for (Iterator<Map.Entry<String, String>> i = this.stateSymbolicNames.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> entry = i.next();
				if (symbolicStateName.equals(entry.getValue()))
					return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Returns the first revision in the policy revision sequence.
	 * 
	 * @return The first revision.
	 */
	public String getFirstRevisionInSequence() {
    	// Parses the revision sequence as stored on the policy. A bracketed sequence loses its
    	// opening bracket, then ends at the first comma or, failing that, at the first dash. For
    	// example "[A,B,C]" gives "A" and "(1-99)" gives "1". An unbracketed sequence ends only at
    	// a comma, so "A,B" gives "A". A blank sequence gives an empty string.
    	final String sequence = getRevision();
    	if (StringUtils.isBlank(sequence))
    		return "";
    	else if (sequence.startsWith("[") || sequence.startsWith("(")) {
   			String rev = sequence.substring(1);
   			int i = rev.indexOf(',');
   			if (i == -1)
   				i = rev.indexOf('-');
    		if (i != -1)
    			return rev.substring(0, i);
   			// There is neither a comma nor a dash, so the rest is returned as is, including any
   			// closing bracket: "[A]" gives "A]".
   			return rev;
    	}
    	else {
   			int i = sequence.indexOf(',');
    		if (i != -1)
    			return sequence.substring(0, i);
   			return sequence;
    	}
	}
	/**
	 * Returns the policy revision sequence.
	 * 
	 * @return The policy revision sequence.
	 */
	public String getRevision() {
		return revision;
	}

	/**
	 * Returns the store to where the policy applies.
	 * 
	 * @return The store to where the policy applies.
	 */
	public String getStore() {
		return store;
	}

	/**
	 * Symbolic names and the lazily loaded state graph are not compared, and hashCode leaves out
	 * the same fields, so the two stay consistent.
	 */
	@Override public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PolicyInfo other = (PolicyInfo)obj;
		if (defaultFormat == null) {
			if (other.defaultFormat != null)
				return false;
		}
		else if (!defaultFormat.equals(other.defaultFormat))
			return false;
		if (formats == null) {
			if (other.formats != null)
				return false;
		}
		else if (!formats.equals(other.formats))
			return false;
		if (hidden != other.hidden)
			return false;
		if (revision == null) {
			if (other.revision != null)
				return false;
		}
		else if (!revision.equals(other.revision))
			return false;
		if (states == null) {
			if (other.states != null)
				return false;
		}
		else if (!states.equals(other.states))
			return false;
		if (store == null) {
			if (other.store != null)
				return false;
		}
		else if (!store.equals(other.store))
			return false;
		if (types == null) {
			if (other.types != null)
				return false;
		}
		else if (!types.equals(other.types))
			return false;
		return true;
	}

	@Override public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ (defaultFormat == null ? 0 : defaultFormat.hashCode());
		result = prime * result
				+ (formats == null ? 0 : formats.hashCode());
		// These are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (hidden ? 1231 : 1237);
		result = prime * result
				+ (revision == null ? 0 : revision.hashCode());
		result = prime * result
				+ (states == null ? 0 : states.hashCode());
		result = prime * result + (store == null ? 0 : store.hashCode());
		result = prime * result
				+ (types == null ? 0 : types.hashCode());
		return result;
	}

	@Override String paramString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.paramString()).append(", hidden=").append(hidden).append(", typeNames={");
		appendList(types, sb);
		sb.append("}, formatNames={");
		appendList(formats, sb);
		sb.append("}, defaultFormat=").append(defaultFormat);
		sb.append("}, stateNames={");
		appendList(states, sb);
		sb.append("}, revision=").append(revision);
		sb.append(", store=").append(store);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Holder for policy state information.
	 */
	public static class StateInfo {
		/**
		 * Pushes a new state when a stateDef element opens. When it closes, the state is popped
		 * and added to the list below it on the stack, which is the root list passed to parse.
		 */
		private static class CreateStateRule extends Rule {
			@Override public void begin(final String namespace, final String name, final Attributes attributes)
			throws Exception {
				getDigester().push(new StateInfo());
			}
			@Override public void end(final String namespace, final String name) throws Exception {
				StateInfo state = (StateInfo )getDigester().pop();
				@SuppressWarnings("unchecked") List<StateInfo> l = (List<StateInfo> )getDigester().peek();
				l.add(state);
			}
		};
		private static class SetNameRule extends Rule {
			@Override public void body(final String namespace, final String name, final String text) throws Exception {
				// The same rule serves state names and signature names. The object on top of the
				// stack decides which one gets the trimmed text.
				Object top = getDigester().peek();
				if (top instanceof StateInfo) ((StateInfo )top).setName(text.trim());
				else if (top instanceof SignatureInfo) ((SignatureInfo )top).setName(text.trim());
			}
		};
		private static class CreateSignatureRule extends Rule {
			@Override public void begin(final String namespace, final String name, final Attributes attributes)
			throws Exception {
				// A signatureDef is nested in a stateDef, so the state is on top of the stack
				// here. The signature is added to it before being pushed, which lets the name and
				// ref rules find the signature on top.
				StateInfo state = (StateInfo )getDigester().peek();
				SignatureInfo signature = new SignatureInfo();
				state.addSignature(signature);
				getDigester().push(signature);
			}
			@Override public void end(final String namespace, final String name) throws Exception {
				getDigester().pop();
			}
		};
		private static class SetRefRule extends Rule {
			@Override public void body(final String namespace, final String name, final String text) throws Exception {
				// Runs only under signatureDef, so the signature pushed by CreateSignatureRule is
				// on top of the stack.
				SignatureInfo signature = (SignatureInfo )getDigester().peek();
				signature.setTargetName(text.trim());
			}
		};
		private static final class StateRuleSet implements RuleSet {
			@Override public void addRuleInstances(final Digester digester) {
				digester.addRule("ematrix/policy/stateDefList/stateDef", new CreateStateRule());
				digester.addRule("ematrix/policy/stateDefList/stateDef/name", new SetNameRule());
				digester.addRule("ematrix/policy/stateDefList/stateDef/signatureDefList/signatureDef", new CreateSignatureRule());
				digester.addRule("ematrix/policy/stateDefList/stateDef/signatureDefList/signatureDef/name", new SetNameRule());
				digester.addRule("ematrix/policy/stateDefList/stateDef/signatureDefList/signatureDef/stateDefRef", new SetRefRule());
			}
			@Override public String getNamespaceURI() {
				return null;
			}
	
		}
		/**
		 * Returns the policy states for the specified policy.
		 * 
		 * @param policyName
		 *            Policy name.
		 * @return The policy states.
		 * @throws TVCException
		 *             On any error.
		 */
		static StateInfo[] getStateInfo(final String policyName) throws TVCException {
			// Runs as a privileged transaction, since exporting the policy definition may need
			// more rights than the current user has.
			return TxManager.doPrivileged(new TxAction<StateInfo[]>() {
				public StateInfo[] run() throws TVCException {
					Reader reader = ExportUtils.exportAdmin("policy",
							policyName);
					List<StateInfo> l = new ArrayList<StateInfo>();
					try {
						DigesterUtils.parse(l, new StateRuleSet(), null, null, reader, null, false, false, null, KeyValueEntityResolver.newMatrixProductVersionResolver(MxVersion.current()));
					}
					catch (IOException ioe) {
						throw new TVCException(ioe);
					}
					catch (SAXException s) {
						// The SAXException may wrap the exception that a digester rule threw. That
						// wrapped cause is passed on when present, otherwise the SAXException
						// itself.
						Exception e = s.getException();
						if (e == null)
							e = s;
						throw new TVCException(e);
					}
					// States keep the order of the stateDef elements in the export. The previous
					// and next links below follow that order, so the first state has no previous
					// state and the last has no next state.
					StateInfo[] states = l.toArray(new StateInfo[l.size()]);
					// Maps each state name to its state so a signature's target name can be
					// resolved to the state object. If two states share a name, the later one
					// wins.
					Map<String, StateInfo> m = new HashMap<String, StateInfo>();
					for (int i = 0; i < states.length; i++)
						m.put(states[i].getName(), states[i]);
					for (int i = 0; i < states.length; i++) {
						for (int j = 0; j < states[i].getSignatureCount(); j++) {
							SignatureInfo s = states[i].getSignature(j);
							// A target name that matches no state in this policy leaves the target
							// state null. The target name itself is still kept.
							s.setTargetState(m.get(s.getTargetName()));
						}
						if (i > 0)
							states[i].setPreviousState(states[i - 1]);
						if (i + 1 < states.length)
							states[i].setNextState(states[i + 1]);
						// From here on the signature list is read-only. It stays null for a state
						// without signatures, and the getters below handle that case.
						if (states[i].signatures != null) states[i].signatures = Collections.unmodifiableList(states[i].signatures);
					}
					return states;
				}
			});
		}
		private String stateName;
		private List<SignatureInfo> signatures;
		private StateInfo previous;
		private StateInfo next;

		/**
		 * Default no-arg constructor.
		 */
		StateInfo() {
			super();
		}

		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            The state name.
		 */
		void setName(final String name) {
			this.stateName = name;
		}

		/**
		 * Adds a signature for the state.
		 * 
		 * @param signature
		 *            The signature to add.
		 */
		void addSignature(final SignatureInfo signature) {
			if (this.signatures == null)
				this.signatures = new ArrayList<SignatureInfo>();
			this.signatures.add(signature);
		}

		/**
		 * Sets the previous state information.
		 * 
		 * @param state
		 *            The previous state.
		 */
		void setPreviousState(final StateInfo state) {
			this.previous = state;
		}

		/**
		 * Sets the next state information.
		 * 
		 * @param state
		 *            The next state.
		 */
		void setNextState(final StateInfo state) {
			this.next = state;
		}

		/**
		 * Returns the state name.
		 * 
		 * @return The state name.
		 */
		public String getName() {
			return stateName;
		}

		/**
		 * Returns all the state signatures.
		 * 
		 * @return All the state signatures.
		 */
		public List<SignatureInfo> getSignatures() {
			if (this.signatures == null)
				return Collections.<SignatureInfo>emptyList();
			return Collections.unmodifiableList(this.signatures);
		}

		/**
		 * Returns information about the previous state.
		 * 
		 * @return Information about the previous state.
		 */
		public PolicyInfo.StateInfo getPreviousState() {
			return this.previous;
		}

		/**
		 * Returns information about the next state.
		 * 
		 * @return Information about the next state.
		 */
		public PolicyInfo.StateInfo getNextState() {
			return this.next;
		}

		/**
		 * Indicates wether the state has any signatures.
		 * 
		 * @return True if so, false otherwise.
		 */
		public boolean hasSignatures() {
			return this.signatures != null ? !this.signatures.isEmpty() : false;
		}

		/**
		 * Returns the number of signatures that this state has.
		 * 
		 * @return The number of signatures that this state has.
		 */
		public int getSignatureCount() {
			return this.signatures != null ? this.signatures.size() : 0;
		}

		/**
		 * Returns information about the signature on the specified position.
		 * 
		 * @param index
		 *            The signature index.
		 * @return Information about the specified signature.
		 */
		public PolicyInfo.SignatureInfo getSignature(final int index) {
			// Returns null when the state has no signatures. Otherwise an index out of range
			// throws as List.get does.
			return this.signatures != null ? this.signatures.get(index) : null;
		}

		/**
		 * Returns an iterator with the signatures that has the specified state
		 * as target.
		 * 
		 * @param targetState
		 *            The target state.
		 * @return An iterator with the signatures that has the specified state
		 *         as target.
		 * @throws NullPointerException
		 *             If targetState is null.
		 */
		public Iterator<SignatureInfo> getSignatures(final String targetState) {
			if (targetState == null)
				throw new NullPointerException("targetState is null!");
			// Without signatures this returns an empty iterator, so the filter below never sees a
			// null list.
			if (!hasSignatures()) return IteratorUtils2.emptyIterator();
			return IteratorUtils.filteredIterator(
				this.signatures.iterator(),
				new Predicate<SignatureInfo>() {
					public boolean evaluate(final SignatureInfo s) {
						// Throws NullPointerException for a signature that has no stateDefRef,
						// because its target name is null.
						return s.getTargetName().equals(targetState);
					}
				}
			);
		}

		/**
		 * Returns the signature with the specified name. <br>
		 * The caller should cache the signature information since this method
		 * will iterate the complete signature list on every invocation.
		 * 
		 * @param name
		 *            The name on the signature.
		 * @return The signature or null of not found.
		 */
		public SignatureInfo getSignature(final String name) {
			if (hasSignatures())
				for (Iterator<SignatureInfo> i = this.signatures.iterator(); i
						.hasNext();) {
					SignatureInfo si = i.next();
					// Throws NullPointerException if a matched signature has no name element.
					if (si.getName().equals(name))
						return si;
				}
			return null;
		}
	}

	/**
	 * Holder for signature information.
	 */
	public static class SignatureInfo {
		private String name;
		private String targetName;
		private PolicyInfo.StateInfo targetState;

		/**
		 * Default no-arg constructor.
		 */
		SignatureInfo() {
			super();
		}

		/**
		 * Returns the signature name.
		 * 
		 * @return The signature name.
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * Returns the signature target state name.
		 * 
		 * @return The signature target state name.
		 */
		public String getTargetName() {
			return this.targetName;
		}

		/**
		 * Returns the signature target state.
		 * 
		 * @return The signature target state.
		 */
		public PolicyInfo.StateInfo getTargetState() {
			return this.targetState;
		}
		
		/**
		 * Indicates if the signature is hidden.
		 * 
		 * @return If the signature is hidden.
		 */
		public boolean isHidden() {
			// The prefix rule applies only when the system property is on. A null name is then not
			// hidden.
			if (TVCSystem.getInstance().getBooleanProperty("tvc.core.signature.hidden.namePrefixEnabled", TVCSystemProperties.SIGNATURE_HIDDEN_NAME_PREFIX_ENABLED_DEFAULT))
				return StringUtils.startsWithIgnoreCase(getName(), "GoTo");
			else
				return false;
		}

		/**
		 * Sets the signature name.
		 * 
		 * @param name
		 *            The signature name.
		 */
		void setName(final String name) {
			this.name = name;
		}

		/**
		 * Sets the signature target state name.
		 * 
		 * @param targetName
		 *            The target state name.
		 */
		void setTargetName(final String targetName) {
			this.targetName = targetName;
		}

		/**
		 * Sets the signature target state.
		 * 
		 * @param targetState
		 *            The target state.
		 */
		void setTargetState(final StateInfo targetState) {
			this.targetState = targetState;
		}

		public String toString() {
			return "signature=" + this.name + ", targetState="
					+ this.targetName;
		}
	}
}
