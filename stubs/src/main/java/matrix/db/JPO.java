// Stand-in for the ENOVIA Java API class matrix.db.JPO (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;

import matrix.util.MatrixException;

/**
 * Runs a program (JPO): the class named {@code <program>_mxJPO} is loaded from the class path, made
 * with a {@code (Context, String[])} constructor, and the method called with {@code (Context, String[])}.
 */
public class JPO {

	public static Object invoke(Context ctx, String program, String[] initArgs, String method, String[] args)
			throws MatrixException {
		return invoke(ctx, program, initArgs, method, args, Object.class);
	}

	public static <T> Object invoke(Context ctx, String program, String[] initArgs, String method, String[] args,
			Class<T> returnType) throws MatrixException {
		boolean outer = !JPOSupport.isJPOThread();
		JPOSupport.JPO_THREAD.set(Boolean.TRUE);
		try {
			Class<?> c = Class.forName(program + "_mxJPO", true, Thread.currentThread().getContextClassLoader());
			Object jpo = c.getConstructor(Context.class, String[].class).newInstance(ctx, initArgs);
			return c.getMethod(method, Context.class, String[].class).invoke(jpo, ctx, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof MatrixException ? (MatrixException) t : new MatrixException(String.valueOf(t));
		} catch (ReflectiveOperationException e) {
			throw new MatrixException("Error: #1900068: program '" + program + "' method '" + method + "' does not exist: " + e);
		} finally {
			if (outer) {
				JPOSupport.JPO_THREAD.remove();
			}
		}
	}

	/** Turns a serializable argument into strings for {@link #invoke}. */
	public static String[] packArgs(Object arg) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(arg);
		out.close();
		return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
	}

	/** The argument that {@link #packArgs} turned into strings. */
	public static Object unpackArgs(String[] args) throws IOException, ClassNotFoundException {
		return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0]))).readObject();
	}
}
