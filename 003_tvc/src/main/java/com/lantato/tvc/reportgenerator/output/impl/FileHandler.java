/*
 * Writes the finished report to a file on the local file system. initImpl works out the target
 * directory and file name once from the report settings and keeps them in the two fields. process
 * relies on those fields being filled first: it creates the directory if needed, moves aside any
 * file already holding that name, and then streams the report into a newly created file.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler extends OutputHandlerBase {

  /**
   * Auto generated Serial Version ID
   */
  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(FileHandler.class);
      
  private String dir;
  private String file;
  
  public FileHandler() {
    super("file", false);
  }
  
  @Override
  protected void initImpl(Report report) {
    this.dir = getDirectory(report);
    this.file = getFile(report);
    String msg = MessageUtils.getMessage(report.getLocale(), "tvc.reportgenerator.outputhandler.file.message", new Object[] { file, dir});
    setUIMessage(msg);
  }
  
  /**
   * Uses the "fileStore.fileName" setting with its macros resolved; when that is blank it falls
   * back to the report's own file name and then to "report".
   */
  private static String getFile(Report r) {
    ReportSettings s = r.getSettings();
    String file = s.getSetting("fileStore.fileName");
    if (!StringUtils.isOnlyWhitespaceOrEmpty(file)) {
      return ReportMacroResolver.resolve(r, file);
    } else {
      file = r.getFileName();
      if (StringUtils.isOnlyWhitespaceOrEmpty(file)) {
        file = "report";
      }
      return file;
    }
  }
  
  /**
   * Same fallback order as getFile: "fileStore.directory" with macros resolved, else the system
   * temp directory, else the current directory ".".
   */
  private static String getDirectory(Report r) {
    ReportSettings s = r.getSettings();
    String dir = s.getSetting("fileStore.directory");
    if (!StringUtils.isOnlyWhitespaceOrEmpty(dir)) {
      return ReportMacroResolver.resolve(r, dir);
    } else {
      dir = TVCSystem.getInstance().getTempDir();
      if (StringUtils.isOnlyWhitespaceOrEmpty(dir)) {
        dir = ".";
      }      
      return dir;      
    }      
  }

  @Override
  public void process(OutputHandlerCtx ctx) throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("About to store file to " + dir + " as " + file);
    }
    File dir = new File(this.dir);
    if (!dir.isDirectory()) {
      if (!dir.mkdirs()) {
        throw new IOException("Directory " + this.dir + " doesn't exist, and couldn't be created either. Aborting");
      }
    }
    if (!dir.canWrite()) {
      throw new IOException("Directory " + this.dir + " is not writeable. Aborting");
    }
    
    // An existing file is renamed to its name with the current millisecond count appended
    // directly, with no separator. A failed rename is retried after a 100 ms pause, and once the
    // counter reaches 20 the store is aborted below.
    int failCount=0;
    File file = new File(dir, this.file);
    while(file.exists() && failCount++<20) {
      File newFile = new File(dir, this.file + System.currentTimeMillis());
      if (file.renameTo(newFile)) {
        break;
      }
      try {
        // Sleep a while before next renaming attempt
        Thread.sleep(100);
      } catch (Exception e) {
        // DO nothing
      }
    }
    if (failCount>=20) {
      throw new IOException("Could not store the file " + this.file + " in " + this.dir + ". A file with the same " +
              "name does already exist and the existing file could not be renamed.");        
    }
    // createNewFile returns false if a file with this name appeared again after the rename, so
    // that case also ends here.
    if (!file.createNewFile() || !file.canWrite()) {
      throw new IOException("The file " + this.file + " can not be created in " + this.dir + ". Please check the permissons to this folder.");
    }
    FileOutputStream out = new FileOutputStream(file);
    ctx.writeTo(out);
    out.close();     
  }

}
