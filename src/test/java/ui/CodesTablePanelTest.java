/*
 * Exercises the event codes table. Codes are read from the device, edited in column 2, written,
 * and read back. The restore-defaults button is shown to change only the local table until the
 * codes are written. Global ComTask listeners on READ_CODES and WRITE_CODES bump a shared counter,
 * which clickTask compares before and after a click to know that the exchange ended. Cell edits go
 * through the table's own editor, so the panel's validation and the state kept by MAIN's codes
 * object run as they do in use.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import codes.CodesIO;

import testutil.Rig;

class CodesTablePanelTest {

	static Rig rig;
	static CodesTablePanel panel;
	static JTable table;
	/**
	 * Incremented on every callback of either codes task, whatever its state; clickTask only needs
	 * it to grow.
	 */
	static final AtomicInteger ended = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
		panel = MAIN.get().mainPanel.codesPanel;
		table = Rig.find(panel, JTable.class, x -> true);
		ComTask.addGlobalListener(TaskId.READ_CODES, (task, id, state) -> ended.incrementAndGet());
		ComTask.addGlobalListener(TaskId.WRITE_CODES, (task, id, state) -> ended.incrementAndGet());
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/** Clicks a button that talks to the device and waits until its task and dialog end. */
	static void clickTask(String text) {
		int before = ended.get();
		Rig.click(Rig.button(panel, text));
		// Waits for any new callback, then for the "Proszę czekać" dialog to close, so the table
		// has settled before the next step.
		Rig.waitFor(() -> ended.get() > before, 5000, text);
		Rig.dialogClosed("Proszę czekać", 5000);
	}

	/**
	 * Edits column 2 of the row through the cell editor and returns whether stopCellEditing
	 * accepted the text; false means the editor refused it and is still active.
	 */
	static boolean edit(int row, String text) throws Exception {
		return Rig.onEdt(() -> {
			table.editCellAt(row, 2);
			((JTextField)table.getEditorComponent()).setText(text);
			return table.getCellEditor().stopCellEditing();
		});
	}

	static Object code(int row) throws Exception {
		return Rig.onEdt(() -> table.getValueAt(row, 2));
	}

	@Test
	void readEditWriteReadBack() throws Exception {
		clickTask("Odczytaj kody");
		assertEquals(1130, code(1));
		assertEquals(CodesIO.State.READ, MAIN.get().codes.getState());

		assertTrue(edit(1, "4001"));
		assertTrue(edit(2, "4002"));
		assertFalse(edit(3, "abc"));
		rig.waitMessage("Kod zdarzenia musi być liczbą", 5000);
		// The rejected "abc" edit leaves the editor open, so it is cancelled before the write.
		Rig.onEdt(() -> { table.getCellEditor().cancelCellEditing(); return null; });
		assertEquals(CodesIO.State.CHANGED, MAIN.get().codes.getState());
		clickTask("Zapisz kody");

		// the defaults are only local until written: reading brings the written codes back
		Rig.onEdt(() -> { Rig.button(panel, "Przywróć domyślne").doClick(); return null; });
		assertEquals(1130, code(1));
		clickTask("Odczytaj kody");
		assertEquals(4001, code(1));
		assertEquals(4002, code(2));
		// Row 3 keeps 1137 because its "abc" edit was refused and never written.
		assertEquals(1137, code(3));

		Rig.onEdt(() -> { Rig.button(panel, "Przywróć domyślne").doClick(); return null; });
		clickTask("Zapisz kody");
		clickTask("Odczytaj kody");
		// Once the defaults have been written, row 2 reads back as its default, 3130.
		assertEquals(3130, code(2));
	}
}
