package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.commons.net.ProtocolCommandEvent;
import com.lantato.tvc.commons.net.ProtocolCommandListener;
import com.lantato.tvc.commons.net.ftp.FTPClient;
import com.lantato.tvc.commons.net.ftp.FTPSClient;
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.io.WrappedIOException;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.io.MailUtils;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the rendered report to an FTP server, under settings keyed "ftp.*". It is never
 * abort-on-error, and it is disabled at init when no host is set.
 */
public class FTPHandler extends OutputHandlerBase {

	/**
   * Auto generated Serial Version ID
   */
  private static final long serialVersionUID = 1L;
  
	private static final Logger logger = Logger.getLogger(FTPHandler.class);
	
	/** Setting key to specify the FTP host */
	private static final String FTP_HOST = "ftp.host";
	
	/** Setting key to specify the FTP protocol */
	private static final String FTP_PROT = "ftp.protocol";
	
	/** Setting key to specify the FTP port */
	private static final String FTP_PORT = "ftp.port";
	
	/** Setting key to specify the active FTP user */
	private static final String FTP_USER = "ftp.user";
	
	/** Setting key to specify the FTP password */
	private static final String FTP_PASS = "ftp.password";
	
	/** Setting key to specify the File Transfer Mode to Passive */
	private static final String FTP_PASSIVE_MODE = "ftp.passiveMode";

	/** Setting key to specify the File Transfer Mode to Active */
	private static final String FTP_ACTIVE_MODE = "ftp.activeMode";
	
	/** Setting key to specify the FTP directory */
	private static final String FTP_DIR = "ftp.dir";
	
	/** Setting key to specify the FTP file */
	private static final String FTP_FILE = "ftp.file.name";
	
	/** Specifies the minimum file size to trigger an FTP transfer */
	private static final String FTP_MIN_SIZE_THRESHOLD = "ftp.min.fileSize";
	
	/** Setting key to specify if notification mail should be sent or not */
	private static final String FTP_SEND_NOTIFICATION = "ftp.sendNotification";

	public FTPHandler() {
	  super("ftp", false);
	}
	
  	@Override
	protected void initImpl(Report report) {
		String ftpHost = report.getSettings().getSetting(FTP_HOST); 
		// A missing or blank host turns the handler off, so process is never reached without a
		// host.
		if (StringUtils.isOnlyWhitespaceOrEmpty(ftpHost)) {
			logger.warn(String.format("No FTP host specified via '%s'. Disabling the FTP transfer.", FTP_HOST));
			setEnabled(false);
		} else {
			setUIMessage(MessageUtils.getMessage(report.getLocale(), "tvc.reportgenerator.outputhandler.ftp.message", new Object[] { ftpHost }));
		}
	}

  	@Override
  	public void process(OutputHandlerCtx ctx) throws IOException {
    	if (getWillTransfer(ctx)){
    		try {
    			// The upload runs before the notification. A failed upload throws first, so a
    			// notification is only sent for a completed transfer.
    			sendNotification(ctx, processImpl(ctx, new FTPInfo(ctx.getReport())));
    		} catch (IOException ioe) {
			// Don't want another exception type
		  throw ioe;
		} catch (Exception e) {
		  // Every other exception is wrapped so that process only ever throws IOException, as its
		  // signature declares.
		  throw new WrappedIOException(e);
		}
	}
  }
  	
  protected void sendNotification(OutputHandlerCtx ctx, UploadedFile fileInfo){
    // Notification defaults to on. A mail failure is only logged, because the file is already on
    // the server by then.
    if (ctx.getReport().getSettings().getSetting(FTP_SEND_NOTIFICATION, true)){
      try {
        MailUtils.notifyFTPTransmittal(ctx, fileInfo.getFtpHost(), fileInfo.getDirectory(), fileInfo.getFileName());
      } catch(Exception e){
        if (FTPHandler.logger.isEnabledFor(Level.WARN)){
          FTPHandler.logger.warn("Unable to send notification about FTP transfer status", e);
        }
      }
    }
  }
  	
