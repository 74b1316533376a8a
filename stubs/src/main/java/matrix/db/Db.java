// Part of the in-process stand-in for the ENOVIA server (matrix.db): the database itself, one per JVM,
// with the MQL interpreter; the ENOVIA Java API classes of this package work on it.
package matrix.db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The in-memory database of this JVM: business objects, relationships and admin objects, all made
 * through MQL (or the API classes, which run the same commands).
 * <p>
 * The first user: when the database is made it holds one person, {@code creator}, with an empty
 * password, a system administrator; it adds the other persons ({@code add person NAME password PW}).
 * Besides it holds the vault {@code eService Production}, the policy-less state {@code Exists}, and
 * the format {@code generic}.
 * <p>
 * The MQL understood (the keyword {@code escape} in front is accepted, {@code bus} / {@code businessobject},
 * {@code mod} / {@code modify}, {@code del} / {@code delete}, {@code pri} / {@code print}, {@code eval} / {@code evaluate},
 * {@code temp} / {@code temporary} are the same; an object is named by its id or by type, name and revision
 * [{@code in VAULT}]):
 * <ul>
 * <li>{@code add bus T N R [policy P] [vault V] [owner O] [description D] [ATTR VALUE]...}</li>
 * <li>{@code modify bus OBJ [type T] [name N] [revision R] [vault V] [policy P] [owner O] [description D] [current S] [ATTR VALUE]...}</li>
 * <li>{@code delete bus OBJ}, {@code revise bus OBJ [revision R]}, {@code promote bus OBJ}, {@code demote bus OBJ},
 * {@code lock bus OBJ}, {@code unlock bus OBJ}</li>
 * <li>{@code connect bus OBJ [preserve] relationship R to|from OBJ [ATTR VALUE]...}, {@code add connection R from OBJ to OBJ [ATTR VALUE]...},
 * {@code modify connection ID [ATTR VALUE]...}, {@code disconnect connection ID}, {@code delete connection ID}</li>
 * <li>{@code print bus OBJ select S... [dump [SEP]]} ({@code select exists} answers {@code FALSE} for a missing object),
 * {@code print connection ID select S... [dump [SEP]]}</li>
 * <li>{@code temp query bus T N R [vault V] [owner O] [where W] [limit N] [expandtype] [select S...] [dump [SEP]] [recordseparator SEP]}</li>
 * <li>{@code expand bus OBJ [from|to] [relationship R] [type T] [filter F1,F2] [recurse to N|all] [where W] [select bus S...] [select rel S...] [dump [SEP]] [recordseparator SEP]}</li>
 * <li>{@code add|modify|delete|print|list} of the admin objects {@code type attribute relationship policy person role group
 * vault program page format query set filter table inquiry}: {@code add K NAME [FIELD VALUE]...}, {@code modify K NAME [FIELD VALUE]...}
 * (for lists such as {@code attribute}, {@code state}, {@code type}, {@code assign}, {@code range}: {@code add FIELD VALUE},
 * {@code remove FIELD VALUE}), {@code print K NAME [select FIELD...] [dump [SEP]]}, {@code list K [PATTERN] [select FIELD...] [dump [SEP]]},
 * {@code copy filter N NEW [fromuser U] [touser U] [overwrite] [notactive]}</li>
 * <li>{@code start transaction [update|read]}, {@code commit transaction}, {@code abort transaction [SAVEPOINT]},
 * {@code set transaction savepoint SAVEPOINT}, {@code print transaction} (with a {@code savepoint NAME} line for each)</li>
 * <li>{@code set env [global] NAME VALUE}, {@code get env [global] NAME}, {@code list env}, {@code set context user U [password P]},
 * {@code set workspace user U}</li>
 * <li>{@code evaluate expression EXPR [on bus OBJ]}, {@code execute program P [ARG]...} (a JPO: method mxMain)</li>
 * <li>{@code notice|warning|error TEXT} (a message for the client)</li>
 * <li>{@code add|delete|list property ...} (with or without a target), {@code quote on|off}, {@code list system},
 * {@code print config full}, {@code monitor context|server}, {@code export KIND NAME [!archive] xml},
 * {@code evaluate inquiry N [NAME VALUE]...} (the code's lines through the pattern and format), {@code delete bus OBJ format F [file N]} (see the README for the forms)</li>
 * </ul>
 * Any other command fails with an MQL error.
 */
final class Db {

	static final String VERSION = "V6R2014x";
	static final String NO_FCS = "No file collaboration server: files are checked in and out through BusinessObject";
	private static final Db DB = new Db();

	static Db get() {
		return DB;
	}

	/** An admin object: its fields (single values) and lists. */
	static final class Admin {
		final String kind;
		String name;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
		/** Properties by name: their target ("KIND NAME", empty when none) and value. */
		final Map<String, String[]> properties = new LinkedHashMap<String, String[]>();
		byte[] icon;

		Admin(String kind, String name) {
			this.kind = kind;
			this.name = name;
		}

		String get(String field) {
			String value = fields.get(field);
			return value == null ? "" : value;
		}

		List<String> list(String field) {
			List<String> list = lists.get(field);
			if (list == null) {
				list = new ArrayList<String>();
				lists.put(field, list);
			}
			return list;
		}

		Admin copy() {
			Admin a = new Admin(kind, name);
			a.icon = icon;
			a.fields.putAll(fields);
			for (Map.Entry<String, List<String>> e : lists.entrySet()) {
				a.lists.put(e.getKey(), new ArrayList<String>(e.getValue()));
			}
			for (Map.Entry<String, String[]> e : properties.entrySet()) {
				a.properties.put(e.getKey(), e.getValue().clone());
			}
			return a;
		}
	}

	/** A business object or a relationship ({@code from}/{@code to} set). */
	static final class Item {
		String id, type, name, revision, vault, policy, current, owner, description = "", originated, modified;
		String from, to;
		/** The user who locked the object, empty when unlocked. */
		String locker = "";
		byte[] image;
		final Map<String, String> attributes = new LinkedHashMap<String, String>();
		final Map<String, Map<String, byte[]>> files = new LinkedHashMap<String, Map<String, byte[]>>();
		final List<String> history = new ArrayList<String>();

		boolean isRel() {
			return from != null;
		}

		Item copy() {
			Item i = new Item();
			i.id = id;
			i.type = type;
			i.name = name;
			i.revision = revision;
			i.vault = vault;
			i.policy = policy;
			i.current = current;
			i.owner = owner;
			i.description = description;
			i.originated = originated;
			i.modified = modified;
			i.from = from;
			i.to = to;
			i.locker = locker;
			i.image = image;
			i.attributes.putAll(attributes);
			for (Map.Entry<String, Map<String, byte[]>> e : files.entrySet()) {
				i.files.put(e.getKey(), new LinkedHashMap<String, byte[]>(e.getValue()));
			}
			i.history.addAll(history);
			return i;
		}
	}

	/** The whole data, copied when a transaction starts so that abort can bring it back. */
	static final class Data {
		final Map<String, Item> items = new LinkedHashMap<String, Item>();
		final Map<String, Map<String, Admin>> admins = new LinkedHashMap<String, Map<String, Admin>>();
		final Map<String, String> env = new HashMap<String, String>();
		/** The system settings ({@code list system}). */
		final Map<String, String> system = new LinkedHashMap<String, String>();
		long next = 1;

		Data copy() {
			Data d = new Data();
			for (Map.Entry<String, Item> e : items.entrySet()) {
				d.items.put(e.getKey(), e.getValue().copy());
			}
			for (Map.Entry<String, Map<String, Admin>> e : admins.entrySet()) {
				Map<String, Admin> m = new LinkedHashMap<String, Admin>();
				for (Map.Entry<String, Admin> a : e.getValue().entrySet()) {
					m.put(a.getKey(), a.getValue().copy());
				}
				d.admins.put(e.getKey(), m);
			}
			d.env.putAll(env);
			d.system.putAll(system);
			d.next = next;
			return d;
		}
	}

	private Data data = new Data();
	/** "quote on" of the session of the command being run. */
	private boolean quoting;

	private Db() {
		Admin creator = new Admin("person", "creator");
		creator.fields.put("password", "");
		creator.fields.put("fullname", "Creator");
		creator.list("type").add("system");
		creator.list("type").add("business");
		creator.list("type").add("application");
		admins("person").put(creator.name, creator);
		admins("vault").put("eService Production", new Admin("vault", "eService Production"));
		admins("format").put("generic", new Admin("format", "generic"));
		data.system.put("History", "on");
		data.system.put("CaseSensitive", "on");
		data.system.put("DecimalSymbol", ".");
		data.system.put("TidyFiles", "off");
	}

	private Map<String, Admin> admins(String kind) {
		Map<String, Admin> m = data.admins.get(kind);
		if (m == null) {
			m = new LinkedHashMap<String, Admin>();
			data.admins.put(kind, m);
		}
		return m;
	}

	// ------------------------------------------------------------------ sessions and transactions

	synchronized void login(String user, String password) throws MatrixException {
		Admin person = admins("person").get(user);
		if (person == null || (password != null && !person.get("password").equals(password))) {
			throw new MatrixException("Error: #1500024: Invalid user name or password");
		}
	}

	synchronized void checkAdmin(Context ctx) throws MatrixException {
		Admin person = admins("person").get(ctx.getUser());
		if (person == null || !person.list("type").contains("system")) {
			throw new MatrixException("Error: #1500024: user '" + ctx.getUser() + "' is not a system administrator");
		}
	}

	synchronized void begin(Context ctx) throws MatrixException {
		if (ctx.transaction != null) {
			throw new MatrixException("Error: #1900068: transaction already active");
		}
		ctx.transaction = data.copy();
		ctx.savepoints.clear();
	}

	/** Sets a savepoint (a copy of the data) in the transaction, or goes back to one, dropping those set after it. */
	private void savepoint(Context ctx, String name, boolean set) throws MatrixException {
		if (ctx.transaction == null || (!set && !ctx.savepoints.containsKey(name))) {
			throw new MatrixException("Error: #1900069: no " + (ctx.transaction == null ? "transaction active" : "savepoint '" + name + "'"));
		}
		if (set) {
			ctx.savepoints.put(name, data.copy());
			return;
		}
		List<String> names = new ArrayList<String>(ctx.savepoints.keySet());
		ctx.savepoints.keySet().retainAll(names.subList(0, names.indexOf(name) + 1));
		data = ((Data) ctx.savepoints.get(name)).copy();
	}

	synchronized void commit(Context ctx) throws MatrixException {
		if (ctx.transaction == null) {
			throw new MatrixException("Error: #1900069: no transaction active");
		}
		ctx.transaction = null;
	}

	synchronized void abort(Context ctx) throws MatrixException {
		if (ctx.transaction == null) {
			throw new MatrixException("Error: #1900069: no transaction active");
		}
		data = (Data) ctx.transaction;
		ctx.transaction = null;
	}

	// ------------------------------------------------------------------ lookups for the API classes

	synchronized Admin admin(Context ctx, String kind, String name) throws MatrixException {
		Admin a = admins(kind).get(name);
		if (a == null) {
			throw new MatrixException("Error: #1900068: " + kind + " '" + name + "' does not exist");
		}
		return a;
	}

	synchronized boolean exists(Context ctx, String kind, String name) {
		return admins(kind).containsKey(name);
	}

	synchronized List<String> names(Context ctx, String kind, boolean includeHidden) {
		List<String> names = new ArrayList<String>();
		for (Admin a : admins(kind).values()) {
			if (a.get("owner").isEmpty() || a.get("owner").equals(ctx.getUser())) {
				if (includeHidden || !"true".equals(a.get("hidden"))) {
					names.add(a.name);
				}
			}
		}
		return names;
	}

	synchronized String firstInSequence(Context ctx, String policy) throws MatrixException {
		return firstOf(admin(ctx, "policy", policy).get("sequence"));
	}

	synchronized boolean busExists(String id) {
		Item i = data.items.get(id);
		return i != null && !i.isRel();
	}

	synchronized String idOf(Context ctx, String type, String name, String revision) throws MatrixException {
		for (Item i : data.items.values()) {
			if (!i.isRel() && i.type.equals(type) && i.name.equals(name) && i.revision.equals(revision)) {
				return i.id;
			}
		}
		throw new MatrixException("Error: #1500029: business object '" + type + "' '" + name + "' '" + revision
				+ "' does not exist");
	}

	synchronized List<String> busValues(Context ctx, String id, String... selects) throws MatrixException {
		Item bus = bus(id);
		List<String> values = new ArrayList<String>();
		for (String select : selects) {
			List<String> v = eval(bus, select);
			values.add(v.isEmpty() ? "" : v.get(0));
		}
		return values;
	}

	synchronized StringList busList(Context ctx, String id, String select) throws MatrixException {
		StringList list = new StringList();
		list.addAll(eval(bus(id), select));
		return list;
	}

	synchronized AttributeList attributes(Context ctx, String id, boolean unused) throws MatrixException {
		AttributeList list = new AttributeList();
		for (Map.Entry<String, String> e : bus(id).attributes.entrySet()) {
			list.add(new Attribute(new AttributeType(e.getKey()), e.getValue()));
		}
		return list;
	}

	synchronized BusinessObjectWithSelect selectBus(Context ctx, String id, List<String> selects)
			throws MatrixException {
		Item bus = bus(id);
		BusinessObjectWithSelect bows = new BusinessObjectWithSelect(id, select(bus, selects));
		bows.type = bus.type;
		bows.name = bus.name;
		bows.revision = bus.revision;
		bows.vault = bus.vault;
		return bows;
	}

	synchronized RelationshipWithSelect selectRel(Context ctx, String id, List<String> selects)
			throws MatrixException {
		return relWithSelect(rel(id), selects, (short) 0, true, null);
	}

	private RelationshipWithSelect relWithSelect(Item rel, List<String> selects, short level, boolean isFrom,
			BusinessObjectWithSelect target) throws MatrixException {
		RelationshipWithSelect rws = new RelationshipWithSelect(rel.id, select(rel, selects), level, isFrom, target);
		rws.type = rel.type;
		rws.from = new BusinessObject(rel.from);
		rws.to = new BusinessObject(rel.to);
		return rws;
	}

	private SelectData select(Item item, List<String> selects) throws MatrixException {
		SelectData sd = new SelectData();
		for (String select : selects) {
			if (select.equals("attribute.value") || select.equals("attribute[].value")) {
				for (String a : item.attributes.keySet()) {
					sd.put("attribute[" + a + "].value", list(item.attributes.get(a)), attrType(a));
				}
				continue;
			}
			StringList values = new StringList();
			values.addAll(eval(item, select));
			java.util.regex.Matcher m = ATTR.matcher(select);
			sd.put(select, values, m.matches() ? attrType(m.group(1)) : (short) 1);
		}
		return sd;
	}

	private static final Pattern ATTR = Pattern.compile("attribute\\[([^\\]]+)\\](\\.value)?");

	private short attrType(String attribute) {
		Admin a = admins("attribute").get(attribute);
		String type = a == null ? "string" : a.get("type");
		return (short) Math.max(1, Arrays.asList("string", "integer", "real", "timestamp", "boolean").indexOf(type) + 1);
	}

	synchronized RelationshipWithSelectList expand(Context ctx, String id, String relPattern, String typePattern,
			StringList busSelects, StringList relSelects, boolean to, boolean from, short levels, String objectWhere,
			String relWhere, short limit, List<String> filterNames) throws MatrixException {
		List<Admin> filters = new ArrayList<Admin>();
		for (String name : filterNames) {
			Admin f = admins("filter").get(workspace(ctx) + "\u0000" + name);
			// a filter the session's workspace lacks: admin() throws its error, as filters are held under their owner
			filters.add(f != null ? f : admin(ctx, "filter", name));
		}
		RelationshipWithSelectList result = new RelationshipWithSelectList();
		expand(bus(id), relPattern, typePattern, busSelects, relSelects, to, from, levels, objectWhere, relWhere,
				limit, (short) 1, result, new ArrayList<String>(), filters);
		return result;
	}

	/**
	 * True when one of the filters that apply to links (rel true) or to objects passes the item, reached from
	 * the expanded object's from side (isFrom) or to side; all items pass when none of the filters applies to them.
	 */
	private boolean passes(List<Admin> filters, boolean rel, Item item, boolean isFrom) throws MatrixException {
		boolean any = false;
		for (Admin f : filters) {
			if (f.get("appliesto").startsWith("rel") != rel) {
				continue;
			}
			any = true;
			String dir = f.get("direction");
			if ((rel ? (dir.equals("to") ? !isFrom : dir.equals("both") || isFrom)
					&& matchList(f.get("typePattern"), item.type, "relationship")
					: matchList(f.get("typePattern"), item.type, "type") && matchList(f.get("namePattern"), item.name, null)
							&& matchList(f.get("revisionPattern"), item.revision, null)
							&& matchList(f.get("ownerPattern"), item.owner, null) && matchList(f.get("vaultPattern"), item.vault, null))
					&& where(item, f.get("whereClause"))) {
				return true;
			}
		}
		return !any;
	}

	private void expand(Item bus, String relPattern, String typePattern, List<String> busSelects,
			List<String> relSelects, boolean to, boolean from, short levels, String objectWhere, String relWhere,
			short limit, short level, RelationshipWithSelectList result, List<String> path, List<Admin> filters)
			throws MatrixException {
		path.add(bus.id);
		for (Item rel : new ArrayList<Item>(data.items.values())) {
			if (!rel.isRel() || !matchList(relPattern, rel.type, "relationship")) {
				continue;
			}
			for (int side = 0; side < 2; side++) {
				boolean isFrom = side == 0;
				if (isFrom ? !(from && rel.from.equals(bus.id)) : !(to && rel.to.equals(bus.id))) {
					continue;
				}
				Item target = data.items.get(isFrom ? rel.to : rel.from);
				if (target.isRel() || !matchList(typePattern, target.type, "type") || !where(target, objectWhere)
						|| !where(rel, relWhere) || (limit > 0 && result.size() >= limit) || !passes(filters, true, rel, isFrom)
						|| !passes(filters, false, target, isFrom)) {
					continue;
				}
				BusinessObjectWithSelectList one = new BusinessObjectWithSelectList();
				one.add(selectBus(null, target.id, busSelects));
				result.add(relWithSelect(rel, relSelects, level, isFrom, one.get(0)));
				if ((levels == 0 || level < levels) && !path.contains(target.id)) {
					expand(target, relPattern, typePattern, busSelects, relSelects, to, from, levels, objectWhere,
							relWhere, limit, (short) (level + 1), result, path, filters);
				}
			}
		}
		path.remove(path.size() - 1);
	}

	synchronized BusinessObjectWithSelectList query(Context ctx, String type, String name, String revision,
			String owner, String vault, String where, boolean expandType, short limit, List<String> selects)
			throws MatrixException {
		BusinessObjectWithSelectList result = new BusinessObjectWithSelectList();
		for (Item bus : new ArrayList<Item>(data.items.values())) {
			if (bus.isRel() || !(expandType ? matchList(type, bus.type, "type") : matchList(type, bus.type, null))
					|| !matchList(name, bus.name, null) || !matchList(revision, bus.revision, null)
					|| !matchList(owner, bus.owner, null) || !matchList(vault, bus.vault, null) || !where(bus, where)) {
				continue;
			}
			if (limit > 0 && result.size() >= limit) {
				break;
			}
			result.add(selectBus(ctx, bus.id, selects));
		}
		return result;
	}

	synchronized void intoSet(Context ctx, String setName, BusinessObjectList objects, boolean replace) {
		Admin set = admins("set").get(setName);
		if (set == null) {
			set = new Admin("set", setName);
			set.fields.put("owner", ctx.getUser());
			admins("set").put(setName, set);
		}
		if (replace) {
			set.list("member").clear();
		}
		for (BusinessObject bo : objects) {
			set.list("member").add(bo.getObjectId());
		}
	}

	/** The user whose workspace the session's filters, queries and sets go to. */
	private static String workspace(Context ctx) {
		return ctx.workspace.isEmpty() ? ctx.getUser() : ctx.workspace;
	}

	/** Refuses a change of an object that another person has locked. */
	private static void checkLock(Context ctx, Item bus) throws MatrixException {
		if (!bus.locker.isEmpty() && !bus.locker.equals(ctx.getUser())) {
			throw new MatrixException("Error: #1500048: business object '" + bus.name + "' is locked by '" + bus.locker + "'");
		}
	}

	/** Checks in the file, refused when another person holds the lock; with unlock the object is unlocked after. */
	synchronized void checkin(Context ctx, String id, String format, String fileName, byte[] bytes, boolean append,
			boolean unlock) throws MatrixException {
		Item bus = bus(id);
		checkLock(ctx, bus);
		if (format == null || format.isEmpty()) {
			format = "generic";
		}
		Map<String, byte[]> files = bus.files.get(format);
		if (files == null || !append) {
			files = new LinkedHashMap<String, byte[]>();
			bus.files.put(format, files);
		}
		files.put(fileName, bytes);
		bus.locker = unlock ? "" : bus.locker;
		touch(ctx, bus, "checkin - format: " + format + " file: " + fileName);
	}

	synchronized byte[] checkout(Context ctx, String id, String format, String fileName) throws MatrixException {
		Map<String, byte[]> files = bus(id).files.get(format == null || format.isEmpty() ? "generic" : format);
		byte[] bytes = files == null ? null : fileName == null ? files.values().iterator().next() : files.get(fileName);
		if (bytes == null) {
			throw new MatrixException("Error: #1500174: file '" + fileName + "' format '" + format + "' not found");
		}
		return bytes;
	}

	/** The image set on the object ({@code modify bus OBJ image FILE}), empty when none. */
	synchronized byte[] image(Context ctx, String id) throws MatrixException {
		Item bus = bus(id);
		return bus.image == null ? new byte[0] : bus.image;
	}

	/** The icon set on the type or, failing that, on the nearest type it derives from ({@code modify type T icon FILE}), empty when none. */
	synchronized byte[] icon(Context ctx, String type) throws MatrixException {
		admin(ctx, "type", type);
		for (String t : ancestors("type", type)) {
			if (admins("type").get(t).icon != null) {
				return admins("type").get(t).icon;
			}
		}
		return new byte[0];
	}

	/** The bytes of a file on this host, named in an MQL command. */
	private static byte[] read(String path) throws MatrixException {
		try {
			return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
		} catch (java.io.IOException e) {
			throw new MatrixException("Error: #1500174: cannot read file '" + path + "': " + e);
		}
	}

	private Item bus(String id) throws MatrixException {
		Item i = data.items.get(id);
		if (i == null || i.isRel()) {
			throw new MatrixException("Error: #1500029: business object '" + id + "' does not exist");
		}
		return i;
	}

	private Item rel(String id) throws MatrixException {
		Item i = data.items.get(id);
		if (i == null || !i.isRel()) {
			throw new MatrixException("Error: #1500029: connection '" + id + "' does not exist");
		}
		return i;
	}

	private void touch(Context ctx, Item item, String what) {
		item.modified = now();
		item.history.add(what + " - user: " + (ctx == null ? "" : ctx.getUser()) + " time: " + item.modified
				+ (item.isRel() ? "" : " state: " + item.current));
	}

	private static String now() {
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(new Date());
	}

	/** The date of a value written as {@link #now()} writes it, or null. */
	private static Date date(String value) {
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).parse(value, new java.text.ParsePosition(0));
	}

	private static StringList list(String value) {
		return new StringList(value);
	}

	private static String firstOf(String sequence) {
		String first = sequence.split(",")[0].trim();
		int dash = first.indexOf('-');
		return dash > 0 ? first.substring(0, dash) : first;
	}

	static String[] withAttributes(AttributeList attributes, String... head) {
		List<String> tokens = new ArrayList<String>(Arrays.asList(head));
		for (Attribute a : attributes) {
			tokens.add(a.getName());
			tokens.add(a.getValue());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	// ------------------------------------------------------------------ select evaluation

	/** The values of a select on a business object, relationship or admin object. */
	private List<String> eval(Item item, String select) throws MatrixException {
		List<String> out = new ArrayList<String>();
		String[] hr = split(select.trim());
		String head = hr[0], rest = hr[1], word = head, arg = null;
		int b = head.indexOf('[');
		if (b > 0 && head.endsWith("]")) {
			word = head.substring(0, b);
			arg = head.substring(b + 1, head.length() - 1);
		}
		if (item.isRel() && (word.equals("from") || word.equals("to"))) {
			Item end = data.items.get(word.equals("from") ? item.from : item.to);
			end = end != null && (arg == null || matchList(arg, end.type, "type")) ? end : null;
			return end == null ? out : rest == null ? list(end.name) : eval(end, rest);
		}
		if (word.equals("evaluate") && arg != null && rest == null) {
			String expr = arg.replaceAll("\\\\([\"'\\\\])", "$1");
			try {
				// more than one word is a where clause, even where its select has no value to compare
				return tokenize(expr, true).size() > 1 ? list(where(item, expr) ? "TRUE" : "FALSE") : eval(item, expr);
			} catch (MatrixException notASelect) {
				return list(where(item, expr) ? "TRUE" : "FALSE");
			}
		}
		if (word.equals("attribute")) {
			if (arg == null) {
				out.addAll(item.attributes.keySet());
				if ("value".equals(rest)) {
					out = new ArrayList<String>(item.attributes.values());
				}
			} else if (item.attributes.containsKey(arg) && (rest == null || rest.equals("value"))) {
				out.add(item.attributes.get(arg));
			} else if (item.attributes.containsKey(arg)) {
				return adminEval(admins("attribute").get(arg), rest);
			}
			return out;
		}
		if ((word.equals("from") || word.equals("to")) && !item.isRel()) {
			boolean from = word.equals("from");
			int bar = arg == null ? -1 : arg.indexOf('|');
			String relWhere = bar < 0 ? null : arg.substring(bar + 1);
			arg = bar < 0 ? arg : arg.substring(0, bar);
			for (Item rel : new ArrayList<Item>(data.items.values())) {
				if (rel.isRel() && item.id.equals(from ? rel.from : rel.to) && matchList(arg == null ? "*" : arg, rel.type, "relationship")
						&& where(rel, relWhere)) {
					if (rest == null) {
						return list("True");
					}
					out.addAll(eval(rel, rest));
				}
			}
			return rest == null ? list("False") : out;
		}
		if (word.equals("type") && rest != null) {
			return adminEval(admins(item.isRel() ? "relationship" : "type").get(item.type), rest);
		}
		if (word.equals("policy") && rest != null) {
			return adminEval(admins("policy").get(item.policy), rest);
		}
		if (word.equals("current") && rest != null) {
			return list(rest.startsWith("access") ? (rest.contains("[") ? "TRUE" : "all") : item.current);
		}
		if (Arrays.asList("revisions", "first", "last", "next", "previous").contains(word) && !item.isRel()) {
			List<Item> revs = revisions(item);
			int at = revs.indexOf(item);
			List<Item> chosen = word.equals("revisions") ? revs
					: word.equals("first") ? revs.subList(0, 1) : word.equals("last") ? revs.subList(revs.size() - 1, revs.size())
					: word.equals("next") ? revs.subList(Math.min(at + 1, revs.size()), Math.min(at + 2, revs.size()))
					: revs.subList(Math.max(at - 1, 0), at);
			for (Item r : chosen) {
				out.addAll(rest == null ? list(r.revision) : eval(r, rest));
			}
			return out;
		}
		if (word.equals("format") && !item.isRel()) {
			for (Map.Entry<String, Map<String, byte[]>> f : item.files.entrySet()) {
				if (arg != null && !f.getKey().equals(arg)) {
					continue;
				}
				if (rest == null || rest.equals("name")) {
					out.add(f.getKey());
				} else if (rest.equals("hasfile")) {
					out.add(f.getValue().isEmpty() ? "FALSE" : "TRUE");
				} else {
					for (Map.Entry<String, byte[]> file : f.getValue().entrySet()) {
						String r = rest.replace("file[" + file.getKey() + "]", "file");
						if (r.equals("file") || r.equals("file.name")) {
							out.add(file.getKey());
						} else if (r.equals("file.format")) {
							out.add(f.getKey());
						} else if (r.equals("file.size")) {
							out.add(String.valueOf(file.getValue().length));
						} else if (r.equals("file.store")) {
							out.add(admins("policy").containsKey(item.policy) ? admins("policy").get(item.policy).get("store") : "");
						} else if (r.startsWith("file.format.businessobject.")) {
							out.addAll(eval(item, r.substring(27)));
						}
					}
				}
			}
			if (arg != null && "hasfile".equals(rest) && out.isEmpty()) {
				out.add("FALSE");
			} else if (rest != null && rest.startsWith("file") && out.isEmpty()) {
				out.add(""); // an object without files answers one blank slot
			}
			return out;
		}
		if (word.equals("state") && arg != null && "actual".equals(rest) && !item.isRel()) {
			String before = null;
			for (String h : item.history) {
				String state = h.substring(h.lastIndexOf(" state: ") + 8);
				if (state.equals(arg) && !state.equals(before)) {
					out = list(h.substring(h.indexOf(" time: ") + 7, h.lastIndexOf(" state: ")));
				}
				before = state;
			}
			return out;
		}
		if (rest != null) {
			throw new MatrixException("Error: #1900068: invalid select '" + select + "'");
		}
		if (word.equals("id") || (word.equals("name") && item.isRel())) {
			return list(item.id);
		}
		String v = word.equals("type") ? item.type : word.equals("name") ? item.name
				: word.equals("revision") ? item.revision : word.equals("vault") ? item.vault
				: word.equals("policy") ? item.policy : word.equals("current") ? item.current
				: word.equals("owner") ? item.owner : word.equals("description") ? item.description
				: word.equals("originated") ? item.originated : word.equals("modified") ? item.modified
				: word.equals("locked") ? (item.locker.isEmpty() ? "FALSE" : "TRUE") : word.equals("locker") ? item.locker
				: word.equals("exists") ? "TRUE"
				: word.equals("nextsequence") ? nextRevision(item) : null;
		if (v != null) {
			return list(v);
		}
		if (word.equals("state")) {
			return new ArrayList<String>(admins("policy").containsKey(item.policy) ? admins("policy").get(item.policy).list("state") : out);
		}
		if (word.equals("history")) {
			return new ArrayList<String>(item.history);
		}
		if (word.equals("interface")) {
			return out;
		}
		throw new MatrixException("Error: #1900068: invalid select '" + select + "'");
	}

	/** The values of a select on an admin object: its name, fields, lists and a few derived ones. */
	private List<String> adminEval(Admin a, String select) throws MatrixException {
		if (a == null) {
			return new ArrayList<String>();
		}
		String[] hr = split(select.trim());
		String head = hr[0];
		if (head.startsWith("kindof[")) {
			String t = head.substring(7, head.length() - 1);
			return list(ancestors(a.kind, a.name).contains(t) ? "TRUE" : "FALSE");
		}
		if (head.startsWith("property")) {
			List<String> out = new ArrayList<String>();
			for (String p : head.equals("property") ? a.properties.keySet() : list(head.substring(9, head.length() - 1))) {
				String[] tv = a.properties.get(p);
				if (tv != null) {
					out.add("name".equals(hr[1]) ? p : "to".equals(hr[1]) ? tv[0] : "value".equals(hr[1]) ? tv[1]
							: quote(p) + (tv[0].isEmpty() ? "" : " to " + target(tv[0])) + (tv[1].isEmpty() ? "" : " value " + tv[1]));
				}
			}
			return out;
		}
		List<String> values;
		if (head.equals("name")) {
			values = list(a.name);
		} else if (head.equals("revision") && a.kind.equals("policy")) {
			values = list(a.get("sequence"));
		} else if ((head.equals("derived") || head.equals("parent")) && a.get(head).isEmpty()) {
			values = new ArrayList<String>();
		} else if (head.equals("kindof")) {
			List<String> anc = ancestors(a.kind, a.name);
			values = list(anc.get(anc.size() - 1));
		} else if (head.equals("attribute") && (a.kind.equals("type") || a.kind.equals("relationship"))) {
			values = new ArrayList<String>();
			for (String t : ancestors(a.kind, a.name)) {
				values.addAll(admins(a.kind).get(t).list("attribute"));
			}
		} else if (head.equals("derivative")) {
			values = new ArrayList<String>();
			for (Admin other : admins(a.kind).values()) {
				if (ancestors(a.kind, other.name).contains(a.name) && !other.name.equals(a.name)) {
					values.add(other.name);
				}
			}
		} else if (a.kind.equals("person") && Arrays.asList("system", "business", "application", "full").contains(head)) {
			values = list(a.list("type").contains(head) || head.equals("full") ? "TRUE" : "FALSE");
		} else if (a.kind.equals("person") && head.equals("assignment")) {
			values = new ArrayList<String>(a.list("assign"));
		} else if (Arrays.asList("isaperson", "isarole", "isagroup").contains(head)) {
			values = list(head.equals("isa" + a.kind) ? "TRUE" : "FALSE");
		} else if (head.equals("hidden") || head.equals("inactive")) {
			values = list("true".equals(a.get(head)) ? "TRUE" : "FALSE");
		} else if (a.lists.containsKey(head)) {
			values = new ArrayList<String>(a.lists.get(head));
		} else {
			values = list(a.get(head));
		}
		if (hr[1] == null || hr[1].equals("value") || hr[1].equals("name")) {
			return values;
		}
		String kind = head.equals("attribute") ? "attribute" : head.equals("type") ? "type" : head.equals("state") ? null : head;
		List<String> out = new ArrayList<String>();
		for (String v : values) {
			if (kind != null && admins(kind).containsKey(v)) {
				out.addAll(adminEval(admins(kind).get(v), hr[1]));
			}
		}
		return out;
	}

	/** The admin object and its parents ("derived" field), nearest first. */
	private List<String> ancestors(String kind, String name) {
		List<String> chain = new ArrayList<String>();
		for (Admin a = admins(kind).get(name); a != null && !chain.contains(a.name); a = admins(kind).get(a.get("derived"))) {
			chain.add(a.name);
		}
		if (chain.isEmpty()) {
			chain.add(name);
		}
		return chain;
	}

	/** Splits "head.rest" at the first dot outside brackets (rest null when none). */
	private static String[] split(String select) {
		int depth = 0;
		for (int i = 0; i < select.length(); i++) {
			char c = select.charAt(i);
			depth += c == '[' ? 1 : c == ']' ? -1 : 0;
			if (c == '.' && depth == 0) {
				return new String[] { select.substring(0, i), select.substring(i + 1) };
			}
		}
		return new String[] { select, null };
	}

	private List<Item> revisions(Item bus) {
		List<Item> revs = new ArrayList<Item>();
		for (Item i : data.items.values()) {
			if (!i.isRel() && i.type.equals(bus.type) && i.name.equals(bus.name)) {
				revs.add(i);
			}
		}
		return revs;
	}

	private String nextRevision(Item bus) {
		Admin policy = admins("policy").get(bus.policy);
		List<String> seq = Arrays.asList((policy == null ? "" : policy.get("sequence")).split(","));
		int at = seq.indexOf(bus.revision);
		if (at >= 0 && at + 1 < seq.size() && !seq.get(at + 1).trim().equals("...")) {
			return seq.get(at + 1).trim();
		}
		if (bus.revision.matches("\\d+")) {
			return String.valueOf(Long.parseLong(bus.revision) + 1);
		}
		return bus.revision.matches("[A-Y]") ? String.valueOf((char) (bus.revision.charAt(0) + 1)) : bus.revision + "1";
	}

	/** True when the value matches one of the comma separated patterns (* and ?); for kinds, derived ones match too. */
	private boolean matchList(String patterns, String value, String kind) {
		if (patterns == null || patterns.trim().isEmpty()) {
			return true;
		}
		List<String> names = kind == null ? list(value) : ancestors(kind, value);
		for (String p : patterns.split(",")) {
			Pattern re = Pattern.compile(glob(p.trim()));
			for (String n : names) {
				if (re.matcher(n == null ? "" : n).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The inquiry's answer as the server forms it: each line of the code's output that matches the
	 * pattern ({@code *} any text, {@code ${NAME}} any text kept as NAME, the rest as written) gives
	 * the format with its {@code ${NAME}}s replaced; lines that don't match are left out.
	 */
	private static String inquiryAnswer(String out, String pattern, String format) {
		List<String> names = new ArrayList<String>();
		StringBuilder re = new StringBuilder();
		Matcher m = Pattern.compile("\\$\\{([^}]*)\\}|\\*").matcher(pattern);
		int at = 0;
		while (m.find()) {
			re.append(Pattern.quote(pattern.substring(at, m.start()))).append(m.group(1) == null ? ".*?" : "(.*?)");
			if (m.group(1) != null) {
				names.add(m.group(1));
			}
			at = m.end();
		}
		Pattern line = Pattern.compile(re.append(Pattern.quote(pattern.substring(at))).toString());
		StringBuilder answer = new StringBuilder();
		for (String l : out.split("\n")) {
			Matcher v = line.matcher(l);
			if (v.matches()) {
				String row = format;
				for (int i = 0; i < names.size(); i++) {
					row = row.replace("${" + names.get(i) + "}", v.group(i + 1));
				}
				answer.append(answer.length() == 0 ? "" : "\n").append(row);
			}
		}
		return answer.toString();
	}

	private static String glob(String pattern) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return re.toString();
	}

	// ------------------------------------------------------------------ where clauses

	/** Evaluates a where clause on the item (empty is true): selects compared with ==, !=, <, >, <=, >=, ~~ (like), !~~, ~= (match) (numbers and dates by value), joined by &&, ||, !, and, or, not, (). */
	private boolean where(Item item, String where) throws MatrixException {
		if (where == null || where.trim().isEmpty()) {
			return true;
		}
		Where w = new Where(item, tokenize(where, true));
		boolean result = w.or();
		if (w.at < w.tokens.size()) {
			throw new MatrixException("Error: #1900068: invalid where clause '" + where + "'");
		}
		return result;
	}

	private final class Where {
		final Item item;
		final List<String> tokens;
		int at;

		Where(Item item, List<String> tokens) {
			this.item = item;
			this.tokens = tokens;
		}

		String peek() {
			return at < tokens.size() ? tokens.get(at) : "";
		}

		boolean or() throws MatrixException {
			boolean v = and();
			while (peek().equals("||") || peek().equalsIgnoreCase("or")) {
				at++;
				v = and() | v;
			}
			return v;
		}

		boolean and() throws MatrixException {
			boolean v = not();
			while (peek().equals("&&") || peek().equalsIgnoreCase("and")) {
				at++;
				v = not() & v;
			}
			return v;
		}

		boolean not() throws MatrixException {
			if (peek().equals("!") || peek().equalsIgnoreCase("not")) {
				at++;
				return !not();
			}
			if (peek().equals("(")) {
				at++;
				boolean v = or();
				at++;
				return v;
			}
			String left = tokens.get(at++);
			String op = peek();
			if (!Arrays.asList("==", "!=", "<", ">", "<=", ">=", "~~", "!~~", "~=", "!~=", "=").contains(op)) {
				if (left.equalsIgnoreCase("true") || left.equalsIgnoreCase("false")) {
					return Boolean.parseBoolean(left);
				}
				List<String> v = value(left);
				return !v.isEmpty() && v.get(0).equalsIgnoreCase("true");
			}
			at++;
			String right = literal(tokens.get(at++));
			for (String l : value(left)) {
				if (compare(l, op, right)) {
					return !op.startsWith("!");
				}
			}
			return op.startsWith("!");
		}

		List<String> value(String token) throws MatrixException {
			if (token.startsWith("\u0000")) {
				return list(token.substring(1));
			}
			return eval(item, token);
		}

		/** The right side: a quoted or plain value, or the value of the keywords last and first and of a select with brackets. */
		String literal(String token) {
			if (token.equals("last") || token.equals("first") || (token.contains("[") && !token.contains("\u0000"))) {
				try {
					List<String> v = eval(item, token);
					return v.isEmpty() ? "" : v.get(0);
				} catch (MatrixException notASelect) {
					return token;
				}
			}
			return token.startsWith("\u0000") ? token.substring(1) : token.startsWith("const\u0000") ? token.substring(6) : token;
		}

		boolean compare(String l, String op, String r) {
			if (op.endsWith("~~")) {
				return Pattern.compile(glob(r), Pattern.CASE_INSENSITIVE).matcher(l).matches() != op.startsWith("!");
			}
			if (op.endsWith("~=")) {
				return Pattern.compile(glob(r)).matcher(l).matches() != op.startsWith("!");
			}
			int c;
			try {
				c = Double.compare(Double.parseDouble(l), Double.parseDouble(r));
			} catch (NumberFormatException e) {
				Date dl = date(l), dr = date(r);
				c = dl != null && dr != null ? dl.compareTo(dr) : l.compareTo(r);
			}
			return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c == 0;
		}
	}

	/**
	 * Splits MQL (or a where clause) into words: quoted strings ("..." or '...', backslash escapes; marked
	 * with a leading \u0000 in where clauses) in the word they touch (the list "A","B" is the word A,B),
	 * brackets kept in the word, and ';' or operators as words of their own.
	 */
	private static List<String> tokenize(String text, boolean where) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder cur = null;
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c == '"' || c == '\'') && depth == 0 && (cur == null || !where || cur.toString().equals("const"))) {
				StringBuilder q = new StringBuilder(where ? (cur == null ? "\u0000" : "const\u0000") : cur == null ? "" : cur.toString());
				for (i++; i < text.length() && text.charAt(i) != c; i++) {
					if (text.charAt(i) == '\\' && i + 1 < text.length()) {
						i++;
					}
					q.append(text.charAt(i));
				}
				cur = q;
			} else if (Character.isWhitespace(c) && depth == 0) {
				cur = flush(tokens, cur);
			} else if (depth == 0 && (c == ';' || (where && "()!=<>~&|".indexOf(c) >= 0))) {
				cur = flush(tokens, cur);
				String op = String.valueOf(c);
				while (where && i + 1 < text.length() && "=~&|".indexOf(text.charAt(i + 1)) >= 0 && c != '(' && c != ')') {
					op += text.charAt(++i);
				}
				tokens.add(op);
			} else {
				depth += c == '[' ? 1 : c == ']' ? -1 : 0;
				cur = cur == null ? new StringBuilder() : cur;
				cur.append(c);
			}
		}
		flush(tokens, cur);
		return tokens;
	}

	private static StringBuilder flush(List<String> tokens, StringBuilder cur) {
		if (cur != null) {
			tokens.add(cur.toString());
		}
		return null;
	}

	// ------------------------------------------------------------------ MQL

	/** Runs MQL (one or more commands separated by ';'); the results of the commands are joined. A "tcl" block up to "exit" is skipped (there is no Tcl here). */
	synchronized String mql(Context ctx, String command) throws MatrixException {
		StringBuilder result = new StringBuilder();
		List<String> cmd = new ArrayList<String>();
		boolean tcl = false;
		for (String token : tokenize(command, false)) {
			if (tcl || (token.equals("tcl") && cmd.isEmpty())) {
				tcl = !token.equals("exit");
			} else if (!token.equals(";")) {
				cmd.add(token);
			} else if (!cmd.isEmpty()) {
				result.append(run(ctx, cmd.toArray(new String[cmd.size()])));
				cmd.clear();
			}
		}
		if (!cmd.isEmpty()) {
			result.append(run(ctx, cmd.toArray(new String[cmd.size()])));
		}
		return result.toString();
	}

	/** Runs one MQL command given as its words. */
	synchronized String run(Context ctx, String... words) throws MatrixException {
		Cmd c = new Cmd(ctx, words);
		if (c.is("escape")) {
			c.at++;
		}
		quoting = ctx.quote;
		String verb = c.next();
		String what = c.peek().equals("businessobject") ? "bus" : c.peek();
		verb = verb.equals("mod") ? "modify" : verb.equals("del") ? "delete" : verb.equals("eval") ? "evaluate"
				: verb.equals("pri") ? "print" : verb.equals("temporary") ? "temp" : verb;
		if (Arrays.asList("start", "commit", "abort", "set").contains(verb) && what.equals("transaction")) {
			c.at++;
			if (verb.equals("start")) {
				begin(ctx);
				ctx.transactionMode = c.is("read") ? "read" : "update";
			} else if (verb.equals("set") || (verb.equals("abort") && c.more())) {
				savepoint(ctx, verb.equals("set") ? c.after("savepoint") : c.next(), verb.equals("set"));
			} else if (verb.equals("commit")) {
				commit(ctx);
			} else {
				abort(ctx);
			}
			return "";
		}
		if (verb.equals("print") && what.equals("transaction")) {
			return "transaction " + (ctx.transaction == null ? "inactive" : ctx.transactionMode
					+ (ctx.savepoints.isEmpty() ? "" : "\nsavepoint " + String.join("\nsavepoint ", ctx.savepoints.keySet())));
		}
		if (Arrays.asList("notice", "warning", "error").contains(verb)) {
			ctx.pendingTasks.add(new ClientTask(verb.equals("notice") ? ClientTask.reasonNoticeMsg
					: verb.equals("warning") ? ClientTask.reasonWarningMsg : ClientTask.reasonErrorMsg, c.next()));
			return "";
		}
		if ((verb.equals("set") || verb.equals("get") || verb.equals("list")) && what.equals("env")) {
			c.at++;
			if (c.is("global")) {
				c.at++;
			}
			if (verb.equals("list")) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : data.env.entrySet()) {
					sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append('=').append(e.getValue());
				}
				return sb.toString();
			}
			String name = c.next();
			if (verb.equals("set")) {
				data.env.put(name, c.more() ? c.next() : "");
				return "";
			}
			return data.env.containsKey(name) ? data.env.get(name) : "";
		}
		if (verb.equals("set") && what.equals("workspace")) {
			c.at++;
			c.expect("user");
			String user = c.next();
			if (!admins("person").containsKey(user) && !admins("role").containsKey(user) && !admins("group").containsKey(user)) {
				throw new MatrixException("Error: #1900068: user '" + user + "' does not exist");
			}
			if (!user.equals(ctx.getUser())) {
				checkAdmin(ctx);
			}
			ctx.workspace = user;
			return "";
		}
		if (verb.equals("set") && what.equals("context")) {
			c.at++;
			String user = c.after("user"), password = c.after("password");
			ctx.resetContext(user, password == null ? "" : password, null);
			return "";
		}
		if (verb.equals("execute") && what.equals("program")) {
			c.at++;
			String program = c.next();
			List<String> args = new ArrayList<String>();
			while (c.more()) {
				args.add(c.next());
			}
			return String.valueOf(JPO.invoke(ctx, program, new String[0], "mxMain", args.toArray(new String[args.size()])));
		}
		if (verb.equals("quote")) {
			ctx.quote = c.next().equals("on");
			return "";
		}
		if (what.equals("property")) {
			c.at++;
			return propertyCommand(c, verb);
		}
		if (verb.equals("list") && what.equals("system")) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : data.system.entrySet()) {
				sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append('=').append(e.getValue());
			}
			return sb.toString();
		}
		if (verb.equals("print") && what.equals("config")) {
			StringBuilder sb = new StringBuilder("version " + VERSION + "\nhost (in-process)");
			for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(data.env).entrySet()) {
				sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
			}
			return sb.toString();
		}
		if (verb.equals("monitor") && what.equals("context")) {
			return "user " + ctx.getUser() + "\nvault " + ctx.getVault().getName() + "\ntransaction "
					+ (ctx.transaction == null ? "inactive" : ctx.transactionMode);
		}
		if (verb.equals("monitor") && what.equals("server")) {
			int rels = 0;
			for (Item i : data.items.values()) {
				rels += i.isRel() ? 1 : 0;
			}
			Runtime rt = Runtime.getRuntime();
			return "version " + VERSION + "\nbusiness objects " + (data.items.size() - rels) + "\nconnections " + rels
					+ "\nmemory used " + (rt.totalMemory() - rt.freeMemory()) + " of " + rt.maxMemory();
		}
		if (verb.equals("export")) {
			c.at++;
			return export(admin(ctx, what, c.next()));
		}
		if (verb.equals("evaluate") && what.equals("inquiry")) {
			c.at++;
			Admin inquiry = admin(ctx, "inquiry", c.next());
			String code = inquiry.get("code");
			Map<String, String> args = new LinkedHashMap<String, String>();
			for (String arg : inquiry.list("argument")) {
				args.put(arg.substring(0, arg.indexOf(" value ")), arg.substring(arg.indexOf(" value ") + 7));
			}
			while (c.more()) {
				args.put(c.next(), c.next());
			}
			for (Map.Entry<String, String> e : args.entrySet()) {
				code = code.replace("${" + e.getKey() + "}", e.getValue());
			}
			return inquiryAnswer(mql(ctx, code), inquiry.get("pattern"), inquiry.get("format"));
		}
		if (verb.equals("evaluate") && what.equals("expression")) {
			return evaluate(c);
		}
		if (what.equals("bus")) {
			c.at++;
			return busCommand(c, verb);
		}
		if (what.equals("connection")) {
			c.at++;
			return connectionCommand(c, verb);
		}
		if (verb.equals("temp") && c.is("query")) {
			c.at++;
			c.expect("bus", "businessobject");
			String type = c.next(), name = c.next(), rev = c.next();
			String vault = "*", owner = "*", where = "";
			short limit = 0;
			boolean expandType = false;
			while (c.more() && !c.is("select") && !c.is("dump") && !c.is("recordseparator")) {
				String w = c.next();
				if (w.equals("vault")) {
					vault = c.next();
				} else if (w.equals("owner")) {
					owner = c.next();
				} else if (w.equals("where")) {
					where = c.next();
				} else if (w.equals("limit")) {
					limit = Short.parseShort(c.next());
				} else if (w.equals("expandtype")) {
					expandType = true;
				} else {
					throw c.error(w);
				}
			}
			List<String> selects = c.selects();
			StringBuilder sb = new StringBuilder();
			for (BusinessObjectWithSelect bows : query(ctx, type, name, rev, owner, vault, where, expandType, limit, selects)) {
				List<String> row = new ArrayList<String>(Arrays.asList(bows.type, bows.name, bows.revision));
				sb.append(sb.length() > 0 ? c.recordSep : "").append(c.format(row, bows.data(), "    "));
			}
			return sb.toString();
		}
		if (verb.equals("add") || verb.equals("modify") || verb.equals("delete") || verb.equals("print")
				|| verb.equals("list") || verb.equals("copy")) {
			return adminCommand(c, verb);
		}
		throw new MatrixException("Error: #1500048: Invalid MQL command '" + String.join(" ", words) + "'");
	}

	/** The words of one command, read from left to right. */
	private final class Cmd {
		final Context ctx;
		final String[] words;
		int at;
		String sep = ",", recordSep = "\n";
		boolean dump, tcl;

		Cmd(Context ctx, String[] words) {
			this.ctx = ctx;
			this.words = words;
		}

		boolean more() {
			return at < words.length;
		}

		String peek() {
			return more() ? words[at] : "";
		}

		boolean is(String word) {
			return peek().equalsIgnoreCase(word);
		}

		String next() throws MatrixException {
			if (!more()) {
				throw new MatrixException("Error: #1500048: incomplete MQL command '" + String.join(" ", words) + "'");
			}
			return words[at++];
		}

		void expect(String... any) throws MatrixException {
			String w = next();
			if (!Arrays.asList(any).contains(w)) {
				throw error(w);
			}
		}

		/** The word after the keyword anywhere in the rest of the command, or null. */
		String after(String keyword) {
			for (int i = at; i + 1 < words.length; i++) {
				if (words[i].equalsIgnoreCase(keyword)) {
					return words[i + 1];
				}
			}
			return null;
		}

		MatrixException error(String word) {
			return new MatrixException("Error: #1500048: Invalid MQL command: unexpected '" + word + "' in '"
					+ String.join(" ", words) + "'");
		}

		/** Reads "select S... [dump [SEP]] [recordseparator SEP]" and returns the selects. */
		List<String> selects() throws MatrixException {
			List<String> selects = new ArrayList<String>();
			if (is("select")) {
				at++;
				while (more() && !is("dump") && !is("recordseparator") && !is("select")) {
					selects.add(next());
				}
			}
			options();
			return selects;
		}

		void options() throws MatrixException {
			while (more()) {
				if (is("dump")) {
					at++;
					dump = true;
					if (more() && !is("recordseparator") && !is("tcl")) {
						sep = next();
					}
				} else if (is("recordseparator")) {
					at++;
					recordSep = next();
				} else if (is("tcl")) {
					at++;
					tcl = true;
				} else {
					throw error(peek());
				}
			}
		}

		/** A result: with dump the values joined by the separator, else one "select = value" line each. */
		String format(List<String> head, Map<String, StringList> values, String indent) {
			return format(head, new ArrayList<Map.Entry<String, StringList>>(values.entrySet()), indent);
		}

		/** The same, for selects that may repeat (an expand's object and relationship selects). */
		String format(List<String> head, List<Map.Entry<String, StringList>> values, String indent) {
			StringBuilder sb = new StringBuilder();
			if (tcl) {
				for (Map.Entry<String, StringList> e : values) {
					StringList v = e.getValue();
					sb.append(sb.length() > 0 ? " {" : "{");
					for (String one : v) {
						sb.append(sb.charAt(sb.length() - 1) == '{' ? "{" : " {").append(one.replaceAll("([{}\\\\])", "\\\\$1")).append('}');
					}
					sb.append('}');
				}
				return '{' + sb.toString() + '}';
			}
			if (dump) {
				List<String> all = new ArrayList<String>(head);
				for (Map.Entry<String, StringList> v : values) {
					all.addAll(v.getValue());
				}
				return String.join(sep, all);
			}
			sb.append(String.join(" ", head));
			for (Map.Entry<String, StringList> e : values) {
				for (String v : e.getValue()) {
					sb.append('\n').append(indent).append(e.getKey()).append(" = ").append(v);
				}
			}
			return sb.toString();
		}
	}

	/** An object named in a command: an id, or type name revision [in vault]. */
	private Item obj(Cmd c) throws MatrixException {
		String first = c.next();
		Item i = data.items.get(first);
		if (i != null || !c.more() || c.is("select")) {
			return i != null ? i : bus(first);
		}
		if (first.equals("bus") || first.equals("businessobject")) {
			first = c.next();
		}
		String name = c.next(), revision = c.next(), vault = c.is("in") && c.next() != null ? c.next() : null;
		i = bus(idOf(c.ctx, first, name, revision));
		if (vault != null && !vault.equals(i.vault)) {
			throw new MatrixException("Error: #1500029: business object '" + first + "' '" + name + "' '" + revision
					+ "' does not exist in vault '" + vault + "'");
		}
		return i;
	}

	private String busCommand(Cmd c, String verb) throws MatrixException {
		Context ctx = c.ctx;
		if (verb.equals("add")) {
			Item bus = new Item();
			bus.type = c.next();
			bus.name = c.next();
			bus.revision = c.next();
			Admin type = admin(ctx, "type", bus.type);
			if ("true".equals(type.get("abstract"))) {
				throw new MatrixException("Error: #1900068: type '" + bus.type + "' is abstract");
			}
			if (idOrNull(bus.type, bus.name, bus.revision) != null) {
				throw new MatrixException("Error: #1900068: business object '" + bus.type + "' '" + bus.name + "' '"
						+ bus.revision + "' already exists");
			}
			bus.id = newId();
			bus.owner = ctx.getUser();
			bus.vault = ctx.getVault().getName().isEmpty() ? "eService Production" : ctx.getVault().getName();
			bus.originated = now();
			for (String a : adminEval(type, "attribute")) {
				Admin def = admins("attribute").get(a);
				bus.attributes.put(a, def == null ? "" : def.get("default"));
			}
			bus.policy = "";
			bus.current = "";
			modify(c, bus);
			if (bus.policy.isEmpty()) {
				throw new MatrixException("Error: #1900068: a policy must be given for business object '" + bus.name + "'");
			}
			data.items.put(bus.id, bus);
			touch(ctx, bus, "create");
			return c.format(new ArrayList<String>(), select(bus, c.selects()).values, "");
		}
		Item bus;
		try {
			bus = obj(c);
		} catch (MatrixException missing) {
			if (!verb.equals("print") || !c.selects().equals(list("exists"))) {
				throw missing;
			}
			return c.dump ? "FALSE" : "    exists = FALSE";
		}
		if (verb.equals("print")) {
			List<String> selects = c.selects();
			return c.format(c.dump ? new ArrayList<String>() : Arrays.asList("business object", bus.type, bus.name, bus.revision),
					select(bus, selects).values, "    ");
		}
		if (verb.equals("modify")) {
			String modified = bus.modified;
			modify(c, bus);
			String given = bus.modified;
			touch(ctx, bus, "modify");
			bus.modified = given.equals(modified) ? bus.modified : given;
			return "";
		}
		if (verb.equals("delete") && c.is("format")) {
			c.at++;
			String format = c.next(), file = c.is("file") && c.next() != null ? c.next() : null;
			Map<String, byte[]> files = bus.files.get(format);
			if (files != null && file != null) {
				files.remove(file);
			}
			if (files != null && (file == null || files.isEmpty())) {
				bus.files.remove(format);
			}
			touch(ctx, bus, "delete file - format: " + format);
			return "";
		}
		if (verb.equals("delete")) {
			for (Item i : new ArrayList<Item>(data.items.values())) {
				if (bus.id.equals(i.from) || bus.id.equals(i.to)) {
					data.items.remove(i.id);
				}
			}
			data.items.remove(bus.id);
			return "";
		}
		if (verb.equals("promote") || verb.equals("demote")) {
			List<String> states = admin(ctx, "policy", bus.policy).list("state");
			int at = states.indexOf(bus.current) + (verb.equals("promote") ? 1 : -1);
			if (at < 0 || at >= states.size()) {
				throw new MatrixException("Error: #1500080: business object '" + bus.name + "' cannot be " + verb + "d from state '" + bus.current + "'");
			}
			bus.current = states.get(at);
			touch(ctx, bus, verb + " - state: " + bus.current);
			return "";
		}
		if (verb.equals("lock") || verb.equals("unlock")) {
			if (verb.equals("lock")) {
				checkLock(ctx, bus);
			}
			bus.locker = verb.equals("lock") ? ctx.getUser() : "";
			touch(ctx, bus, verb);
			return "";
		}
		if (verb.equals("revise") || verb.equals("copy")) {
			Item copy = bus.copy();
			if (verb.equals("copy")) {
				c.expect("to");
				copy.name = c.next();
				copy.revision = c.next();
			} else {
				copy.revision = nextRevision(bus);
			}
			boolean files = verb.equals("copy");
			while (c.more() && !c.is("select")) {
				String w = c.next();
				if (w.equals("revision")) {
					copy.revision = orElse(c.next(), copy.revision);
				} else if (w.equals("vault")) {
					copy.vault = orElse(c.next(), copy.vault);
				} else if (w.equals("copyfiles") || w.equals("nofiles")) {
					files = w.equals("copyfiles");
				} else {
					throw c.error(w);
				}
			}
			if (idOrNull(copy.type, copy.name, copy.revision) != null) {
				throw new MatrixException("Error: #1900068: business object '" + copy.type + "' '" + copy.name + "' '"
						+ copy.revision + "' already exists");
			}
			copy.id = newId();
			copy.current = admin(ctx, "policy", bus.policy).list("state").isEmpty() ? "" : admins("policy").get(bus.policy).list("state").get(0);
			copy.owner = ctx.getUser();
			copy.originated = now();
			copy.history.clear();
			copy.locker = "";
			if (!files) {
				copy.files.clear();
			}
			data.items.put(copy.id, copy);
			touch(ctx, copy, verb.equals("copy") ? "copy" : "revise");
			return c.format(new ArrayList<String>(), select(copy, c.selects()).values, "");
		}
		if (verb.equals("connect") || verb.equals("disconnect")) {
			if (c.is("preserve")) {
				c.at++;
			}
			c.expect("relationship", "rel");
			String type = c.next();
			boolean to = c.next().equals("to");
			Item other = obj(c);
			if (verb.equals("disconnect")) {
				for (Item i : new ArrayList<Item>(data.items.values())) {
					if (i.isRel() && i.type.equals(type) && (to ? bus.id.equals(i.from) && other.id.equals(i.to) : bus.id.equals(i.to) && other.id.equals(i.from))) {
						data.items.remove(i.id);
						return "";
					}
				}
				throw new MatrixException("Error: #1500029: no connection '" + type + "' between the objects");
			}
			return connect(c, type, to ? bus : other, to ? other : bus);
		}
		if (verb.equals("expand")) {
			boolean from = true, to = true;
			String rels = "*", types = "*", objWhere = "", relWhere = "", filters = "";
			short levels = 1, limit = 0;
			List<String> busSel = new ArrayList<String>(), relSel = new ArrayList<String>();
			boolean terse = false;
			while (c.more() && !c.is("dump") && !c.is("recordseparator")) {
				String w = c.next();
				if (w.equals("from") || w.equals("to")) {
					from = w.equals("from");
					to = !from;
					if (c.is("relationship") || c.is("rel")) {
						c.at++;
						rels = c.next();
					}
				} else if (w.equals("relationship") || w.equals("rel")) {
					rels = c.next();
				} else if (w.equals("type")) {
					types = c.next();
				} else if (w.equals("filter")) {
					filters = c.next();
				} else if (w.equals("recurse")) {
					c.expect("to");
					String n = c.next();
					levels = n.equals("all") || n.equals("end") ? 0 : Short.parseShort(n);
				} else if (w.equals("limit")) {
					limit = Short.parseShort(c.next());
				} else if (w.equals("size")) {
					c.next();
				} else if (w.equals("terse")) {
					terse = true;
				} else if (w.equals("select")) {
					boolean isBus = c.next().startsWith("bus");
					List<String> target = isBus ? busSel : relSel;
					while (c.more() && !c.is("select") && !c.is("where") && !c.is("dump") && !c.is("recordseparator")
							&& !c.is("limit") && !c.is("size")) {
						target.add(c.next());
					}
					if (c.is("where")) {
						c.at++;
						if (isBus) {
							objWhere = c.next();
						} else {
							relWhere = c.next();
						}
					}
				} else if (w.equals("where")) {
					objWhere = c.next();
				} else {
					throw c.error(w);
				}
			}
			c.options();
			StringBuilder sb = new StringBuilder();
			StringList bs = new StringList(), rs = new StringList();
			bs.addAll(busSel);
			rs.addAll(relSel);
			for (RelationshipWithSelect rws : expand(ctx, bus.id, rels, types, bs, rs, to, from, levels, objWhere, relWhere, limit,
					filters.isEmpty() ? new ArrayList<String>() : Arrays.asList(filters.split(",")))) {
				BusinessObjectWithSelect t = rws.getTarget();
				List<String> head = new ArrayList<String>(Arrays.asList(String.valueOf(rws.level), rws.type, rws.isFrom ? "to" : "from"));
				head.addAll(terse ? list(t.getObjectId()) : Arrays.asList(t.type, t.name, t.revision));
				List<Map.Entry<String, StringList>> values = new ArrayList<Map.Entry<String, StringList>>(t.data().entrySet());
				for (String key : rws.getSelectKeys()) {
					values.add(new java.util.AbstractMap.SimpleEntry<String, StringList>(key, rws.getSelectDataList(key)));
				}
				sb.append(sb.length() > 0 ? c.recordSep : "").append(c.format(head, values, "    "));
			}
			return sb.toString();
		}
		throw new MatrixException("Error: #1500048: Invalid MQL command '" + verb + " bus'");
	}

	/** A new id: four numbers joined by dots, as the server's ids are. */
	private String newId() {
		long n = data.next++;
		return "4711." + n + ".0." + (n * 7919 % 9000 + 1000);
	}

	private static String orElse(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}

	private String idOrNull(String type, String name, String revision) {
		try {
			return idOf(null, type, name, revision);
		} catch (MatrixException e) {
			return null;
		}
	}

	/** Reads the settings of an add/modify bus or connection command up to "select": basics, and attribute value pairs. */
	private void modify(Cmd c, Item item) throws MatrixException {
		while (c.more() && !c.is("select")) {
			String w = c.next();
			if (w.equals("policy") && !item.isRel()) {
				Admin p = admin(c.ctx, "policy", c.next());
				if (!p.name.equals(item.policy)) {
					item.policy = p.name;
					item.current = p.list("state").isEmpty() ? "" : p.list("state").get(0);
				}
			} else if (w.equals("current") || (w.equals("state") && !item.isRel())) {
				String state = c.next();
				if (w.equals("state")) {
					c.expect("schedule");
					c.next();
				} else if (!admin(c.ctx, "policy", item.policy).list("state").contains(state)) {
					throw new MatrixException("Error: #1900068: state '" + state + "' not in policy '" + item.policy + "'");
				} else {
					item.current = state;
				}
			} else if (Arrays.asList("vault", "owner", "description", "name", "revision", "type").contains(w) && !item.isRel()) {
				String v = c.next();
				if (v == null || (v.isEmpty() && !w.equals("description") && !w.equals("revision"))) {
					continue;
				}
				if (w.equals("type")) {
					admin(c.ctx, "type", v);
					item.type = v;
				} else if (w.equals("vault")) {
					item.vault = v;
				} else if (w.equals("owner")) {
					item.owner = v;
				} else if (w.equals("description")) {
					item.description = v;
				} else if (w.equals("name")) {
					item.name = v;
				} else {
					item.revision = v;
				}
			} else if (w.equals("image") && !item.isRel()) {
				item.image = read(c.next());
			} else if ((w.equals("modified") || w.equals("originated")) && !item.isRel()) {
				if (w.equals("modified")) {
					item.modified = c.next();
				} else {
					item.originated = c.next();
				}
			} else if (w.equals("add") && c.is("interface")) {
				c.at++;
				c.next();
			} else {
				String value = c.next();
				if (!adminEval(admins(item.isRel() ? "relationship" : "type").get(item.type), "attribute").contains(w)) {
					throw new MatrixException("Error: #1900068: attribute '" + w + "' is not an attribute of "
							+ (item.isRel() ? "relationship" : "type") + " '" + item.type + "'");
				}
				List<String> range = admins("attribute").containsKey(w) ? admins("attribute").get(w).list("range") : new ArrayList<String>();
				if (!range.isEmpty() && !range.contains("= " + value)) {
					throw new MatrixException("Error: #1500185: value '" + value + "' of attribute '" + w + "' is not in its range");
				}
				item.attributes.put(w, value);
			}
		}
	}

	private String connect(Cmd c, String type, Item from, Item to) throws MatrixException {
		Admin relType = admin(c.ctx, "relationship", type);
		Item rel = new Item();
		rel.id = newId();
		rel.type = type;
		rel.from = from.id;
		rel.to = to.id;
		rel.originated = now();
		for (String a : adminEval(relType, "attribute")) {
			Admin def = admins("attribute").get(a);
			rel.attributes.put(a, def == null ? "" : def.get("default"));
		}
		modify(c, rel);
		data.items.put(rel.id, rel);
		touch(c.ctx, rel, "create");
		return c.format(new ArrayList<String>(), select(rel, c.selects()).values, "");
	}

	private String connectionCommand(Cmd c, String verb) throws MatrixException {
		if (verb.equals("add")) {
			String type = c.next();
			Item from = null, to = null;
			for (int i = 0; i < 2; i++) {
				String w = c.next();
				Item end = data.items.get(c.next());
				if (end == null) {
					throw new MatrixException("Error: #1500029: '" + c.words[c.at - 1] + "' does not exist");
				}
				if (w.startsWith("from")) {
					from = end;
				} else {
					to = end;
				}
			}
			return connect(c, type, from, to);
		}
		if (verb.equals("print") && c.is("bus")) {
			c.at++;
			Item from = obj(c);
			c.expect("to");
			Item to = obj(c);
			c.expect("relationship", "rel");
			String type = c.next();
			List<String> selects = c.selects();
			for (Item i : data.items.values()) {
				if (i.isRel() && i.type.equals(type) && from.id.equals(i.from) && to.id.equals(i.to)) {
					return c.format(new ArrayList<String>(), select(i, selects).values, "    ");
				}
			}
			throw new MatrixException("Error: #1500029: no connection '" + type + "' between the objects");
		}
		Item rel = rel(c.next());
		if (verb.equals("print")) {
			List<String> selects = c.selects();
			return c.format(c.dump ? new ArrayList<String>() : list("connection " + rel.id), select(rel, selects).values, "    ");
		}
		if (verb.equals("modify")) {
			modify(c, rel);
			touch(c.ctx, rel, "modify");
			return "";
		}
		if (verb.equals("delete") || verb.equals("disconnect")) {
			data.items.remove(rel.id);
			return "";
		}
		throw new MatrixException("Error: #1500048: Invalid MQL command '" + verb + " connection'");
	}

	/** evaluate expression EXPR [on bus OBJ | on temp query bus T N R [where W] | on set S]: count(true) counts, else the select's value or where clause's truth per object. */
	private String evaluate(Cmd c) throws MatrixException {
		c.at++;
		String expr = c.next();
		List<Item> items = new ArrayList<Item>();
		if (c.is("on")) {
			c.at++;
			String on = c.next();
			if (on.equals("bus") || on.equals("businessobject")) {
				items.add(obj(c));
			} else if (on.equals("set")) {
				for (String id : admin(c.ctx, "set", c.next()).list("member")) {
					items.add(bus(id));
				}
			} else if (on.equals("temp")) {
				c.expect("query");
				c.expect("bus", "businessobject");
				String t = c.next(), n = c.next(), r = c.next(), w = c.is("where") ? c.after("where") : "";
				c.at = c.words.length;
				for (BusinessObjectWithSelect bows : query(c.ctx, t, n, r, "*", "*", w, false, (short) 0, new ArrayList<String>())) {
					items.add(bus(bows.getObjectId()));
				}
			} else {
				throw c.error(on);
			}
		}
		if (expr.replace(" ", "").equalsIgnoreCase("count(true)")) {
			return String.valueOf(items.size());
		}
		List<String> out = new ArrayList<String>();
		for (Item i : items) {
			try {
				out.addAll(eval(i, expr));
			} catch (MatrixException notASelect) {
				out.add(where(i, expr) ? "TRUE" : "FALSE");
			}
		}
		if (items.isEmpty()) {
			throw new MatrixException("Error: #1500048: evaluate expression needs an object ('on bus ...')");
		}
		return String.join("\n", out);
	}

	/** Kinds whose named fields hold lists (added to with the field name, or with "add FIELD", removed with "remove FIELD"). */
	private static final Map<String, List<String>> LISTS = new HashMap<String, List<String>>();
	static {
		LISTS.put("type", Arrays.asList("attribute"));
		LISTS.put("relationship", Arrays.asList("attribute", "fromtype", "totype"));
		LISTS.put("policy", Arrays.asList("type", "format", "state"));
		LISTS.put("attribute", Arrays.asList("range"));
		LISTS.put("person", Arrays.asList("type", "assign"));
		LISTS.put("set", Arrays.asList("member"));
		LISTS.put("command", Arrays.asList("user"));
		LISTS.put("menu", Arrays.asList("user"));
	}

	private static final List<String> KINDS = Arrays.asList("type", "attribute", "relationship", "policy", "person",
			"role", "group", "vault", "program", "page", "format", "query", "set", "filter", "table", "inquiry",
			"dataobject", "interface", "command", "menu", "user");

	private String adminCommand(Cmd c, String verb) throws MatrixException {
		String kind = c.next();
		if (!KINDS.contains(kind) || kind.equals("user") && !verb.equals("list") && !verb.equals("print")) {
			throw c.error(kind);
		}
		Map<String, Admin> all = kind.equals("user") ? new LinkedHashMap<String, Admin>() : admins(kind);
		if (kind.equals("user")) {
			// a user is a person, a role or a group, listed and printed by its name
			for (String k : Arrays.asList("person", "role", "group")) {
				all.putAll(admins(k));
			}
		}
		if (verb.equals("list")) {
			String pattern = "*";
			String owner = kind.equals("dataobject") ? c.ctx.getUser() : kind.equals("filter") ? workspace(c.ctx) : null;
			while (c.more() && !c.is("select") && !c.is("dump")) {
				String w = c.next();
				if (w.equals("user")) {
					owner = c.next();
				} else if (!w.equals("system")) {
					pattern = w;
				}
			}
			List<String> selects = c.selects();
			StringBuilder sb = new StringBuilder();
			for (Admin a : all.values()) {
				if (matchList(pattern, a.name, null) && (owner == null || owner.equals(a.get("owner")))) {
					Map<String, StringList> values = new LinkedHashMap<String, StringList>();
					for (String s : selects) {
						StringList v = new StringList();
						v.addAll(adminEval(a, s));
						values.put(s, v);
					}
					sb.append(sb.length() > 0 ? c.recordSep : "").append(selects.isEmpty() ? a.name
							: c.format(c.dump ? new ArrayList<String>() : list(kind + " " + a.name), values, "    "));
				}
			}
			return sb.toString();
		}
		String name = c.next();
		if (c.is("system")) {
			c.at++;
		}
		// data objects are the user's own: "user U" names whose; filters, queries and sets go to the workspace;
		// each user has data object and filter names of their own
		String user = kind.equals("dataobject") ? (c.is("user") && c.next() != null ? c.next() : c.ctx.getUser())
				: verb.equals("copy") && c.after("fromuser") != null ? c.after("fromuser") : workspace(c.ctx);
		String key = kind.equals("dataobject") || kind.equals("filter") ? user + "\u0000" + name : name;
		if (verb.equals("add")) {
			if (all.containsKey(key)) {
				throw new MatrixException("Error: #1900068: " + kind + " '" + name + "' already exists");
			}
			Admin a = new Admin(kind, name);
			if (Arrays.asList("query", "set", "filter", "dataobject").contains(kind)) {
				a.fields.put("owner", user);
			}
			if (kind.equals("attribute")) {
				a.fields.put("type", "string");
			}
			a.fields.put("modified", now());
			adminModify(c, a);
			all.put(key, a);
			return "";
		}
		Admin a = all.containsKey(key) ? all.get(key) : admin(c.ctx, kind, name);
		if (verb.equals("modify")) {
			adminModify(c, a);
			a.fields.put("modified", now());
			if (!a.name.equals(name)) {
				all.remove(name);
				all.put(a.name, a);
			}
			return "";
		}
		if (verb.equals("delete")) {
			all.remove(key);
			return "";
		}
		if (verb.equals("copy")) {
			Admin copy = a.copy();
			copy.name = c.next();
			if (kind.equals("filter")) {
				// copy filter N NEW [fromuser U1] [touser U2] [overwrite] [notactive]: into U2's workspace
				String to = workspace(c.ctx);
				boolean overwrite = false;
				while (c.more()) {
					String w = c.next();
					if (w.equals("touser")) {
						to = c.next();
					} else if (w.equals("fromuser")) {
						c.next();
					} else if (w.equals("overwrite")) {
						overwrite = true;
					} else if (w.endsWith("active")) {
						copy.fields.put("active", w);
					} else {
						throw c.error(w);
					}
				}
				if (all.containsKey(to + "\u0000" + copy.name) && !overwrite) {
					throw new MatrixException("Error: #1900068: filter '" + copy.name + "' already exists");
				}
				copy.fields.put("owner", to);
				all.put(to + "\u0000" + copy.name, copy);
				return "";
			}
			all.put(copy.name, copy);
			return "";
		}
		List<String> selects = c.selects();
		Map<String, StringList> values = new LinkedHashMap<String, StringList>();
		if (selects.isEmpty() && !c.dump) {
			// without selects: a line "FIELD VALUE" for each field and each item of a list
			StringBuilder sb = new StringBuilder(kind + " " + a.name);
			for (Map.Entry<String, String> f : a.fields.entrySet()) {
				sb.append("\n    ").append(f.getKey()).append(' ').append(f.getValue());
			}
			for (Map.Entry<String, List<String>> l : a.lists.entrySet()) {
				for (String v : l.getValue()) {
					sb.append("\n    ").append(l.getKey()).append(' ').append(v);
				}
			}
			return sb.toString();
		}
		for (String s : selects) {
			String p = s.endsWith(".*") ? s.substring(0, s.length() - 1) : null;
			for (String one : p != null && p.startsWith("property") ? Arrays.asList(p + "name", p + "value", p + "to") : list(s)) {
				StringList v = new StringList();
				v.addAll(adminEval(a, one));
				values.put(one, v);
			}
		}
		return c.format(c.dump ? new ArrayList<String>() : list(kind + " " + a.name), values, "    ");
	}

	/** Reads FIELD VALUE pairs of an admin object: lists (see LISTS) are added to, "add F V" / "remove F V" too, "property P value V", "range OP V", "from type T" / "to type T", "hidden" / "nothidden" / "inactive", "businessobject T N R" (queries). */
	private void adminModify(Cmd c, Admin a) throws MatrixException {
		List<String> lists = LISTS.containsKey(a.kind) ? LISTS.get(a.kind) : new ArrayList<String>();
		while (c.more()) {
			String w = c.next();
			if ((w.equals("command") || w.equals("menu")) && a.kind.equals("menu")) {
				a.list("child").add(w + " " + c.next());
			} else if (a.kind.equals("filter") && Arrays.asList("type", "name", "revision", "owner", "vault", "where").contains(w)) {
				// what a filter passes, under the names of the export
				a.fields.put(w.equals("where") ? "whereClause" : w + "Pattern", c.next());
			} else if (a.kind.equals("filter") && Arrays.asList("active", "notactive", "from", "to", "both").contains(w)) {
				a.fields.put(w.endsWith("active") ? "active" : "direction", w);
			} else if (w.equals("setting")) {
				a.properties.put("%" + c.next(), new String[] { "", c.next() });
			} else if (w.equals("argument")) {
				a.list("argument").add(c.next() + " value " + c.next());
			} else if (w.equals("icon")) {
				a.icon = read(c.next());
			} else if (w.equals("add") || w.equals("remove")) {
				String field = c.next();
				if ((field.equals("command") || field.equals("menu")) && a.kind.equals("menu")) {
					String child = field + " " + c.next();
					if (w.equals("add")) {
						a.list("child").add(child);
					} else {
						a.list("child").remove(child);
					}
					continue;
				}
				if (field.equals("setting")) {
					String setting = "%" + c.next();
					if (w.equals("add")) {
						a.properties.put(setting, new String[] { "", c.next() });
					} else {
						a.properties.remove(setting);
					}
					continue;
				}
				if (field.equals("property")) {
					if (w.equals("add")) {
						property(c, a, c.next());
					} else {
						a.properties.remove(c.next());
					}
					continue;
				}
				if (field.equals("bus") || field.equals("businessobject")) {
					c.at--;
					field = "member";
				}
				String value = field.equals("member") ? obj(skip(c)).id : field.equals("range") ? c.next() + " " + c.next() : c.next();
				if (w.equals("add")) {
					a.list(field).add(value);
				} else {
					a.list(field).remove(value);
				}
			} else if (w.equals("property")) {
				property(c, a, c.next());
			} else if (w.equals("range")) {
				a.list("range").add(c.next() + " " + c.next());
			} else if ((w.equals("from") || w.equals("to")) && a.kind.equals("relationship")) {
				c.expect("type");
				a.list(w + "type").addAll(Arrays.asList(c.next().split(",")));
			} else if (w.equals("hidden") || w.equals("nothidden") || w.equals("inactive") || w.equals("abstract") && !c.is("true") && !c.is("false")) {
				a.fields.put(w.equals("nothidden") ? "hidden" : w, w.equals("nothidden") ? "false" : "true");
			} else if (w.equals("businessobject") && a.kind.equals("query")) {
				a.fields.put("type", c.next());
				a.fields.put("name", c.next());
				a.fields.put("revision", c.next());
			} else if (w.equals("assign")) {
				c.next();
				a.list("assign").add(c.next());
			} else if (w.equals("bus") || w.equals("businessobject") || w.equals("member")) {
				c.at -= w.equals("member") ? 0 : 1;
				a.list("member").add(obj(skip(c)).id);
			} else if (lists.contains(w)) {
				a.list(w).addAll(Arrays.asList(c.next().split(",")));
			} else if (w.equals("name")) {
				a.name = c.next();
			} else {
				a.fields.put(w, c.next());
			}
		}
	}

	/**
	 * The admin object as XML of the server's export: its name, description, properties and settings (named "%NAME"),
	 * fields, users and children; for a person, role or group the filters of its workspace.
	 */
	private String export(Admin a) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ematrix>\n<" + a.kind + ">\n<adminProperties>");
		x.append("<name>").append(xml(a.name)).append("</name><description>").append(xml(a.get("description"))).append("</description>");
		x.append("true".equals(a.get("hidden")) ? "<hidden/>" : "").append("<propertyList>");
		for (Map.Entry<String, String[]> p : a.properties.entrySet()) {
			x.append("<property><name>").append(xml(p.getKey())).append("</name><value>").append(xml(p.getValue()[1])).append("</value></property>");
		}
		x.append("</propertyList></adminProperties>\n");
		for (Map.Entry<String, String> f : a.fields.entrySet()) {
			if (!Arrays.asList("description", "hidden", "modified", "owner").contains(f.getKey())) {
				x.append('<').append(f.getKey()).append('>').append(xml(f.getValue())).append("</").append(f.getKey()).append(">\n");
			}
		}
		x.append("<userRefList>");
		for (String u : a.list("user")) {
			x.append("<userRef>").append(xml(u)).append("</userRef>");
		}
		x.append("</userRefList>\n");
		for (String kind : Arrays.asList("command", "menu")) {
			x.append('<').append(kind).append("RefList>");
			int order = 0;
			for (String child : a.list("child")) {
				order++;
				if (child.startsWith(kind + " ")) {
					x.append('<').append(kind).append("Ref><name>").append(xml(child.substring(kind.length() + 1)))
							.append("</name><order>").append(order).append("</order></").append(kind).append("Ref>");
				}
			}
			x.append("</").append(kind).append("RefList>\n");
		}
		if (Arrays.asList("person", "role", "group").contains(a.kind)) {
			x.append("<filterList>");
			for (Admin f : admins("filter").values()) {
				if (f.get("owner").equals(a.name)) {
					String dir = f.get("direction");
					x.append("<filter><name>").append(xml(f.name)).append("</name>").append(dir.equals("to") ? "" : "<traverseForewards/>")
							.append(dir.equals("to") || dir.equals("both") ? "<traverseBackwards/>" : "").append("<targetType>")
							.append(f.get("appliesto").startsWith("rel") ? "relationships" : "businessobjects").append("</targetType><queryStatement>");
					for (String p : Arrays.asList("typePattern", "namePattern", "revisionPattern", "ownerPattern", "vaultPattern", "whereClause")) {
						x.append(f.get(p).isEmpty() ? "" : "<" + p + ">" + xml(f.get(p)) + "</" + p + ">");
					}
					x.append("</queryStatement><modificationInfo><datetime>").append(xml(f.get("modified")))
							.append("</datetime></modificationInfo></filter>");
				}
			}
			x.append("</filterList>\n");
		}
		return x.append("</").append(a.kind).append(">\n</ematrix>").toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads "[to KIND NAME [system]] [value V]" of the property NAME and sets it on the admin object. */
	private void property(Cmd c, Admin a, String name) throws MatrixException {
		String to = "", value = "";
		if (c.is("to")) {
			c.at++;
			String kind = c.next();
			to = kind + " " + admin(c.ctx, kind, c.next()).name;
			if (c.is("system")) {
				c.at++;
			}
		}
		if (c.is("value")) {
			c.at++;
			value = c.next();
		}
		a.properties.put(name, new String[] { to, value });
	}

	/**
	 * add property N on KIND NAME [system] [to KIND NAME [system]] [value V], delete property N on KIND NAME,
	 * list property [name N] [on KIND NAME [system]] [to KIND NAME [system]]: a line "N on KIND NAME [to KIND NAME] [value V]" each.
	 */
	private String propertyCommand(Cmd c, String verb) throws MatrixException {
		String name = verb.equals("list") ? null : c.next(), onKind = null, on = null, to = null;
		while (c.more() && !c.is("value") && !(verb.equals("add") && c.is("to"))) {
			String w = c.next();
			if (w.equals("name")) {
				name = c.next();
			} else if (w.equals("on") || w.equals("to")) {
				String kind = c.next(), n = c.next();
				if (w.equals("on")) {
					onKind = kind;
					on = n;
				} else {
					to = kind + " " + n;
				}
				if (c.is("system")) {
					c.at++;
				}
			} else {
				throw c.error(w);
			}
		}
		if (verb.equals("add") || verb.equals("delete")) {
			Admin a = admin(c.ctx, onKind, on);
			if (verb.equals("delete")) {
				a.properties.remove(name);
				return "";
			}
			property(c, a, name);
			c.options();
			return "";
		}
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Admin>> kind : data.admins.entrySet()) {
			for (Admin a : kind.getValue().values()) {
				if ((onKind != null && !(kind.getKey().equals(onKind) && a.name.equals(on)))) {
					continue;
				}
				for (Map.Entry<String, String[]> p : a.properties.entrySet()) {
					String[] tv = p.getValue();
					if ((name == null || name.equals(p.getKey())) && (to == null || to.equals(tv[0]))) {
						lines.add(quote(p.getKey()) + " on " + kind.getKey() + " " + quote(a.name)
								+ (tv[0].isEmpty() ? "" : " to " + target(tv[0])) + (tv[1].isEmpty() ? "" : " value " + quote(tv[1])));
					}
				}
			}
		}
		return String.join("\n", lines);
	}

	/** A name as MQL writes it: in quotes under "quote on" when it is empty or holds a space. */
	private String quote(String name) {
		return quoting && (name.isEmpty() || name.contains(" ")) ? '"' + name + '"' : name;
	}

	/** A property target "KIND NAME" with the name quoted as {@link #quote} says. */
	private String target(String to) {
		int space = to.indexOf(' ');
		return to.substring(0, space + 1) + quote(to.substring(space + 1));
	}

	/** Skips a "bus" / "businessobject" word before an object. */
	private static Cmd skip(Cmd c) {
		if (c.is("bus") || c.is("businessobject")) {
			c.at++;
		}
		return c;
	}
}
