// Stand-in for the ENOVIA Java API class matrix.db.File (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A file checked into a business object, or one on disk to check in. */
public class File {

	private final String name;
	private final String format;

	public File(String name, String format) {
		this.name = name;
		this.format = format;
	}

	public String getName() {
		return name;
	}

	public String getFormat() {
		return format;
	}
}
