/*
 * Persists one object in a file beneath a shared root directory, using a supplied serializer to
 * turn it into bytes and back. Subclasses supply only a relative path. getFile joins that path to
 * the root, and read, store and delete each call getFile afresh. The root is fixed once, when the
 * class loads. Failures other than a missing file surface as TVCException.
 */
package com.lantato.tvc.core.util.store.file;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StorageHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileStorageHandler<T> implements StorageHandler<T> {
	
	/**
	 * When true, store removes a partly written file after a failure, so a later read finds no
	 * file instead of truncated data.
	 */
	private boolean deleteFileIfStoreFails = true;
	private final Serializer<? super T> serializer;
	
	public FileStorageHandler(Serializer<? super T> serializer) {
		if(serializer == null)
			throw new NullPointerException();
		this.serializer = serializer;
	}

	@Override
	public final void delete() throws TVCException {
		File file = getFile();
		// Removal goes through IOUtils.deleteTree, so the path may name a directory. A file that
		// does not exist is not treated as an error.
		if(file != null && file.exists()) {
			if(!IOUtils.deleteTree(file))
				throw new TVCException("Failed to delete: " + file.getAbsolutePath());
		}
	}

	@SuppressWarnings("unchecked") 
	@Override
	public final T read() throws TVCException {
		File file = getFile();
		// A missing or zero-length file reads as null rather than failing. The
		// FileNotFoundException branch below also returns null.
		if(file == null || !file.exists() || file.length() == 0)
			return null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			return (T)read(is);
		} catch(FileNotFoundException e) {
			return null;
		} catch (TVCException e) {
			throw e;
		} catch (Exception e) {
			throw new TVCException(e);
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Subclasses can override this to decode the stream themselves. By default the whole buffered
	 * stream goes to the serializer.
	 */
	protected Object read(InputStream in) throws Exception {
		return serializer.read(in);
	}
	
	@Override
	public final void store(T object) throws TVCException {
		File file = getFile();
		if(file == null)
			throw new TVCException("No file");
		
		File parent = file.getParentFile();
		// Missing parent folders are created first. The mkdirs result is not checked, so a failure
		// there only shows when the output stream is opened.
		if(parent != null)
			ensureDirsCreated(parent);
		
		boolean success = false;
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			store(object, os);
			success = true;
		} catch(TVCException e) {
			throw e;
		} catch (Exception e) {
			throw new TVCException(e);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			// This runs after the close, even while an exception is propagating. success is set
			// only after the serializer has returned.
			if(!success && isDeleteFileIfStoreFails()) {
				file.delete();
			}
		}
	}
	
	protected void store(T object, OutputStream out) throws Exception {
		serializer.write(object, out);
	}

	protected boolean isDeleteFileIfStoreFails() {
		return deleteFileIfStoreFails;
	}

	protected void setDeleteFileIfStoreFails(boolean delete) {
		deleteFileIfStoreFails = delete;
	}
	
	
	public final File getFile() throws TVCException {
		String path = getFilePath();
		if(path == null || path.length() == 0)
			throw new TVCException("No path");
		// An empty path has already been rejected, so the result always lies under the root
		// directory.
		File file = new File(getRootDirectory(), path);
		return file;
	}
	
	protected abstract String getFilePath() throws TVCException;
	
	private static final File ROOT = initRootDirectory();
	private static File initRootDirectory() {
		TVCSystem system = TVCSystem.getInstance();
		// Uses the directory named by this property when it is set. Otherwise it uses a .tvc
		// folder in the system temp directory, created at class load.
		String dir = system.getProperty("tvc.core.persistentStorage.directory");
		File file;
		if(dir == null)
			file = new File(system.getTempDir(), ".tvc");
		else
			file = new File(dir);
		ensureDirsCreated(file);
		return file;
	}
	
	private static void ensureDirsCreated(File file) {
		if(!file.exists())
			file.mkdirs();
	}
	
	public static File getRootDirectory() {
		return ROOT;
	}

}
