// Stand-in for the ENOVIA Java API class matrix.db.BusinessObjectProxy (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** Names a file of a business object (object id, format, file name) for the file collaboration server calls. */
public class BusinessObjectProxy {

	private final String oid;
	private final String format;
	private final String fileName;

	public BusinessObjectProxy(String oid, String format, String fileName) {
		this.oid = oid;
		this.format = format;
		this.fileName = fileName;
	}

	public BusinessObjectProxy(String oid, String format, String fileName, boolean append, boolean unlock) {
		this(oid, format, fileName);
	}

	public String getOID() {
		return oid;
	}

	public String getFormat() {
		return format;
	}

	public String getFileName() {
		return fileName;
	}

	public BusinessObjectProxy getBosBop() {
		return this;
	}

	/**
	 * Ignored in this stub; ENOVIA keeps the location override.
	 */
	public void setLocationOverride(String location) {
	}
}
