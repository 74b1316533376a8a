/*
 * Wraps an input stream so that a given file or directory tree is removed once the stream is
 * closed, or otherwise when the object is finalized.
 */
package com.lantato.tvc.core.io;

import com.lantato.tvc.log4j.Logger;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeleteFileInputStream extends FilterInputStream {

    private static final Logger logger = Logger.getLogger(DeleteFileInputStream.class);

    protected File fileToDelete;

    public DeleteFileInputStream(File fileToDelete, InputStream in) {
        super(in);
        this.fileToDelete = fileToDelete;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // Runs in finally so the file is removed even if closing the wrapped stream throws.
            deleteFile();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            deleteFile();
        } finally {
            super.finalize();
        }
    }

    /**
     * Synchronized, and clears the reference afterwards, so the tree is removed only once even
     * when close and finalize both reach it.
     */
    protected synchronized void deleteFile() {
        if (fileToDelete != null) {
            if (fileToDelete.exists()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Deleting file/directory: " + fileToDelete.getAbsolutePath());
                }
                IOUtils.deleteTree(fileToDelete);
            }
            fileToDelete = null;
        }
    }

}
