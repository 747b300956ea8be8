/*
 * Shows one table row per device event, with its number, its name and its code, and edits the
 * codes kept in MAIN's CodesIO in place. The model asks MAIN.device and codes() on every call and
 * keeps no copy, so after a repaint the table shows whatever a read, a write or a reset left in
 * CodesIO. The three ButtonActions share one actionPerformed that tells them apart by identity;
 * read and write run a codes task through a PleaseWaitDialog.
 */
package ui;

import codes.CodesIO;

import ctrl.MAIN;
import ctrl.tasks.ComCodesTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import ui.components.AbstractParamPanel;
import ui.components.CodesTablePanelInfo;

import util.Common;

/**
 * The event codes: a table of the device's events with their codes, edited in place, read from
 * and written to the device as one block. Its editable flag changes nothing: the codes are always
 * edited in the table.
 */
public class CodesTablePanel extends AbstractParamPanel {

	final JTable table;
	final CodesTablePanelInfo info = new CodesTablePanelInfo();

	static final String[] COLUMNS = { "Nr", "Zdarzenie", "Kod" };

	class CodesModel extends AbstractTableModel {

		public int getRowCount() {
			// The row index is the event number passed to getEventName and getCode, and
			// MAIN.device must be non-null whenever the table asks for its size.
			return MAIN.device.getEventCount();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int col) {
			return COLUMNS[col];
		}

		public Object getValueAt(int row, int col) {
			if (col == 0)
				return row;
			if (col == 1)
				return MAIN.device.getEventName(row);
			CodesIO codes = codes();
			// Null until CodesIO exists; getCode can also give null for a row, which
			// isCellEditable checks for.
			return codes == null ? null : codes.getCode(row);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only code cells that hold a value can be edited, so setValueAt never runs while
			// codes() is null.
			return col == 2 && codes() != null && codes().getCode(row) != null;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Text that still fails to parse is dropped and the code stays as it was.
			Integer code = parseCode(String.valueOf(value));
			if (code != null)
				codes().setCode(row, code);
		}
	}

	/** Takes only a number 0..65535 and says so when the text is anything else. */
	class CodeEditor extends DefaultCellEditor {

		CodeEditor() {
			super(new JTextField());
			// One click starts editing, instead of the double click this editor needs by default.
			setClickCountToStart(1);
		}

		@Override
		public boolean stopCellEditing() {
			if (parseCode(((JTextField) getComponent()).getText()) == null) {
				JOptionPane.showMessageDialog(MAIN.frame, "Kod zdarzenia musi być liczbą z zakresu 0 - " + CodesIO.MAX_CODE,
						"Błąd", JOptionPane.ERROR_MESSAGE);
				// Returning false keeps the editor open with the refused text so the user can
				// correct it.
				return false;
			}
			return super.stopCellEditing();
		}
	}

	public class ButtonAction extends AbstractAction {

		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Restoring defaults needs no connection; an open edit is cancelled first so its text
			// cannot overwrite the fresh default.
			if (this == actionDefaults) {
				cancelEditing();
				codes().resetCodesToDefault();
				table.repaint();
				return;
			}
			if (!checkConnected())
				return;
			final boolean read = this == actionRead;
			// A read replaces every code, so a pending edit is thrown away; a write must commit it
			// first and stops if the editor refuses the text.
			if (read)
				cancelEditing();
			else if (table.isEditing() && !table.getCellEditor().stopCellEditing())
				return;
			else if (codes().getState() == CodesIO.State.NONE) {
				// State NONE means no codes were read or reset yet, so there is nothing to send.
				JOptionPane.showMessageDialog(MAIN.frame,
						"Brak kodów do zapisania: odczytaj je z urządzenia lub przywróć domyślne", "Błąd",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						Common.executeTask(ComCodesTask.buildCodesTasks(read ? TaskId.READ_CODES : TaskId.WRITE_CODES));
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(MAIN.frame, "Wystąpił błąd komunikacji z urządzeniem podczas "
								+ (read ? "odczytywania" : "zapisywania") + " kodów", "Błąd", JOptionPane.ERROR_MESSAGE);
					}
				}
			};
			PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(r, MAIN.frame);
			pleaseWaitDialog.setText(read ? "Odczyt kodów, proszę czekać" : "Zapis kodów, proszę czekać");
			pleaseWaitDialog.setVisible(true);
			// Redraws once the dialog call returns, so the table shows the codes the task left.
			table.repaint();
		}
	}

	public ButtonAction actionRead = new ButtonAction("Odczytaj kody");
	public ButtonAction actionWrite = new ButtonAction("Zapisz kody");
	public ButtonAction actionDefaults = new ButtonAction("Przywróć domyślne");

	public CodesTablePanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		table = new JTable(new CodesModel());
		// Reordering is off so view column indexes stay equal to the model's, which the width and
		// editor settings below depend on.
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(0).setMaxWidth(50);
		table.getColumnModel().getColumn(2).setMaxWidth(120);
		table.getColumnModel().getColumn(2).setCellEditor(new CodeEditor());

		add(info, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(scroll, BorderLayout.CENTER);

		addButtons(new JButton(actionRead), new JButton(actionWrite), new JButton(actionDefaults));
	}

	/** MAIN makes its CodesIO after the window, so this is null until then. */
	static CodesIO codes() {
		return MAIN.get() == null ? null : MAIN.get().codes;
	}

	/** The code in the text, or null unless it is a number 0..65535. */
	static Integer parseCode(String text) {
		try {
			// Trimming lets " 42 " through; both ends of 0..CodesIO.MAX_CODE are allowed, so 0 and
			// MAX_CODE pass and -1 does not.
			int code = Integer.parseInt(text.trim());
			return code >= 0 && code <= CodesIO.MAX_CODE ? code : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void cancelEditing() {
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
	}

	/** The codes do not follow the parameters, so this only redraws the table. */
	@Override
	public void update(boolean valid) {
		super.update(valid);
		// The redraw is handed to Common.runOnEDT so it does not depend on which thread calls
		// update.
		Common.runOnEDT(new Runnable() {
			public void run() {
				table.repaint();
			}
		});
	}
}
