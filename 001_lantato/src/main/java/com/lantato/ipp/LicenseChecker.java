/*
 * Runs license verification for one application id and version and uses Swing dialogs to let the
 * user supply a license. verifyLicense first requires License.vfy, then checks lantato.license in
 * licenseLocation; if that is not VALID, a selection dialog runs on the event dispatch thread
 * until a valid file is chosen and copied into place or the user cancels. The license field is the
 * shared state: check clears it and sets it only on VALID, and verifyLicense reads it afterwards.
 * The public methods synchronize on the instance.
 */
package com.lantato.ipp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.lantato.ipp.License.Status;

public class LicenseChecker {

	private final int[] version;

	private final String appId;

	private License license;

	private final File licenseLocation;

	public LicenseChecker(String appId, File licenseLocation, int... version) {
		this.appId = appId;
		this.licenseLocation = licenseLocation;
		// The version array is stored as passed, without copying.
		this.version = version;
	}

	public synchronized License getLicense() {
		return license;
	}

	/**
	 * Verifies the license. If the license is invalid (is not present, is
	 * expired, etc) then a dialog is shown where the user can select a new one.
	 * If none is selected, the license is not verified.
	 * 
	 * @return true if the license is verified, false otherwise.
	 */
	public synchronized boolean verifyLicense() {
		// Cleared first so that a failed run leaves getLicense returning null.
		this.license = null;
		if (!License.vfy()) {
			return false;
		}
		final File licenseFile = new File(licenseLocation, License.FILE_NAME);
		Status licenseStatus = check(licenseFile);
		if (licenseStatus != Status.VALID) {
			// Must not run on the event dispatch thread: invokeAndWait then throws, the wrapper
			// swallows the exception, and no dialog appears.
			invokeAndWait(new Runnable() {

				public void run() {
					selectLicense(licenseFile);
				}

			});
		}
		if (license != null) {
			Software s = license.getSoftware(appId);
			// For a trial, Integer.MAX_VALUE suppresses the day count. For other types a message
			// appears only below 30 days: 12 days left shows a NOTE, while 45 days shows no
			// dialog.
			int expiresIn = s.getExpiresIn();
			final StringBuilder msg = new StringBuilder();
			switch (s.getLicenseType()) {
				case TRIAL:
					msg.append("You are using a trial license.");
					if (expiresIn != Integer.MAX_VALUE) {
						msg.append(String.format(
							" The license expires in %d days.", expiresIn));
					}
				break;
				default:
					if (expiresIn < 30) {
						msg.append(String.format(
							"NOTE: The license expires in %d days.", expiresIn));
					}
				break;
			}
			if (msg.length() > 0) {
				invokeAndWait(new Runnable() {

					public void run() {
						JOptionPane.showMessageDialog(null, msg.toString(),
							"License Info", JOptionPane.INFORMATION_MESSAGE);
					}

				});
			}
			return true;
		}
		return false;
	}

	private void selectLicense(File licenseFile) {
		SelectLicensePanel panel = new SelectLicensePanel();
		do {
			int ret = JOptionPane.showOptionDialog(null, panel,
				"Select License", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE, null, null, null);
			if (ret == JOptionPane.CANCEL_OPTION) {
				license = null;
				break;
			}
			// This is null if the user never browsed, in which case check returns NOT_VALID and
			// the error is shown.
			File file = panel.getSelectedFile();
			Status status = check(file);
			if (status == Status.VALID) {
				// The valid file is copied over the expected location so the next run finds it; a
				// failed copy is ignored and the license still applies for this run.
				installLicense(file, licenseFile);
				break;
			}
			StringBuilder s = new StringBuilder();
			s.append("The selected license is not valid!");
			// NOT_VALID adds no detail line.
			switch (status) {
				case BAD_VERSION:
					s.append("\nThe license is not valid for this version.");
				break;
				case EXPIRED:
					s.append("\nThe license has expired.");
				break;
				case INVALID_MAC:
					s
						.append("\nThe license is not valid for this MAC address.");
				break;
			}
			JOptionPane.showMessageDialog(null, s.toString(), "Invalid License",
				JOptionPane.ERROR_MESSAGE);
		} while (true);
	}

	/**
	 * Clears the field and stores the license only on VALID. A LicenseNotValid thrown by
	 * License.get becomes NOT_VALID, and a folder passed in is searched.
	 */
	private Status check(File licenseFile) {
		this.license = null;
		if (licenseFile != null && licenseFile.canRead()) {
			try {
				License license = License.get(licenseFile);
				if (license != null) {
					Status status = license.isLicenseValid(appId, version);
					if (status == Status.VALID) {
						this.license = license;
					}
					return status;
				}
			} catch (Throwable ignoredException) {
			}
		}
		return Status.NOT_VALID;
	}

	private static void installLicense(File src, File dest) {
		try {
			copyFile(src, dest);
		} catch (IOException ex) {
		}
	}

	/**
	 * Copies in 4096-byte blocks and overwrites dest if it exists.
	 */
	private static void copyFile(File src, File dest) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(src));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try {
			byte[] data = new byte[4096];
			int read = 0;
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	private static void invokeAndWait(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Throwable ignoreThisException) {
		}
	}
}
