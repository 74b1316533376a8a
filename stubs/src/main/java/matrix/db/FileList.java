// Stand-in for the ENOVIA Java API class matrix.db.FileList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of files. */
public class FileList extends Vector<File> {

	private static final long serialVersionUID = 1L;

	public FileList() {
	}

	public FileList(int initialCapacity) {
		super(initialCapacity);
	}
}
