// Stand-in for the ENOVIA Java API class matrix.db.FileCheckinOutputStream (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import matrix.util.MatrixException;

/** Collects the bytes written and checks them in as the file when closed. */
public class FileCheckinOutputStream extends ByteArrayOutputStream {

	private final Context ctx;
	private final BusinessObject object;
	private final String format;
	private final String fileName;
	private final boolean append;
	private final boolean unlock;

	public FileCheckinOutputStream(Context ctx, BusinessObject object, String format, String store, String fileName,
			boolean append, boolean unlock) throws MatrixException {
		this.ctx = ctx;
		this.object = object;
		this.format = format;
		this.fileName = fileName;
		this.append = append;
		this.unlock = unlock;
		object.id(ctx);
	}

	@Override
	public void close() throws IOException {
		try {
			Db.get().checkin(ctx, object.id(ctx), format, fileName, toByteArray(), append, unlock);
		} catch (MatrixException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
