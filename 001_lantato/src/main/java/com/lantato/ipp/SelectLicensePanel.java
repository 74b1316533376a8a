/*
 * Swing panel that LicenseChecker places inside its selection dialog: two labels, a read-only path
 * field and a browse button. The button opens a file chooser; an approved choice is stored in
 * selectedFile and shown in the field, and the caller reads it back with getSelectedFile after the
 * dialog closes. Cancelling the chooser keeps the earlier selection.
 */
package com.lantato.ipp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

class SelectLicensePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private File selectedFile;

	private JTextField licenseFilePath;

	/**
	 * Creates new form SelectLicensePanel
	 */
	public SelectLicensePanel() {
		initComponents();
	}

	/**
	 * Stays null until the user approves a file in the chooser.
	 */
	public File getSelectedFile() {
		return selectedFile;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		setLayout(new GridBagLayout());

		licenseFilePath =  new JTextField();
		JButton browseButton =  new JButton();
		JLabel label1 =  new JLabel();
		JLabel label2 =  new JLabel();

		Insets insets = new Insets(2, 2, 2, 2);
		
		label1.setText("This application requires a license.");
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so each label spans the rest of its
		// row.
		add(label1,
			gridBagConstraints(0, 0, 0, 1, 0, GridBagConstraints.WEST, 0, 0,
				insets));

		label2.setText("Please specify where your license file is located:");
		add(label2,
			gridBagConstraints(0, 1, 0, 1, 0, GridBagConstraints.WEST, 0, 0,
				insets));

		licenseFilePath.setText("");
		// The field is read-only, so a path can come only from the chooser.
		licenseFilePath.setEditable(false);
		// A weightx of 1.0 with horizontal fill gives all extra width to the field, so the button
		// keeps its natural size.
		add(licenseFilePath,
			gridBagConstraints(0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, 1.0, 0.0, insets));

		browseButton.setText("...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectFile(evt);
			}
		});
		add(browseButton,
			gridBagConstraints(1, 2, 1, 1, 0, GridBagConstraints.WEST, 0, 0,
				insets));
	}
	
	private static GridBagConstraints gridBagConstraints(
		int gridx, int gridy, int gridWidth, int gridHeight, int fill,
		int anchor, double weightx, double weighty, Insets insets) {

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridWidth;
		gbc.gridheight = gridHeight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.insets = insets;
		
		return gbc;
	}
	
	private void selectFile(ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select License File");
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories are listed so the user can navigate. Only files named
				// lantato.license, ignoring case, can be picked, so tvc.license cannot be chosen
				// here.
				return f.isDirectory()
					|| f.isFile() && f.getName().equalsIgnoreCase(License.FILE_NAME);
			}

			@Override
			public String getDescription() {
				return null;
			}

		});
		// A null parent centres the chooser on the screen.
		int returnVal = fileChooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			licenseFilePath.setText(selectedFile.getAbsolutePath());
		}
	}
}
