// Stand-in for the ENOVIA Java API class matrix.db.Context (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosInterface;

import matrix.util.MatrixException;

/**
 * A session on the database. An empty host is the in-process database of this JVM (see {@link Db});
 * any other host is refused, there being no server to reach. The user and password are checked against
 * the persons of the database on {@link #connect()}.
 */
public class Context {

	private final String host;
	private String user = "";
	private String password = "";
	private String vault = "";
	private String role = "";
	private String credentials;
	private String language = "";
	private String timezone = "";
	private Locale locale = Locale.getDefault();
	/** The session of the last connect, kept after {@link #disconnect()} (copies of the context read it). */
	private MatrixSession session;
	private boolean connected;
	private final ClientTaskList clientTasks = new ClientTaskList();
	final ClientTaskList pendingTasks = new ClientTaskList();
	/** The database state saved when the transaction began, or null outside a transaction. */
	Object transaction;
	/** "update" or "read" while a transaction started with MQL is active. */
	String transactionMode = "update";
	/** The savepoints of the active transaction: the database state saved at each, by name. */
	final Map<String, Object> savepoints = new LinkedHashMap<String, Object>();
	/** "quote on" of MQL: names that hold a space are written in quotes. */
	boolean quote;
	/** The user whose workspace the next filters, queries and sets go to ("set workspace user"); empty for the session user's. */
	String workspace = "";

	public Context(String host) {
		this.host = host == null ? "" : host;
	}

	/** A copy of the given context's session (host, user, password, vault). */
	public Context(String user, Context template, String password) {
		this(template.host);
		this.user = user != null ? user : template.user;
		this.password = password != null ? password : template.password;
		this.vault = template.vault;
		this.locale = template.locale;
	}

	public void connect() throws MatrixException {
		if (host.length() > 0) {
			throw new MatrixException("No ENOVIA server at '" + host
					+ "': only the in-process database (empty host) is available");
		}
		Db.get().login(user, password);
		session = new MatrixSession(host, user, language, timezone);
		connected = true;
	}

	public void disconnect() throws MatrixException {
		if (transaction != null) {
			abort();
		}
		connected = false;
	}

	public void shutdown() throws MatrixException {
		disconnect();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Changes the user of a connected session; a null password is accepted only when the session user is an
	 * administrator, and is kept, so that the session connects as that user again.
	 */
	public void resetContext(String user, String password, String vault) throws MatrixException {
		if (password == null) {
			Db.get().checkAdmin(this);
			Db.get().login(user, null);
		} else {
			Db.get().login(user, password);
		}
		this.user = user;
		this.password = password;
		setVault(vault);
		session = new MatrixSession(host, user, language, timezone);
	}

	public void start(boolean update) throws MatrixException {
		// The flag is ignored here, so every transaction allows updates; ENOVIA starts a read-only
		// transaction for false.
		Db.get().begin(this);
	}

	public void commit() throws MatrixException {
		Db.get().commit(this);
	}

	public void abort() throws MatrixException {
		Db.get().abort(this);
	}

	public boolean isTransactionActive() {
		return transaction != null;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public Vault getVault() {
		return new Vault(vault);
	}

	public void setVault(String vault) {
		this.vault = vault == null ? "" : vault;
	}

	public void setRole(String role) {
		this.role = role == null ? "" : role;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public MatrixSession getSession() {
		return session;
	}

	public bosInterface getInterface() {
		return new bosInterface(this);
	}

	/** The folder of the session's own files. */
	public String getWorkspacePath() {
		return new java.io.File(System.getProperty("java.io.tmpdir"), "enovia-workspace-" + user).getPath();
	}

	/** Moves the messages produced since the last call into {@link #getClientTasks()}. */
	public void updateClientTasks() throws MatrixException {
		clientTasks.addAll(pendingTasks);
		pendingTasks.clear();
	}

	public ClientTaskList getClientTasks() {
		return clientTasks;
	}

	public void clearClientTasks() {
		clientTasks.clear();
	}
}
