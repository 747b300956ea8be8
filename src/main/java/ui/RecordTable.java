/*
 * Lists the Database's event log records in a read-only six-column table; reload() clears every
 * row and refills the table from Database.getRecords().
 */
package ui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rep.Database;
import rep.Record;

/** The event log records of the Database, in Database.indexSort order. */
@SuppressWarnings("serial")
public class RecordTable extends JTable {

	private final DefaultTableModel model;

	public RecordTable() {
		// Overriding isCellEditable to return false makes every cell read-only.
		super(new DefaultTableModel(new Object[] { "Indeks", "Adres", "Czas", "Czas UTC", "Zdarzenie", "CRC" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// The model handed to super is kept for clearing and adding rows.
		model = (DefaultTableModel)getModel();
		getTableHeader().setReorderingAllowed(false);
		getColumn("Indeks").setPreferredWidth(60);
		getColumn("Czas").setPreferredWidth(150);
		getColumn("Zdarzenie").setPreferredWidth(300);
	}

	public void reload() {
		model.setRowCount(0);
		for(Record r : Database.getRecords()) {
			// The CRC column shows the check value as 8 hex digits and appends a marker when the
			// record is not valid.
			model.addRow(new Object[] {
					r.index,
					String.format("0x%08x", r.address),
					r.getLocalTime(),
					r.getUTCTime(),
					r.getEventName(),
					String.format("%08x", r.check) + (r.isValid() ? "" : " (błąd)") });
		}
	}
}