  	/**
  	 * Determines if a tranfer should take place or not.
  	 * 
  	 * @param ctx Output handler context
  	 * @return true if transfer should go ahead
  	 */
  	protected boolean getWillTransfer(OutputHandlerCtx ctx) {
  		// A missing or zero threshold gives minSize <= 0, which means always transfer. With
  		// "10KB", assuming FileSize reads that as 10240, a 5000-byte report is skipped.
  		long minSize = FileSize.parse(ctx.getReport().getSettings().getSetting(FTP_MIN_SIZE_THRESHOLD));
  		if (minSize > 0) {
  			long size = ctx.getSize();
  			if (size < minSize) {
  				if (logger.isInfoEnabled()) {
  					logger.info(String.format("FTP delivery cancelled since the size of report (%d) were below the threshold (%d) for FTP delivery.", size, minSize));
  				}
  				return false;
  			}  			
  		}
  		return true;
  	}
  	
  	/**
  	 * Connects, logs in, walks or creates the target directory, moves aside any file with the same
  	 * name, then streams the report. The finally block logs out and disconnects whenever a
  	 * connection is open, even on failure.
  	 */
  	protected UploadedFile processImpl(OutputHandlerCtx ctx, FTPInfo ftpInfo) throws IOException, Exception {
		FTPClient client = "ftps".equals(ftpInfo.protocol) ? new FTPSClient() : new FTPClient();
        if (logger.isDebugEnabled()) {
            client.addProtocolCommandListener(new PrintCommandListener());
        }
		try {
			int port = ftpInfo.port;
			// A port of 0 or less, including an unparsable setting, falls back to the client's
			// default port.
			if (port <= 0) {
				port = client.getDefaultPort();
			}
			if (logger.isDebugEnabled()) {
				logger.debug(ftpInfo.toString());
			}
  		 	client.connect(ftpInfo.hostName, port);
			if (!client.isConnected()) {
				throw new IOException(String.format("Could not connect to %s on port %d", ftpInfo.hostName, port));
			}
			if (!client.login(ftpInfo.userName, ftpInfo.password)) {
				throw new IOException(String.format("Unable to login to FTP server %s as '%s'", ftpInfo.hostName, ftpInfo.userName));				
			}
			// Over FTPS the data connections are protected too, so the report travels encrypted
			// like the login.
			if (client instanceof FTPSClient) {
				((FTPSClient) client).execPBSZ(0);
				((FTPSClient) client).execPROT("P");
			}
			// Passive mode wins when both flags are set. When neither is set, the client's default
			// mode is used.
			if (ftpInfo.passiveMode) {
				client.enterLocalPassiveMode();
			}
			else if (ftpInfo.activeMode) {
				client.enterLocalActiveMode();
			}
			// Create directory
			for (String path:StringUtils.split(ftpInfo.fileDir, "/")) {
				if (!client.changeWorkingDirectory(path)) {
					if (!client.makeDirectory(path)) {
						logger.error(String.format("Unable to create directory '%s'", path));
					}
					if (!client.changeWorkingDirectory(path)) {
						logger.error(String.format("Unable to change working directory to '%s'", path));
						break;
					}
				}
			}
			// Binary type keeps the report bytes unaltered by line-ending conversion.
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			// Handle duplicate file name
			String[] names = client.listNames();
			List<String> files = Arrays.asList(names != null ? names : new String[0]);
			// An existing file is renamed with a millisecond suffix, e.g. "report_1700000000000".
			// Only when the rename fails is the old file deleted, and only when both fail is the
			// transfer aborted.
			if (files.contains(ftpInfo.fileName)) {
				String newName = ftpInfo.fileName + "_" + System.currentTimeMillis();
				if (!client.rename(ftpInfo.fileName, newName)) {
					logger.warn("Could not rename file on server with same name. Trying to remove file on the server.");
					if (!client.deleteFile(ftpInfo.fileName)) {
						logger.fatal("Could not delete file on server with same name !");
						throw new IOException("A file on the server with the same name (" + ftpInfo.fileName + ") exists, but could not be renamed nor could"
										+ " it be removed. Aborting FTP transfer. (" + ftpInfo.toString() + ")");
					}
				}
			}
			// Store the file on the ftp server.		
			OutputStream out = client.storeFileStream(ftpInfo.fileName);
			if (out == null) {
				String status = client.getStatus();
				throw new IOException("Unable to store file on server (status=" + status + ")");
			}
			// The stream must be closed before completePendingCommand, otherwise the server never
			// sees the end of the data and the reply is not read.
			ctx.writeTo(out);
			out.flush();
			out.close();
			if (!client.completePendingCommand()) {
				throw new IOException("File transfer failed.");
			}
			UploadedFile uf = new UploadedFile();
			uf.setFtpHost(ftpInfo.hostName);
			uf.setDirectory(ftpInfo.fileDir);
			uf.setFileName(ftpInfo.fileName);
			return uf;
		} finally {			
			if (client.isConnected()) { 
			try {
				client.logout();
			} catch (IOException ioe) {
				// Ignored, the connection is closed below anyway
			}
			try { 
				client.disconnect(); 
			} catch (IOException ioe) {
				// Do nothing...
			}
			}
		}
  	}
  	
