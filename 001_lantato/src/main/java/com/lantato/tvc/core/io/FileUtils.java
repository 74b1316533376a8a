package com.lantato.tvc.core.io;

import com.lantato.tvc.commons.fileupload.FileItem;
import com.lantato.tvc.commons.fileupload.disk.DiskFileItem;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.annotation.Remove2015;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionServlet;
import com.lantato.tvc.struts.config.ModuleConfig;
import com.lantato.tvc.struts.upload.CommonsMultipartRequestHandler;
import com.lantato.tvc.struts.upload.MultipartRequestWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for common file/io methods.
 */
public class FileUtils {

    private static final Logger logger = Logger.getLogger(FileUtils.class);

    private static final String SEPARATORS = "/\\" + File.separatorChar;

    private static final char[] INVALID_CHARS = { '\\','/',':','*','?','"','<','>','!','|' }; 

    public static final char DEFAULT_SUBSTITUTE = '_'; 

    public static final char NO_SUBSTITUTE = '\u0000';

    /** use {@link ZipUtils} instead */
    @Deprecated
    @Remove2015
    public static File unzip(File file, boolean keepZip) throws IOException {
        return ZipUtils.unzip(file, keepZip);
    }

    /** use {@link ZipUtils} instead */
    @Deprecated
    @Remove2015
    public static void unzip(File file, File dest, boolean keepZip) throws IOException {
        ZipUtils.unzip(file, dest, keepZip);
    }

    /**
     * Returns the temp dir for application
     * 
     * @return the temporary directory for application
     */
    public static File getTempDir() {
        File dir = null;
        String tmpDir = TVCSystem.getInstance().getTempDir();
        if (tmpDir != null) {
            dir = new File(tmpDir);
        } else {
            tmpDir = System.getProperty("java.io.tmpdir");
            if (tmpDir != null) {
                dir = new File(tmpDir);
            }
        }
        return dir;
    }

    /**
     * Validates a file name and removed invalid characters.
     * The character <tt>_</tt> will be used as the substitute.
     * 
     * @param fileName The filename to validate.
     * @return The filename with invalid characters substituted.
     */
    public static String validate(String fileName) {
        return validate(fileName, DEFAULT_SUBSTITUTE);
    }

