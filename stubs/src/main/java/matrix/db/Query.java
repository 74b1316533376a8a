// Stand-in for the ENOVIA Java API class matrix.db.Query (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** A query on business objects; a named query can be saved for the context user. */
public class Query {

	private String name;
	private String type = "*";
	private String namePattern = "*";
	private String revision = "*";
	private String owner = "*";
	private String vault = "*";
	private String where = "";
	private String searchText = "";
	private String searchFormat = "*";
	private boolean expandType;
	private short limit;

	public Query(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Creates the saved query (with the settings it has now). */
	public void create(Context ctx) throws MatrixException {
		Db.get().run(ctx, "add", "query", name);
		update(ctx);
	}

	/** Reads the settings of the saved query. */
	public void open(Context ctx) throws MatrixException {
		Db.Admin q = Db.get().admin(ctx, "query", name);
		type = q.get("type");
		namePattern = q.get("name");
		revision = q.get("revision");
		owner = q.get("owner");
		vault = q.get("vault");
		where = q.get("where");
		searchText = q.get("searchtext");
		searchFormat = q.get("searchformat");
		expandType = "true".equals(q.get("expandtype"));
		limit = Short.parseShort(q.get("limit"));
	}

	/** Saves the settings as the saved query of this name (made when missing). */
	public void update(Context ctx) throws MatrixException {
		if (!Db.get().exists(ctx, "query", name)) {
			Db.get().run(ctx, "add", "query", name);
		}
		Db.get().run(ctx, "modify", "query", name, "businessobject", type, namePattern, revision, "owner", owner,
				"vault", vault, "where", where, "searchtext", searchText, "searchformat", searchFormat, "expandtype",
				String.valueOf(expandType), "limit", String.valueOf(limit));
	}

	public void close(Context ctx) throws MatrixException {
	}

	public BusinessObjectList evaluate(Context ctx) throws MatrixException {
		BusinessObjectList list = new BusinessObjectList();
		StringList selects = new StringList();
		for (String s : new String[] {"type", "name", "revision", "vault"}) {
			selects.add(s);
		}
		for (BusinessObjectWithSelect bows : evaluate(ctx, selects)) {
			BusinessObject bus = new BusinessObject(bows.getSelectData("type"), bows.getSelectData("name"),
					bows.getSelectData("revision"), bows.getSelectData("vault"));
			bus.id = bows.getObjectId();
			list.add(bus);
		}
		return list;
	}

	/** Puts the objects found into the set of the context user, replacing its members or adding to them. */
	public void evaluateIntoNamedSet(Context ctx, String setName, boolean replace) throws MatrixException {
		Db.get().intoSet(ctx, setName, evaluate(ctx), replace);
	}

	public QueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
		return new QueryIterator(evaluate(ctx, selects).iterator());
	}

	private BusinessObjectWithSelectList evaluate(Context ctx, StringList selects) throws MatrixException {
		return Db.get().query(ctx, type, namePattern, revision, owner, vault, where, expandType, limit, selects);
	}

	public String getBusinessObjectType() {
		return type;
	}

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public String getBusinessObjectName() {
		return namePattern;
	}

	public void setBusinessObjectName(String name) {
		this.namePattern = name;
	}

	public String getBusinessObjectRevision() {
		return revision;
	}

	public void setBusinessObjectRevision(String revision) {
		this.revision = revision;
	}

	public String getOwnerPattern() {
		return owner;
	}

	public void setOwnerPattern(String owner) {
		this.owner = owner;
	}

	public String getVaultPattern() {
		return vault;
	}

	public void setVaultPattern(String vault) {
		this.vault = vault;
	}

	public String getWhereExpression() {
		return where;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSearchFormat() {
		return searchFormat;
	}

	public void setSearchFormat(String searchFormat) {
		this.searchFormat = searchFormat;
	}

	public boolean getExpandTypes() {
		return expandType;
	}

	public void setExpandType(boolean expandType) {
		this.expandType = expandType;
	}

	public short getObjectLimit() {
		return limit;
	}

	public void setObjectLimit(short limit) {
		this.limit = limit;
	}

	/** Query triggers are not run by this database. */
	public void setQueryTrigger(boolean on) {
	}
}
