// Stand-in for the ENOVIA Java API class matrix.db.ClientTaskList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** The messages (notices, warnings, errors) the database has for the client. */
public class ClientTaskList extends Vector<ClientTask> {

	private static final long serialVersionUID = 1L;

	public ClientTaskList() {
	}

	public ClientTaskList(int initialCapacity) {
		super(initialCapacity);
	}
}