    /**
     * Validates a file name and removed invalid characters
     * 
     * @param fileName
     *            the filename to validate
     * @param substitute
     *            substitute chrachter for invalid characters NO_SUBSTITUTE to skip
     *            invalid
     * @return a valid file name
     */
    public static String validate(String fileName, char substitute) {
        StringBuffer buffer = new StringBuffer(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            char c = getChar(fileName.charAt(i), substitute);
            if (c != NO_SUBSTITUTE) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Validates a path and removed invalid characters.
     * The character <tt>_</tt> will be used as the substitute.
     * 
     * @param path
     *            the path to validate
     * @return The path with invalid characters substituted.
     */
    public static String validatePath(String path) {
        return validatePath(path, DEFAULT_SUBSTITUTE);
    }

    /**
     * Validates a path and removed invalid characters
     * 
     * @param path
     *            the path to validate
     * @param substitute
     *            substitute chrachter for invalid characters NO_SUBSTITUTE to skip
     *            invalid
     * @return a valid file name
     */
    public static String validatePath(String path, char substitute) {
        StringBuffer buffer = new StringBuffer(path.length());
        StringTokenizer tokens = new StringTokenizer(path, SEPARATORS, true);
        while (tokens.hasMoreElements()) {
            String token = tokens.nextToken();
            if (token.length() == 1 && SEPARATORS.indexOf(token) != -1) {
                buffer.append("/");
            } else {
                for (int i = 0; i < token.length(); i++) {
                    char c = getChar(token.charAt(i), substitute);
                    if (c != NO_SUBSTITUTE) {
                        buffer.append(c);
                    }
                }
            }
        }
        return buffer.toString();
    }

    private static char getChar(char c, char substitute) {
        for (char element : INVALID_CHARS) {
            if (element == c) {
                return substitute;
            }
        }
        return c;
    }

    /**
     * Uploads files on a request to the server.
     * 
     * @param servlet
     *            the ActionServlet creating the uploader
     * @param request
     *            the request
     * @param tempPath
     *            The temparary directory
     * @return Map with files uploaded
     * @throws Exception
     *             if not possible to upload
     */
    public static Map<String, File> uploadFiles(ActionServlet servlet, HttpServletRequest request, String tempPath)
            throws Exception {
        return uploadFiles(servlet, request, tempPath, 0, -1, false);
    }

    /**
     * Uploads files on a request to the server.
     * 
     * @param servlet
     *            the ActionServlet creating the uploader
     * @param request
     *            the request
     * @param tempPath
     *            The temparary directory
     * @return Map with files uploaded
     * @throws Exception
     *             if not possible to upload
     */
    public static Map<String, File> uploadFiles(ActionServlet servlet, HttpServletRequest request, String tempPath, int threshold, int maxSize, boolean useUploadedFileName)
            throws Exception {
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to upload file [tempPath=%s, threshold=%d, maxSize=%d]", tempPath, threshold, maxSize));
        }
        
        MultipartRequestWrapper wrapper = null;
        if (request instanceof MultipartRequestWrapper) {
            // Someone has already created a multipart request handler
            wrapper = (MultipartRequestWrapper) request;
        } else {
            wrapper = new MultipartRequestWrapper(request);
        }
        MultipartRequestHandlerImpl handler = new MultipartRequestHandlerImpl(tempPath, threshold, maxSize);
        handler.setServlet(servlet);
        try {
            handler.handleRequest(wrapper);
        } catch (Exception e) {
            logger.warn("Unable to upload files!", e);
            handler.rollback();
            throw e;
        }
        int count = handler.getFileItems().size();
        if (count > 0) {
            Map<String, File> ret = new HashMap<String, File>(count);
            for (int i = 0; i < count; i++) {
                DiskFileItem item = (DiskFileItem) handler.getFileItems().get(i);
                File f = item.getStoreLocation();
                if (f == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Need to write file... [path=" + tempPath + ", name=" + item.getName() + "]");
                    }
                    f = File.createTempFile("upload_", ".tmp", tempPath == null ? null : new File(tempPath));
                    item.write(f);
                } else {
                    // DiskFileItem.finalize() deletes its store file: move the upload to a file of its own
                    File kept = File.createTempFile("upload_", ".tmp", f.getParentFile());
                    item.write(kept);
                    f = kept;
                }
                if (useUploadedFileName) {
                    // Rename file to reflect the file that was uploaded
                    File target = new File(f.getParentFile(), validate(item.getName()));
                    int j = 2;
                    while (target.exists()) {
                        // generate a new name
                        target = new File(f.getParentFile(), rename(validate(item.getName()), j));
                        j++;
                    }
                    if (f.renameTo(target)) {
                        f = target;
                    }
                }
                ret.put(item.getName(), f);
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("File %s uploaded to %s", item.getName(), f.getAbsolutePath()));
                }
            }
            return ret;
        } else {
            logger.warn("Could not upload file?? [no files available]");
            return Collections.<String,File>emptyMap();
        }
    }

    private static String rename(String name, int j) {
        int lastDot = name.lastIndexOf('.');
        if (lastDot == -1) {
            return String.format("%s(%d)", name, j);
        } else {
            return String.format("%s(%d)%s", name.substring(0, lastDot), j, name.substring(lastDot));
        }
    }

    /**
     * Copies the specified file to the output stream.
     * 
     * @param input
     *            the file to copy from
     * @param output
     *            the stream to copy the file to
     * @return Number of bytes copied
     * @throws IOException
     */
    public static long copyFile(File input, OutputStream output) throws IOException {
        FileInputStream fis = new FileInputStream(input);
        try {
            return com.lantato.tvc.commons.io.IOUtils.copyLarge(fis, output);
        } finally {
            fis.close();
        }
    }

    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot == -1) {
            return null;
        }
        return fileName.substring(lastDot + 1);
    }

    /**
     * Internal class
     */
    private static final class MultipartRequestHandlerImpl extends CommonsMultipartRequestHandler {
        private final List<FileItem> fileItems;
        private final String tempPath;
        private final long threshold;
        private final long maxSize;
        public MultipartRequestHandlerImpl(String tempPath, long threshold, long maxSize) {
            this.fileItems = new ArrayList<FileItem>();
            this.tempPath = tempPath;
            this.threshold = threshold;
            this.maxSize = maxSize;
        }
        protected List<FileItem> getFileItems() {
            return fileItems;
        }
        @Override
        protected String getRepositoryPath(ModuleConfig mc) {
            if (logger.isDebugEnabled()) {
                logger.debug("Using repository path: " + tempPath);
            }
            return tempPath;
        }
        @Override
        protected long getSizeThreshold(ModuleConfig mc) {
            return threshold;
        }
        @Override
        protected long getSizeMax(ModuleConfig mc) {
            return maxSize;
        }
        @Override
        protected void addFileParameter(FileItem item) {
            fileItems.add(item);
            super.addFileParameter(item);
        }
    }
}