  	/**
  	 * Holds where the file ended up, for the notification mail.
  	 */
  	private static class UploadedFile {
  		private String ftpHost;
  		private String directory;
  		private String fileName;
  		
       /**
		   * @return the ftpHost
		   */
		public String getFtpHost() {
		  return ftpHost;
		}
		/**
		 * @param ftpHost the ftpHost to set
		 */
		public void setFtpHost(String ftpHost) {
		  this.ftpHost = ftpHost;
		}
		/**
		 * @return the directory
		 */
		public String getDirectory() {
		  return directory;
		}
		/**
		 * @param directory the directory to set
		 */
		public void setDirectory(String directory) {
		  this.directory = directory;
		}
		/**
		 * @return the fileName
		 */
		public String getFileName() {
		  return fileName;
		}
		/**
		 * @param fileName the fileName to set
		 */
		public void setFileName(String fileName) {
		  this.fileName = fileName;
		}
  	}
  	
  	/**
  	 * Snapshot of the FTP settings with defaults applied. An empty user or password becomes "",
  	 * and a blank directory becomes ".".
  	 */
  	private static class FTPInfo {
  		
  		private String protocol;
  		private final String hostName;
  		private final int port;
  		private final String userName;
  		private final String password;
  		private String fileDir;
  		private String fileName;
  		private final boolean passiveMode;
		private final boolean activeMode;
  		
  		private FTPInfo(Report r) {
		  		ReportSettings s = r.getSettings();
		  		protocol = s.getSetting(FTP_PROT);
		  		hostName = s.getSetting(FTP_HOST);
		  		port = StringUtils.parseInt(s.getSetting(FTP_PORT), 0);
		  		userName = StringUtils.emptyIfNull(s.getSetting(FTP_USER));
		  		password = StringUtils.emptyIfNull(s.getSetting(FTP_PASS));
		  		fileDir = s.getSetting(FTP_DIR);
		  		fileName = s.getSetting(FTP_FILE);
		  		passiveMode = StringUtils.isTrue(s.getSetting(FTP_PASSIVE_MODE), false);
				activeMode = StringUtils.isTrue(s.getSetting(FTP_ACTIVE_MODE), false);
		  	
		  		// Any protocol other than "ftp" or "ftps" is forced to "ftp". "ftps" connects over
		  		// TLS (explicit, AUTH TLS).
		  		if (protocol == null || (!"ftp".equals(protocol) && !"ftps".equals(protocol))) {
		  			protocol = "ftp";
		  		}
		  		
		  		if (StringUtils.isOnlyWhitespaceOrEmpty(fileDir)) {
		  			fileDir = ".";
		  		} else {
		  			fileDir = ReportMacroResolver.resolve(r, fileDir);
		  		}
		  		
		  		// File name precedence is the explicit setting (macros resolved), then the
		  		// report's own file name, then "report".
		  		if (StringUtils.isOnlyWhitespaceOrEmpty(fileName)) {
		  			fileName = r.getFileName();
		  			if (StringUtils.isOnlyWhitespaceOrEmpty(fileName)) {
		  				fileName = "report";
		  			}
		  		} else {
		  			fileName = ReportMacroResolver.resolve(r, fileName);
		  		}
  		}
  		
  		@Override
  		public String toString() {
  			// The password is left out so that debug logs don't expose it.
  			return String.format("FTPInfo[hostName=%s, port=%d, protocol=%s, userName=%s, fileDir=%s, fileName=%s]", hostName, port, protocol, userName, fileDir, fileName);
  		}
  	}
  	
  	/**
  	 * Active only at debug level. It logs every FTP command and reply.
  	 */
  	private static class PrintCommandListener implements ProtocolCommandListener {

  	  public void protocolCommandSent(ProtocolCommandEvent event) {
        String msg = String.valueOf(event.getMessage());
        if (msg.toUpperCase().startsWith("PASS ")) {
          msg = "PASS ******";
        }
        FTPHandler.logger.debug("CMD SENT - " + msg);
      }

      public void protocolReplyReceived(ProtocolCommandEvent event) {
        FTPHandler.logger.debug("REPLY - " + event.getMessage());
      }
      
    }
}
