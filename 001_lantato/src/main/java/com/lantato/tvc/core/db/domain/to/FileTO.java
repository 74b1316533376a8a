/*
 * Immutable, serializable description of one file attached to an object: its store, format, name
 * and size. Identity and ordering use only the file name and then the format. Two instances that
 * differ only in store or size are therefore equal and hash alike.
 */
package com.lantato.tvc.core.db.domain.to;

import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.CompareUtils;

import java.io.Serializable;

public class FileTO implements Serializable, Comparable<FileTO> {

	private static final long serialVersionUID = 1L;
	
	private final String store;
	private final String format;
	private final String fileName;
	private final FileSize size;

	public FileTO(String store, String format, String fileName, FileSize size) {
		this.store = store;
		this.format = format;
		this.fileName = fileName;
		this.size = size;
	}

	public String getStore() {
		return store;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormat() {
		return format;
	}

	public FileSize getSize() {
		return size;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null)
			return false;
		if (!FileTO.class.isAssignableFrom(o.getClass()))
			return false;
		// equals delegates to compareTo, so it agrees with the ordering used when files are
		// sorted.
		return compareTo((FileTO) o) == 0;
	}

	@Override
	public int hashCode() {
		int i = 31;
		if (fileName != null)
			i ^= fileName.hashCode();
		if (format != null)
			i ^= format.hashCode();
		return i;
	}

	public int compareTo(FileTO f) {
		int i = CompareUtils.compare(fileName, f.fileName);
		if (i == 0)
			i = CompareUtils.compare(format, f.format);
		return i;
	}

}
