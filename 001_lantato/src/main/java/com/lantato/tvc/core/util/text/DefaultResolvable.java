/*
 * Parses a template string once into literal and macro parts, then fills in the macros from a
 * ValueLookup on each resolve. A macro is written $(name,key=value,...). A backslash escapes any
 * character, inside or outside a macro. Each macro part looks up its values by name, then trims,
 * validates, optionally escapes and joins them, falling back to its default when nothing usable
 * remains. When a part validates type or relationship names, resolution runs through
 * TxManager.doPrivilegedNoThrow if no transaction is available.
 */
package com.lantato.tvc.core.util.text;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultResolvable implements Resolvable {

	private static final Logger logger = Logger.getLogger(DefaultResolvable.class);
	
	private static final char MACRO_IDENTIFIER = '$';
	
	private static final char MACRO_START = '(';
	
	private static final char MACRO_END = ')';
	
	private static final char ESCAPE = '\\';
	
	private static final char OPTION_SEPARATOR = ',';
	
	private static final char KEY_VALUE_SEPARATOR = '=';
	
	private final String spec;
	
	/**
	 * Null when the spec is null and empty when the spec is blank. resolve maps these to null and
	 * to the empty string.
	 */
	private final Part[] parts;
	
	/**
	 * Computed once in the constructor. It is true when any macro uses the type or relationship
	 * data type, whose validation reads TypeInfo or RelationshipInfo.
	 */
	private final boolean resolveWithTxContext;
	
	public DefaultResolvable(String spec) {
		this.spec = spec;
		parts = compile(spec);
		resolveWithTxContext = needsTxContext(parts);
	}
	
	@Override
	public String resolve(final ValueLookup lookup) {
		if(parts == null) // empty string "" still means that no substitutions are to be made
			return null;
		if(parts.length == 0)
			return "";
		// A new context is set up only when none is available. Otherwise the parts resolve
		// directly.
		if(resolveWithTxContext && !TxManager.available()) {
			return TxManager.doPrivilegedNoThrow(new TxAction<String>() {

				@Override
				public String run() throws Exception {
					return resolveImpl(lookup);
				}
			});
		} else {
			return resolveImpl(lookup);
		}
	}

	private String resolveImpl(final ValueLookup lookup) {
		StringBuilder s = new StringBuilder();
		
		for(Part part : parts) 
			part.resolve(lookup, s);
		
		return s.toString();
	}

	@Override
	public String toString() {
		return spec;
	}
	
	/**
	 * Example: a$(x,default=1)b compiles to the literal a, a macro named x with default 1, and the
	 * literal b. A whitespace-only spec compiles to no parts, so it resolves to an empty string.
	 */
	private static Part[] compile(String spec) {
		if(spec == null)
			return null; 
		if(StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
			return new Part[0];
		}
		List<Part> parts = new ArrayList<Part>();

		char[] ch = spec.toCharArray();
		int len = ch.length;
		boolean escape = false;
		StringBuilder buf = new StringBuilder();
		String macro = null;
		String key = null;
		
		for(int i=0;i<len;i++) {
			if(escape) {
				buf.append(ch[i]);
				escape = false;
			} else if(ch[i] == ESCAPE) {
				escape = true;
			} else if(ch[i] == MACRO_IDENTIFIER && (i+2<len) && ch[i+1]==MACRO_START) {
				if(buf.length() > 0) {
					parts.add(new StaticPart(buf.toString()));
					buf.setLength(0);
				}
				Map<String, String> opts = new HashMap<String, String>();
				// Skips the dollar and the parenthesis. The inner loop then advances i itself, and
				// after it breaks on the closing parenthesis the outer increment steps past it.
				i += 2;
				macroLoop:
				for(;i<len;i++) {
					if(escape) {
						buf.append(ch[i]);
						escape = false;
					} else if(ch[i] == ESCAPE) {
						escape = true;
					} else if(ch[i] == OPTION_SEPARATOR || ch[i] == MACRO_END) {
						// The first field becomes the macro name. A later field without = becomes
						// a pending key, and the next field is paired with it, so $(x,a,b) gives
						// the option a=b. A pending key with nothing after it is dropped.
						if(macro == null)
							macro = buf.toString().trim();
						else if(key == null)
							key = buf.toString().trim();
						else {
							opts.put(key, buf.toString().trim());
							key = null;
						}
						buf.setLength(0);
						if(ch[i] == MACRO_END) {
							parts.add(new DynamicPart(macro, opts));
							break macroLoop;
						}
					} else if(macro != null && ch[i] == KEY_VALUE_SEPARATOR) { // assume macro name cannot contain =
						key = buf.toString().trim();
						buf.setLength(0);
					} else {
						buf.append(ch[i]);
					}
				}
				// If input ends before the closing parenthesis, the text after the last separator
				// names a part with no options and a warning is logged. If that text is empty, no
				// part is added.
				if(buf.length() > 0) { // unterminated macro
					parts.add(new DynamicPart(buf.toString().trim(), null));
					logger.warn(String.format("Unterminated macro found: '%s'", buf.toString()));
				}
				
				// Resets the per-macro state, including a pending escape, so later text starts
				// fresh.
				buf.setLength(0);
				macro = null;
				key = null;
				escape = false;
			} else {
				buf.append(ch[i]);
			}
		}
		// Flushes trailing literal text. A lone trailing backslash contributes nothing.
		if(buf.length() > 0)
			parts.add(new StaticPart(buf.toString()));
		return parts.toArray(new Part[parts.size()]);
	}
	
	private static boolean needsTxContext(Part[] parts) {
		if(parts != null) {
			for(Part p : parts) {
				if(p.needsTxContext())
					return true;
			}
		}
		return false;
	}
	
	private static interface Part {
		boolean needsTxContext();
		void resolve(ValueLookup lookup, StringBuilder target);
	}
	
	private static final class StaticPart implements Part {
		private final String s;
		
		private StaticPart(String s) {
			this.s = s;
		}
		
		@Override
		public boolean needsTxContext() {
			return false;
		}

		@Override
		public void resolve(ValueLookup lookup, StringBuilder target) {
			if(s != null)
				target.append(s);
		}

		@Override
		public String toString() {
			return s;
		}
		
	}
	
	private static final class DynamicPart implements Part {
		
		private static final String DEFAULT_VALUE_KEY = "default";
		private static final String DATATYPE_KEY = "type";
		private static final String ALLOWEMPTY_KEY = "empty";
		private static final String ALLOWMULTIPLE_KEY = "multiple";
		private static final String MULTIVALUESEPARATOR_KEY = "separator";
		private static final String ESCAPE_KEY = "escape";
		
		private final String macro;
		
		private final String defaultValue;
		
		private final DataType dataType;
		
		private final boolean empty;
		
		private final boolean allowMultiple;
		
		private final String multiValueSeparator;
		
		private final boolean escape;
		
		private final Map<String,String> options;
		
		private DynamicPart(String macro, Map<String,String> options) {
			this.macro = macro;
			if(options == null)
				options = Collections.emptyMap();
			// Recognised options are removed from the map below. The rest, such as min, max,
			// derivedFrom and allowWildcard, stay for DataType.validate to read.
			this.options = options;
			this.defaultValue = options.remove(DEFAULT_VALUE_KEY);
			this.dataType = DataType.parse(options.remove(DATATYPE_KEY));
			this.empty = StringUtils.isTrue(options.remove(ALLOWEMPTY_KEY), false);
			this.allowMultiple = StringUtils.isTrue(options.remove(ALLOWMULTIPLE_KEY), false);
			String sep = options.remove(MULTIVALUESEPARATOR_KEY);
			// Values are joined with a comma unless a separator option is given.
			this.multiValueSeparator = sep != null ? sep : ",";
			this.escape = StringUtils.parseBoolean(options.remove(ESCAPE_KEY), false);
		}
		
		@Override
		public boolean needsTxContext() {
			return dataType == DataType.TYPE || dataType == DataType.RELATIONSHIP;
		}

		@Override
		public void resolve(ValueLookup lookup, StringBuilder target) {
			String[] value = lookup.lookup(macro);
			// A missing or empty lookup result yields the default, or nothing when there is no
			// default.
			if(value == null || value.length == 0) {
				if(defaultValue != null)
					target.append(defaultValue);
				return;
			}
			// Without the multiple option, only the first value is used. Example: values " a ", ""
			// and "b" with multiple=true and separator=; resolve to a;b, because the blank entry
			// trims to null and is skipped.
			int loopTo = allowMultiple ? value.length : 1;
			int addCount = 0;
			for(int i=0;i<loopTo;i++) {
				String s = value[i];
				if(!empty)
					s = StringUtils.trimToNull(s);
				if(s != null && dataType != null)
					s = dataType.validate(s, this);
				if(escape && s != null)
					s = MQLUtils.escapeString(s);
				// In single-value mode, a value rejected by trimming or validation is replaced by
				// the default. In multi-value mode, rejected values are skipped.
				if(s == null && loopTo == 1)
					s = defaultValue; /* Note! default value is not validated */
				if(s != null) {
					if(addCount++ > 0)
						target.append(multiValueSeparator);
					target.append(s);
				}
			}
			// If every value was rejected, the default is appended once.
			if(addCount == 0 && defaultValue != null)
				target.append(defaultValue);
		}
		
		@Override
		public String toString() {
			// Shows only the name, default and type, not the other options.
			String s = "${" + macro;
			if(defaultValue != null)
				s += String.format(OPTION_SEPARATOR + "%s" + KEY_VALUE_SEPARATOR + "%s", DEFAULT_VALUE_KEY, defaultValue);
			if(dataType != null)
				s += String.format(OPTION_SEPARATOR + "%s" + KEY_VALUE_SEPARATOR + "%s", DATATYPE_KEY, dataType.name().toLowerCase());
			s += "}";
			return s;
		}
		
	}
	
	private enum DataType {
		DATE("date") {
			@Override
			public String validate(String value, DynamicPart part) {
				try {
					// Accepts an ISO 8601 date and rewrites it in the form DateUtils.format
					// produces. Unparsable input becomes null.
					Date date = DateUtils.parseISO8601Date(value);
					return DateUtils.format(date);
				} catch (ParseException e) {
				}
				return null;
			}
		},
		STRING("string", "str") {
			@Override
			public String validate(String value, DynamicPart part) {
				String min = part.options.get("min");
				String max = part.options.get("max");
				// min and max bound the length in characters.
				if(min != null && value.length() < StringUtils.parseInt(min, 0))
					return null;
				if(max != null && value.length() > StringUtils.parseInt(max, Integer.MAX_VALUE))
					return null;
				String allowWild = part.options.get("allowWildcard");
				// The wildcards * and ? are rejected only when allowWildcard is present and not
				// true.
				if(allowWild != null && !StringUtils.isTrue(allowWild, true)) {
					if(value.indexOf('*') != -1 || value.indexOf('?') != -1)
						return null;
				}
				return value;
			}
		},
		BOOL("boolean", "bool") {
			@Override
			public String validate(String value, DynamicPart part) {
				// Accepts only true or false in any letter case, and keeps the original casing.
				if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
					return null;
				return value;
			}
		},
		RELATIONSHIP("relationship", "rel") {
			@Override
			public String validate(String value, DynamicPart part) {
				try {
					Naming n = Naming.getInstance();
					// The value is mapped through Naming.getRealName and must exist. With a
					// derivedFrom option, it must also derive from that mapped relationship. The
					// mapped name is returned, not the input.
					String s = n.getRealName(value, value);
					if(!RelationshipInfo.exists(s))
						return null;
					String derivedFrom = part.options.get("derivedFrom");
					if(!StringUtils.isNotBlank(derivedFrom)) 
						return s;
					derivedFrom = n.getRealName(derivedFrom, derivedFrom);
					if(!RelationshipInfo.exists(derivedFrom))
						return null;
					RelationshipInfo relInfo = RelationshipInfo.getInstance(s);
					if(relInfo.isDerivedFrom(derivedFrom))
						return s;
					return null;
				} catch (TVCException t) {
					logger.error("Unable to validate type:" + value, t);
					return null;
				}
			}
		},
		TYPE("type") {
			@Override
			public String validate(String value, DynamicPart part) {
				try {
					Naming n = Naming.getInstance();
					String s = n.getRealName(value, value);
					if(!TypeInfo.exists(s))
						return null;
					String derivedFrom = part.options.get("derivedFrom");
					if(!StringUtils.isNotBlank(derivedFrom)) 
						return s;
					derivedFrom = n.getRealName(derivedFrom, derivedFrom);
					if(!TypeInfo.exists(derivedFrom))
						return null;
					TypeInfo ti = TypeInfo.getInstance(s);
					if(ti.isDerivedFrom(derivedFrom))
						return s;
					return null;
				} catch (TVCException t) {
					logger.error("Unable to validate type:" + value, t);
					return null;
				}
			}
		},
		INTEGER("integer", "int") {
			@Override
			public String validate(String value, DynamicPart part) {
				if(!StringUtils.isInteger(value))
					return null;
				int i = Integer.parseInt(value);
				String min = part.options.get("min");
				String max = part.options.get("max");
				// Out-of-range integers are clamped to the text of the bound they cross, so with
				// max=10 the value 15 resolves to 10.
				if(min != null && i < StringUtils.parseInt(min, Integer.MIN_VALUE))
					return min;
				if(max != null && i > StringUtils.parseInt(max, Integer.MAX_VALUE))
					return max;
				return value;
			}
		},
		REAL("number", "real", "float", "decimal") {
			@Override
			public String validate(String value, DynamicPart part) {
				if(!StringUtils.isNumber(value))
					return null;
				double d = StringUtils.parseDouble(value, 0);
				String min = part.options.get("min");
				String max = part.options.get("max");
				// As with INTEGER, out-of-range numbers resolve to the text of the bound they
				// cross.
				if(min != null && d < StringUtils.parseDouble(min, Double.MIN_VALUE))
					return min;
				if(max != null && d > StringUtils.parseDouble(max, Double.MAX_VALUE))
					return max;
				return value;
			}
		};
		
		private String[] alias;
		
		private DataType(String ... alias) {
			this.alias = alias;
		}
		
		/**
		 * Compares the type option with every alias, ignoring case. A missing or unknown type
		 * falls back to STRING, so every macro gets a validator.
		 */
		public static DataType parse(String s) {
			if(s != null) {
				for(DataType dt : DataType.values()) {
					for(String alias : dt.alias) {
						if(alias.equalsIgnoreCase(s))
							return dt;
					}
				}
			}
			return STRING;
		}
		
		public abstract String validate(String value, DynamicPart part);
	}
	
}
