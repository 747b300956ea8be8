/*
 * Tests saving and loading the event recorder table. An empty table refuses to save. Four records
 * read from the device are saved to log.streg and loaded back after the port is closed. Three bad
 * files are then refused without changing the table. The Rig is started with the arguments
 * "--events" and "3", and files are chosen by queuing them in rig.files before the button that
 * asks for one is pressed.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Rig;

class RecordFileTest {

	static Rig rig;
	static RecordPanel panel;

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start("--events", "3");
		panel = MAIN.get().mainPanel.recordPanel;
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/**
	 * Joins columns 0 to 2 of each row, so two tables can be compared as lists of strings.
	 */
	static List<String> rows() throws Exception {
		return Rig.onEdt(() -> {
			List<String> rows = new ArrayList<>();
			for(int r = 0; r < panel.recordTable.getRowCount(); r++) {
				rows.add(panel.recordTable.getValueAt(r, 0) + " " + panel.recordTable.getValueAt(r, 1) + " " + panel.recordTable.getValueAt(r, 2));
			}
			return rows;
		});
	}

	/** Chooses the file in "Wczytaj z pliku" and waits for the message, if one is given. */
	void load(File file, String message) {
		rig.files.add(file);
		Rig.click(Rig.button(panel, "Wczytaj z pliku"));
		if(message != null) {
			rig.waitMessage(message, 5000);
		}
	}

	@Test
	void savedRecordsLoadBack() throws Exception {
		Rig.click(Rig.button(panel, "Wyczyść tablicę"));
		Rig.click(Rig.button(panel, "Zapisz do pliku"));
		rig.waitMessage("lista jest pusta", 5000);

		Rig.click(Rig.button(panel, "Odczytaj rejestrator"));
		Rig.waitFor(() -> panel.recordTable.getRowCount() == 4, 10000, "4 records read");
		List<String> read = rows();
		// Queued without an extension; the save adds .streg, as the wait for log.streg shows.
		rig.files.add(new File(rig.dir, "log"));
		Rig.click(Rig.button(panel, "Zapisz do pliku"));
		File saved = new File(rig.dir, "log.streg");
		Rig.waitFor(saved::exists, 5000, "log.streg");

		AbstractButton load = Rig.button(panel, "Wczytaj z pliku");
		// Loading stays disabled while the port is open, and the tooltip asks for the COM port to
		// be closed.
		assertFalse(load.isEnabled());
		assertEquals("Aby wczytać zamknij port COM", load.getToolTipText());
		Rig.click(Rig.button(MAIN.get().mainPanel.comPanel, "Zamknij"));
		Rig.waitFor(load::isEnabled, 5000, "loading enabled");
		Rig.click(Rig.button(panel, "Odczytaj rejestrator"));
		rig.waitMessage("Brak połączenia z nadajnikiem", 5000);

		Rig.click(Rig.button(panel, "Wyczyść tablicę"));
		Rig.waitFor(() -> panel.recordTable.getRowCount() == 0, 5000, "empty table");
		load(saved, null);
		Rig.waitFor(() -> panel.recordTable.getRowCount() == 4, 5000, "records loaded");
		assertEquals(read, rows());

		// refused: another device's log, a file of another kind, a name without .streg
		File other = new File(rig.dir, "other.streg");
		// Written in the form of another device's log: a name string, a list holding one long[5],
		// and one long[5]; it is refused with a message naming ST-INNY.
		try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(other))) {
			oos.writeObject("ST-INNY");
			oos.writeObject(new ArrayList<>(List.of(new long[5])));
			oos.writeObject(new long[5]);
		}
		load(other, "rejestratora urządzenia ST-INNY");
		try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(other))) {
			// A lone Integer is refused as not being recorder data.
			oos.writeObject(Integer.valueOf(1));
		}
		load(other, "nie jest poprawnym plikiem danych rejestratora");
		// The log file without an extension is refused because of its name.
		load(new File(rig.dir, "log"), "rozszerzeniem *.streg");
		// After all three refusals, the table still holds the four loaded rows.
		assertEquals(read, rows());
	}
}
