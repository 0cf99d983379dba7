/*
 * A save dialog for table exports. It embeds an ExportSettingsPanel as its accessory, keeps the
 * typed file name's extension in step with the format chosen there, and checks the name when the
 * user approves. The panel fires a property change when a format button is clicked, and
 * propertyChange rewrites the name field. approveSelection first rejects extensions that no
 * ExportFileFormat matches, then asks for confirmation when the extension differs from the
 * selected format. Callers read the chosen format, CSV delimiter and header flag back through the
 * getters once the dialog closes.
 */
package se.fennevik.tradingclient.main.components.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.CSVHandler;
import se.fennevik.tradingclient.main.components.util.ExportFileFormat;

@SuppressWarnings("serial")
public class ExportFileChooser extends JFileChooser implements PropertyChangeListener {
	/**
	 * Holds the format, delimiter and header choices that the three getters below read back.
	 */
	private ExportSettingsPanel exportSettingPanel = new ExportSettingsPanel();
	/**
	 * Static, so every chooser shares one filter; it lists only files ending in xls, xlsx or csv.
	 */
	private static final FileFilter exportFileFilter = new FileNameExtensionFilter(NbBundle.getMessage(ExportFileChooser.class, "ExportFileChooser.FileFilter.text"), "xls", "xlsx", "csv");

	public ExportFileChooser(File defaultFile) {
		super();
		setAccessory(exportSettingPanel);
		setFileFilter(exportFileFilter);
		setApproveButtonText(NbBundle.getMessage(ExportFileChooser.class, "ExportFileChooser.approveBtn"));
		setSelectedFile(defaultFile);
		// Registered after the default file is set, so setting up the dialog does not trigger an
		// extension rewrite.
		exportSettingPanel.addPropertyChangeListener(this);
	}

	public ExportFileFormat getSelectedFileFormat() {
		return exportSettingPanel.getSelectedFileFormat();
	}

	public CSVHandler.CSV_DELIMITER getSelectedCsvSeparator() {
		return exportSettingPanel.getSelectedCsvSeparator();
	}

	public boolean isExportHeader() {
		return exportSettingPanel.isExportHeader();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events whose new value is an ExportFileFormat rewrite the name; any other property
		// change fired by the panel is ignored.
		if (evt.getNewValue() instanceof ExportFileFormat) {
			ExportFileFormat newExtension = (ExportFileFormat) evt.getNewValue();
			changeSelectedFileNameExtension(newExtension);
		}
	}

	/**
	 * Uses the name field text, not the committed selection, so unconfirmed typing is kept; a null
	 * or empty name leaves the dialog unchanged.
	 */
	private void changeSelectedFileNameExtension(ExportFileFormat newExtension) {
		String fileName = getFileNameFieldText();
		if (fileName == null || fileName.equals("")) {
			return;
		}

		String newFileName;
		// Only the last dot counts: for "q1.report.xls" the text up to and including that dot is
		// kept and the format text is appended; "report" with no dot gets a dot and the format
		// text added.
		int dotPosition = fileName.lastIndexOf(".");
		if (dotPosition == -1) {
			newFileName = fileName + "." + newExtension.getText();
		}
		else {
			newFileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + newExtension.getText();
		}

		File newFile = new File(newFileName);
		setSelectedFile(newFile);
	}

	/**
	 * @return true if extension of the file is supported
	 */
	private boolean checkSupportedExtension() {
		// The comparison below ignores case, so "DATA.XLSX" passes when a format's text is "xlsx".
		String extension = getExtension();

		if (extension.equals("")) {
			return false;
		}

		for (ExportFileFormat extensionFormat : ExportFileFormat.values()) {
			if (extension.equalsIgnoreCase(extensionFormat.getText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if extension of the file is matched to selected format
	 */
	private boolean checkExtensionMatch() {
		String fileExtension = getExtension();
		String format = getSelectedFileFormat().getText();
		if (!fileExtension.equalsIgnoreCase(format)) {
			return false;
		}
		return true;
	}

	/**
	 * Prefers the live name field text and falls back to the selected file's name only when the UI
	 * is not a BasicFileChooserUI; returns "" when there is no dot, and "gz" for "a.tar.gz".
	 */
	private String getExtension() {
		String fileName = getFileNameFieldText();
		if (fileName == null) {
			File selected = getSelectedFile();
			fileName = selected == null ? "" : selected.getName();
		}
		int dotPosition = fileName.lastIndexOf(".");

		if (dotPosition == -1) {
			return "";
		}

		return fileName.substring(dotPosition + 1);
	}

	/**
	 * The typed name is only reachable through BasicFileChooserUI; with any other UI this returns
	 * null.
	 */
	private String getFileNameFieldText() {
		String fileName = null;
		FileChooserUI fui = getUI();
		if (fui instanceof BasicFileChooserUI) {
			BasicFileChooserUI bui = (BasicFileChooserUI) fui;
			fileName = bui.getFileName();
		}
		return fileName;
	}

	private void showMessageNotSupportedExtension() {
		MessageUtil.showWarning(NbBundle.getMessage(ExportFileChooser.class, "ExportFileChooser.warning.notSupported"));
	}

	private int showQuestionExtensionsNotMatch() {
		int result = JOptionPane.showConfirmDialog(this, NbBundle.getMessage(ExportFileChooser.class, "ExportFileChooser.confirmDlg.wrongSelected"),
				NbBundle.getMessage(ExportFileChooser.class, "ExportFileChooser.confirmDlg.wrongSelected.title"), JOptionPane.YES_NO_OPTION);
		return result;
	}

	@Override
	public void approveSelection() {
		// The supported-extension check runs first, so the mismatch question is only asked for an
		// extension some format recognises.
		if (!checkSupportedExtension()) {
			showMessageNotSupportedExtension();
			return;
		}

		if (!checkExtensionMatch()) {
			int answer = showQuestionExtensionsNotMatch();
			// 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog keeps the chooser
			// open without approving.
			if (0 != answer) {
				return;
			}
		}
		super.approveSelection();
	}
}
