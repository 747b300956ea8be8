package ui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class RecordTable extends JTable {

	public RecordTable() {
		super(new DefaultTableModel(new Object[] { "Indeks", "Adres", "Czas", "Czas UTC", "Zdarzenie", "CRC" }, 0));
	}

	public void reload() {
	}
}
