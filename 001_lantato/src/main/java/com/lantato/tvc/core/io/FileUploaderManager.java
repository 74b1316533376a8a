package com.lantato.tvc.core.io;

import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionServlet;
import com.lantato.tvc.struts.upload.CommonsMultipartRequestHandler;
import com.lantato.tvc.struts.upload.FormFile;
import com.lantato.tvc.struts.upload.MultipartRequestHandler;
import com.lantato.tvc.struts.upload.MultipartRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <P><B>Holds uploaded files for a user session.</B></P>
 *
 * <p>Keeps track of uploaded files while they are on disk and tidies up
 * the files from disk when the manager is removed from the user session.</p>
 */
public class FileUploaderManager implements HttpSessionBindingListener {

    private static final String SESSION_KEY = "tvc.io.fileUploader";

    private static final Logger logger = Logger.getLogger(FileUploaderManager.class);

    /**
     * The parameter holding the id of the uploaded file.
     */
    public static final String FILE_ID_PARAM = "fileId";

    public static final String ENOVIA_FILE_FORMAT_PARAM = "enoviaFileFormat";

    /**
     * Indicates that the upload file has been uploaded successfully.
     */
    public static final int STATUS_COMPLETED = 1;

    /**
     * Indicates that the file has not been uploaded yet.
     */
    public static final int STATUS_NOT_COMPLETED = 2;

    /**
     * Indicates that the status of the file is unknown.
     */
    public static final int STATUS_UNKNOWN = 3;

    /**
     * Holds all uploaded files.
     */
    private final transient Map<String,UploadedFile> uploadedFiles
            = new Hashtable<String,UploadedFile>();

    /**
     * One upload slot keyed by file id. It is registered before the transfer starts, and file
     * stays null until the transfer completes, which is what isCompleted reports.
     */
    public static class UploadedFile {

        private final FileUploaderManager mgr;

        private final String fileId;

        private FormFile file;

        private String enoviaFileFormat;

        private UploadedFile(FileUploaderManager mgr, String fileId) {
            if (mgr == null || fileId == null) {
                throw new NullPointerException();
            }
            this.mgr = mgr;
            this.fileId = fileId;
        }

        public String getEnoviaFileFormat() {
            return enoviaFileFormat;
        }

        public void setEnoviaFileFormat(String enoviaFileFormat) {
            this.enoviaFileFormat = enoviaFileFormat;
        }

        /**
         * Returns the file id for this file.
         * @return The file id for the file.
         */
        public synchronized String getFileId() {
            return fileId;
        }

        /**
         * Returns the filename of this file.
         * @return The filename of the file or <code>null</code>.
         */
        public synchronized String getFileName() {
            return file != null ? file.getFileName() : null;
        }

        /**
         * Returns the size of this file.
         * @return The size of the file or <code>0</code>.
         */
        public synchronized long getFileSize() {
            return file != null ? file.getFileSize() : 0L;
        }

        /**
         * Returns the content type of this file.
         * @return The content type of the file or <code>null</code>.
         */
        public synchronized String getContentType() {
            return file != null ? file.getContentType() : null;
        }

        /**
         * Returns an input stream to this file if the file has been loaded.
         * The method {@link #isCompleted()} indicates if the file has been uploaded successfully or not.
         *
         * <p><b>Don't forget to close the stream</b></p>.
         *
         * @return An input stream for this file or <code>null</code>
         * @see #isCompleted()
         * @throws IOException If any io errors occur.
         */
        public synchronized InputStream getInputStream() throws IOException {
            if (file != null) {
                return file.getInputStream();
            }
            return null;
        }

        /**
         * Tidies up this file and removes it from the uploader manager.
         *
         * <p>This method <b>MUST</b> be called when all data from
         * this file has been retrieved or when it is clear that it
         * will not be used.</p>
         *
         */
        public void destroy() {
            synchronized (this) {
                if (file != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Destroying file [file=" + file.getFileName() + "]");
                    }
                    file.destroy();
                }
            }
            // Removes itself from the owning manager, so a destroyed file can no longer be found
            // by its id.
            mgr.uploadedFiles.remove(fileId);
        }

        /**
         * Returns <code>true</code> if the file has been completely uploaded and saved to disk,
         * <code>false</code> if the file hasn't been uploaded yet.
         * @return <code>true</code> if the file has been uploaded, <code>false</code> if a file
         *   is currently being uploaded.
         */
        public synchronized boolean isCompleted() {
            return file != null;
        }

