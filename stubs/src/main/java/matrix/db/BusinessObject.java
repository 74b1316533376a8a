// Stand-in for the ENOVIA Java API class matrix.db.BusinessObject (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A business object, named by its id or by type, name, revision (and vault). Reads and writes go to
 * the database at once; two objects with the same id are equal.
 */
public class BusinessObject {

	String id;
	String type;
	String name;
	String revision;
	String vault;
	private boolean open;

	public BusinessObject(String id) throws MatrixException {
		this.id = id;
	}

	public BusinessObject(String type, String name, String revision, String vault) throws MatrixException {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
	}

	/** The object's id (or null when it has none yet). */
	public String getObjectId() {
		return id;
	}

	/** The object's id, looked up by type, name and revision when needed. */
	public String getObjectId(Context ctx) throws MatrixException {
		return id(ctx);
	}

	String id(Context ctx) throws MatrixException {
		if (id == null) {
			id = Db.get().idOf(ctx, type, name, revision);
		}
		return id;
	}

	public String getTypeName() {
		return type;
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

	public void open(Context ctx) throws MatrixException {
		List<String> tnrv = Db.get().busValues(ctx, id(ctx), "type", "name", "revision", "vault");
		type = tnrv.get(0);
		name = tnrv.get(1);
		revision = tnrv.get(2);
		vault = tnrv.get(3);
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close(Context ctx) throws MatrixException {
		open = false;
	}

	/** Writes pending changes; every change here is written at once, so nothing is pending. */
	public void update(Context ctx) throws MatrixException {
		id(ctx);
	}

	public boolean exists(Context ctx) throws MatrixException {
		if (id != null) {
			return Db.get().busExists(id);
		}
		try {
			id(ctx);
			return true;
		} catch (MatrixException e) {
			return false;
		}
	}

	/** Creates the object (type, name, revision, vault as given) with the policy. */
	public void create(Context ctx, String policy) throws MatrixException {
		id = Db.get().run(ctx, "add", "bus", type, name, revision, "vault", vault == null ? "" : vault, "policy",
				policy, "select", "id", "dump");
	}

	public void remove(Context ctx) throws MatrixException {
		Db.get().run(ctx, "delete", "bus", id(ctx));
	}

	public void setDescription(Context ctx, String description) throws MatrixException {
		Db.get().run(ctx, "modify", "bus", id(ctx), "description", description);
	}

	public void setOwner(Context ctx, String owner) throws MatrixException {
		Db.get().run(ctx, "modify", "bus", id(ctx), "owner", owner);
	}

	public void setAttributes(Context ctx, AttributeList attributes) throws MatrixException {
		Db.get().run(ctx, Db.withAttributes(attributes, "modify", "bus", id(ctx)));
	}

	public AttributeList getAttributeValues(Context ctx, boolean unused) throws MatrixException {
		return Db.get().attributes(ctx, id(ctx), false);
	}

	/** Gives the object a new type, name, revision, vault or policy. */
	public BusinessObject change(Context ctx, String type, String name, String revision, String vault, String policy)
			throws MatrixException {
		Db.get().run(ctx, "modify", "bus", id(ctx), "type", type, "name", name, "revision", revision, "vault", vault,
				"policy", policy);
		return new BusinessObject(id);
	}

	/** Makes a copy of the object (attributes too) with the new name, revision and vault. */
	public BusinessObject clone(Context ctx, String name, String revision, String vault) throws MatrixException {
		return new BusinessObject(Db.get().run(ctx, "copy", "bus", id(ctx), "to", name,
				revision == null ? this.revision : revision, "vault", vault, "select", "id", "dump"));
	}

	/** Makes the next revision (a copy of the object's attributes, and of its files if asked). */
	public BusinessObject revise(Context ctx, String revision, String vault) throws MatrixException {
		return revise(ctx, null, revision, vault, false);
	}

	/** Makes the next revision; the second argument is not used by this database. */
	public BusinessObject revise(Context ctx, String unused, String revision, String vault, boolean copyFiles)
			throws MatrixException {
		String newId = Db.get().run(ctx, "revise", "bus", id(ctx), "revision", revision, "vault", vault,
				copyFiles ? "copyfiles" : "nofiles", "select", "id", "dump");
		return new BusinessObject(newId);
	}

	public BusinessObjectList getRevisions(Context ctx) throws MatrixException {
		BusinessObjectList list = new BusinessObjectList();
		for (String rev : Db.get().busList(ctx, id(ctx), "revisions.id")) {
			list.add(new BusinessObject(rev));
		}
		return list;
	}

	public String getNextSequence(Context ctx) throws MatrixException {
		return Db.get().busValues(ctx, id(ctx), "nextsequence").get(0);
	}

	public Policy getPolicy(Context ctx) throws MatrixException {
		return new Policy(Db.get().busValues(ctx, id(ctx), "policy").get(0));
	}

	public StateList getStates(Context ctx) throws MatrixException {
		List<String> current = Db.get().busValues(ctx, id(ctx), "current");
		StateList list = new StateList();
		for (String state : Db.get().busList(ctx, id(ctx), "state")) {
			list.add(new State(state, state.equals(current.get(0))));
		}
		return list;
	}

	public void promote(Context ctx) throws MatrixException {
		Db.get().run(ctx, "promote", "bus", id(ctx));
	}

	public void demote(Context ctx) throws MatrixException {
		Db.get().run(ctx, "demote", "bus", id(ctx));
	}

	/** Sets the scheduled date of a state. */
	public void schedule(Context ctx, State state, String date) throws MatrixException {
		// The date is read and dropped by this stub's database, so no scheduled date is kept,
		// while ENOVIA stores it on the state.
		Db.get().run(ctx, "modify", "bus", id(ctx), "state", state.getName(), "schedule", date);
	}

	public StringList getHistory(Context ctx) throws MatrixException {
		return Db.get().busList(ctx, id(ctx), "history");
	}

	public BusinessObjectBasics getBasics(Context ctx) throws MatrixException {
		List<String> v = Db.get().busValues(ctx, id(ctx), "type", "name", "revision", "vault", "policy", "owner",
				"current", "description");
		return new BusinessObjectBasics(v);
	}

	public BusinessInterfaceList getBusinessInterfaces(Context ctx) throws MatrixException {
		BusinessInterfaceList list = new BusinessInterfaceList();
		// Always empty in this stub, as its database drops added interfaces; ENOVIA lists the
		// interfaces added to the object.
		list.addAll(Db.get().busList(ctx, id(ctx), "interface"));
		return list;
	}

	/** The object's image (empty when none is set). */
	public byte[] getImage(Context ctx) throws MatrixException {
		return Db.get().image(ctx, id(ctx));
	}

	/** The object's icon: its type's icon (empty when none is set). */
	public byte[] getIcon(Context ctx) throws MatrixException {
		return Db.get().icon(ctx, Db.get().busValues(ctx, id(ctx), "type").get(0));
	}

	/** Objects are never hidden by a filter in this database. */
	public boolean isFiltered() {
		return false;
	}

	public BusinessObjectWithSelect select(Context ctx, StringList selects) throws MatrixException {
		return Db.get().selectBus(ctx, id(ctx), selects);
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context ctx, String[] ids,
			StringList selects) throws MatrixException {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList(ids.length);
		for (String id : ids) {
			list.add(Db.get().selectBus(ctx, id, selects));
		}
		return list;
	}

	public Relationship connect(Context ctx, RelationshipType type, boolean from, BusinessObject other)
			throws MatrixException {
		String relId = Db.get().run(ctx, "connect", "bus", id(ctx), "relationship", type.getName(),
				from ? "to" : "from", other.id(ctx), "select", "id", "dump");
		return new Relationship(relId);
	}

	/** Expands the object one or more levels through all its relationships that the visuals' filters pass. */
	public Expansion expand(Context ctx, short level, String objectWhere, String relationshipWhere, Visuals visuals)
			throws MatrixException {
		List<String> filters = new ArrayList<String>();
		for (Filter f : visuals.getFilters()) {
			filters.add(f.getName());
		}
		return new Expansion(Db.get().expand(ctx, id(ctx), "*", "*", new StringList(), new StringList(), true, true,
				level, objectWhere, relationshipWhere, (short) 0, filters));
	}

	/**
	 * checkHidden and preventDuplicates are ignored in this stub.
	 */
	public ExpansionWithSelect expandSelect(Context ctx, String relationshipPattern, String typePattern,
			StringList busSelects, StringList relSelects, boolean getTo, boolean getFrom, short recurseToLevel,
			String objectWhere, String relationshipWhere, short limit, boolean checkHidden, boolean preventDuplicates)
			throws MatrixException {
		return new ExpansionWithSelect(select(ctx, busSelects), Db.get().expand(ctx, id(ctx), relationshipPattern,
				typePattern, busSelects, relSelects, getTo, getFrom, recurseToLevel, objectWhere, relationshipWhere,
				limit, new ArrayList<String>()));
	}

	public ExpansionIterator getExpansionIterator(Context ctx, String relationshipPattern, String typePattern,
			StringList busSelects, StringList relSelects, boolean getTo, boolean getFrom, short recurseToLevel,
			String objectWhere, String relationshipWhere, short limit, boolean checkHidden, boolean preventDuplicates,
			short pageSize) throws MatrixException {
		// pageSize is ignored here: the whole expansion is computed at once, while ENOVIA fetches
		// it page by page.
		return new ExpansionIterator(Db.get().expand(ctx, id(ctx), relationshipPattern, typePattern, busSelects,
				relSelects, getTo, getFrom, recurseToLevel, objectWhere, relationshipWhere, limit, new ArrayList<String>()));
	}

	public FormatList getFormats(Context ctx) throws MatrixException {
		FormatList list = new FormatList();
		for (String format : Db.get().busList(ctx, id(ctx), "format")) {
			list.add(new Format(format));
		}
		return list;
	}

	public FileList getFiles(Context ctx, String format) throws MatrixException {
		FileList list = new FileList();
		for (String file : Db.get().busList(ctx, id(ctx), "format[" + format + "].file.name")) {
			list.add(new File(file, format));
		}
		return list;
	}

	/** Checks in the file dir/fileName from this host (the store is not used by this database). */
	public void checkinFile(Context ctx, boolean unlock, boolean append, String host, String format, String store,
			String fileName, String dir) throws MatrixException {
		checkinFile(ctx, unlock, append, host, format, fileName, dir);
	}

	/** Checks in the file dir/fileName from this host; the bytes are kept in the database. */
	public void checkinFile(Context ctx, boolean unlock, boolean append, String host, String format, String fileName,
			String dir) throws MatrixException {
		Db.get().checkin(ctx, id(ctx), format, fileName, read(Paths.get(dir == null ? "" : dir, fileName).toString()),
				append, unlock);
	}

	/** Checks in the files, read from this host, with the format (the store is not used by this database). */
	public void checkinFromServer(Context ctx, boolean unlock, boolean append, String format, String store,
			FileList files) throws MatrixException {
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			Db.get().checkin(ctx, id(ctx), format, Paths.get(file.getName()).getFileName().toString(),
					read(file.getName()), append || i > 0, unlock);
		}
	}

	public void checkoutFile(Context ctx, boolean lock, String format, String fileName, OutputStream out)
			throws MatrixException {
		if (lock) {
			Db.get().run(ctx, "lock", "bus", id(ctx));
		}
		try {
			out.write(Db.get().checkout(ctx, id(ctx), format, fileName));
		} catch (IOException e) {
			throw new MatrixException(e.toString());
		}
	}

	/** Writes the checked-in file to dir/fileName. */
	public void checkoutFile(Context ctx, boolean lock, String format, String fileName, String dir)
			throws MatrixException {
		if (lock) {
			Db.get().run(ctx, "lock", "bus", id(ctx));
		}
		try {
			Files.write(Paths.get(dir, fileName), Db.get().checkout(ctx, id(ctx), format, fileName));
		} catch (IOException e) {
			throw new MatrixException(e.toString());
		}
	}

	private static byte[] read(String path) throws MatrixException {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new MatrixException("Cannot read file " + path + ": " + e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BusinessObject && id != null && id.equals(((BusinessObject) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id != null ? id : type + " " + name + " " + revision;
	}
}