        @Override
        public int hashCode() {
            return fileId.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UploadedFile)) {
                return false;
            }
            return ((UploadedFile)o).fileId.equals(fileId);
        }
    }

    /**
     * It is a singleton, use {@link #getInstance(HttpServletRequest)} to
     * retrieve the singleton for the user's session.
     */
    private FileUploaderManager() {}

    /**
     * Returns the current instance of the FileUploader for this user.
     *
     * @param request The request.
     * @return The file uploader instance.
     */
    public static FileUploaderManager getInstance(HttpServletRequest request) {
        HttpSession session = request.getSession();
        if (session != null) {
            // Locking the session makes sure two concurrent requests cannot each create and store
            // their own manager.
            synchronized (session) {
                FileUploaderManager instance = (FileUploaderManager)session.getAttribute(SESSION_KEY);
                if (instance == null) {
                    session.setAttribute(SESSION_KEY, instance = new FileUploaderManager());
                }
                return instance;
            }
        } else {
            // There is no session! (need it for storing the files while being uploaded)
            throw new IllegalStateException("The session is not available any more?");
        }
    }

    /**
     * Returns the file with the specified file id.
     * @param fileId The id of the file.
     * @return The file for the id or <code>null</code> if no file exists with that id.
     */
    public UploadedFile getFile(String fileId) {
        return getFile(fileId, true);
    }

    /**
     * Returns the file with the specified file id optionally it can be removed.
     * @param fileId The id of the file.
     * @param keep <code>true</code> = keep the file and return it - <code>false</code> = remove it
     * @return The file for the id or <code>null</code> if no file exists with that id.
     */
    private UploadedFile getFile(String fileId, boolean keep) {
        UploadedFile uploaded = uploadedFiles.get(fileId);
        if (uploaded != null) {
            if (!keep) {
                uploadedFiles.remove(fileId);
            }
            return uploaded;
        }
        return null;
    }

    /**
     * <p>Removes the file with the specified id.</p>
     *
     * @param fileId
     * @return <code>true</code> if the file was removed, <code>false</code> if no such file exists.
     */
    public boolean remove(String fileId) {
        UploadedFile uploaded = uploadedFiles.remove(fileId);
        if (uploaded != null) {
            uploaded.destroy();
        }
        return uploaded != null;
    }

    /**
     * Starts the upload for the multipart form request.
     * @param request The request.
     * @param servlet The servlet.
     * @throws ServletException If an exception occur when parsing request parameters or the file id is missing.
     * @throws IOException If an exception occur when transfering the file.
     */
    public void uploadFile(HttpServletRequest request,
                           ActionServlet servlet)
    throws ServletException, IOException {
        String fileId = RequestUtils.getParameter(request, FILE_ID_PARAM);
        if (fileId == null) {
            throw new ServletException("Missing parameter: " + FILE_ID_PARAM);
        }
        // The entry is put into the map before the multipart parsing begins, so status polls
        // during a long upload see STATUS_NOT_COMPLETED instead of STATUS_UNKNOWN.
        UploadedFile mf = new UploadedFile(this, fileId);
        String enoviaFileFormat = RequestUtils.getParameter(request, ENOVIA_FILE_FORMAT_PARAM);
        if (!StringUtils.isOnlyWhitespaceOrEmpty(enoviaFileFormat)) {
            mf.setEnoviaFileFormat(enoviaFileFormat);
        }
        uploadedFiles.put(fileId, mf);
        MultipartRequestWrapper mrw = new MultipartRequestWrapper(request);
        MultipartRequestHandler handler = new CommonsMultipartRequestHandler();
        handler.setServlet(servlet);
        try {
            handler.handleRequest(mrw);
            Iterator<?> files = handler.getFileElements().values().iterator();
            // Only the first file element of the request is kept; any further files in the same
            // request are not stored.
            if (files.hasNext()) {
                mf.file = (FormFile)files.next();
            } else {
                // A request without a file element leaves no entry behind, so its status becomes
                // STATUS_UNKNOWN.
                uploadedFiles.remove(fileId);
            }
        } catch (Throwable t) {
            uploadedFiles.remove(fileId);
            try {
                handler.rollback();
            } catch (Throwable t2) {
                // ignore
            }
            if (logger.isDebugEnabled()) {
                logger.debug("An exception where thrown during the upload, probably this error can be ignored as " +
                             "it might be a result of connection-reset.", t);
            }
        }
    }

    /**
     * Returns an iterator of all files uploaded from the specified
     * request. The iterator can contain 0 or n files.
     * The returned iterator will only return files that are completed, that is, the file
     * is present on disk.
     * @param request The request with the file id's.
     * @return The iterator with files.
     */
    public Iterator<UploadedFile> getAllFiles(HttpServletRequest request) {
        final List<UploadedFile> files = new ArrayList<UploadedFile>();
        // Locking the Hashtable keeps the lookups consistent with tidy and getFiles, which also
        // lock it.
        synchronized (uploadedFiles) {
            Enumeration<?> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String param = (String)names.nextElement();
                // Uses a prefix match, so "fileId", "fileId_x" and similar parameters are all
                // collected.
                if (param.startsWith(FILE_ID_PARAM)) {
                    String[] values = request.getParameterValues(param);
                    for(String value: values) {
                        UploadedFile f = getFile(value);
                        if (f != null && f.isCompleted()) {
                            files.add(f);
                        }
                    }
                }
            }
        }
        return files.iterator();
    }

    /**
     * Returns the uploaded file[s] from the specified field from the specified request.
     * The file is searched after parameter <i>fileId_<b>fieldName</b></i>, this makes it
     * possible to upload multiple files into one form.
     *
     * The returned iterator will only return files that are completed, that is, the file
     * is present on disk.
     *
     * @param request The request containing the parameter.
     * @param fieldName The name of the form field.
     * @return The iterator with uploaded files.
     */
    public Iterator<UploadedFile> getFiles(HttpServletRequest request, String fieldName) {
        final String parameter = FILE_ID_PARAM + '_' + fieldName;
        final String[] values = request.getParameterValues(parameter);
        if (values == null || values.length == 0) {
            return IteratorUtils2.emptyIterator();
        }
        final List<UploadedFile> files = new ArrayList<UploadedFile>();
        synchronized (uploadedFiles) {
            for(String value: values) {
                UploadedFile f = getFile(value);
                if (f != null && f.isCompleted()) {
                    files.add(f);
                }
            }

        }
        return files.iterator();
    }

    /**
     * Returns the uploaded file[s] whose file id starts with <i>fieldName_</i>, this makes it
     * possible to upload multiple files into one form without specifying each id.
     * @param fieldName The prefix of the file ids.
     * @return The iterator with the matching files.
     */
    public Iterator<UploadedFile> getFiles(String fieldName) {
        List<UploadedFile> files = new ArrayList<UploadedFile>();
        synchronized (uploadedFiles) {
            // Unlike the other lookups, this returns entries whose upload is still in progress as
            // well.
            String key = fieldName + '_';
            Iterator<Map.Entry<String,UploadedFile>> entries = uploadedFiles.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String,UploadedFile> entry = entries.next();
                if (entry.getKey().startsWith(key)) {
                    files.add(entry.getValue());
                }
            }
            return files.iterator();
        }
    }

    /**
     * Verifies that the specified file id exists and is completely uploaded. The file has
     * been completely uploaded when the file instance is present on the server.
     * @param fileId The id of the file to verify.
     * @return {@link #STATUS_COMPLETED} - The file is uploaded,<br/>
     *         {@link #STATUS_NOT_COMPLETED} - The file is being uploaded but not completed.<br/>
     *         {@link #STATUS_UNKNOWN} - The file is not being uploaded or has been removed/deleted.<br/>
     */
    public int getFileUploadStatus(String fileId) {
        final UploadedFile uploaded = uploadedFiles.get(fileId);
        if (uploaded != null) {
            if (uploaded.isCompleted()) {
                return STATUS_COMPLETED;
            } else {
                return STATUS_NOT_COMPLETED;
            }
        } else {
            return STATUS_UNKNOWN;
        }
    }

    /**
     * <B>**** Do not use this method unless you know what you are doing ****</B><P>
     *
     * <p><b>Tidies up all uploaded files in this manager.</b></p>
     *
     * <p>It is recommended not to use this method in normal circumstances.
     * Instead make certain that you {@link UploadedFile#destroy() destroy} the file
     * when using it.</p>
     *
     * <p>This method is used when this manager is removed from the session.</p>
     */
    public void tidy() {
        synchronized (uploadedFiles) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cleaning up uploaded files");
            }
            final Iterator<UploadedFile> itr = uploadedFiles.values().iterator();
            while (itr.hasNext()) {
                final UploadedFile u = itr.next();
                // Waits for any thread inside an UploadedFile method to finish before its file is
                // destroyed. The map is cleared afterwards instead of calling destroy, which
                // avoids removing entries while iterating.
                synchronized(u) { // synchronize on the file - make sure our GC happens after other threads are done with it.
                    if (u.file != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Destroying file [file=" + u.file.getFileName() + "]");
                        }
                        u.file.destroy();
                    }
                }
            }
            uploadedFiles.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {

        synchronized (uploadedFiles) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("FileUploaderManager:");
            final Iterator<UploadedFile> itr = uploadedFiles.values().iterator();
            while (itr.hasNext()) {
                final UploadedFile f = itr.next();
                buffer.append("\n\tid=").append(f.fileId);
                buffer.append("\n\t\tcompleted=").append(f.isCompleted());
                if (f.isCompleted()) {
                    buffer.append("\n\t\tfileName=").append(f.getFileName());
                    buffer.append("\n\t\tfileSize=").append(f.getFileSize());
                    buffer.append("\n\t\tcontentType=").append(f.getContentType());
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Called from session to indicate that this object has been added to a session.
     * {@inheritDoc}
     *
     */
    public void valueBound(HttpSessionBindingEvent event) {
      // Nothing will be done, user should retrieve the instance
      // during .do something
    }

    /**
     * <p>Called from session when user session has expired or the
     * manager has been removed from session.
     * This method will tidy up files as it is unknown when the values will be used again.</p>
     *
     * {@inheritDoc}
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
      // Runs when the session expires or the attribute is removed, so no uploaded files outlive
      // the session.
      tidy();
    }

}
