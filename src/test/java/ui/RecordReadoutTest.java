/*
 * Drives the "Odczytaj rejestrator" button of the record panel against a device started with an
 * eight-record ring and four extra events, and checks the table rows against a list built from the
 * device's next-record index. A global listener on READ_RECORDS stores the finished readout task
 * in a shared static field. read() clears that field before each click and waits for it to be set,
 * so each test inspects the task of its own readout. The second test keeps saving settings until
 * the index passes the ring size, so that the readout has to wrap around.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComRecordTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.Parameter;

import testutil.Rig;
import util.Common;

class RecordReadoutTest {

	static Rig rig;
	static RecordPanel panel;
	/**
	 * Volatile so that a value written in the listener is seen by the waiting condition in read(),
	 * which may run on another thread.
	 */
	static volatile ComRecordTask lastReadout;

	@BeforeAll
	static void start() throws Exception {
		// a ring of 8 records holding 5 at start
		rig = Rig.start("--capacity", "8", "--events", "4");
		panel = MAIN.get().mainPanel.recordPanel;
		ComTask.addGlobalListener(TaskId.READ_RECORDS, (task, id, state) -> lastReadout = (ComRecordTask)task);
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/** Clicks "Odczytaj rejestrator" and returns the table's rows: index, time, event. */
	static List<String> read() throws Exception {
		lastReadout = null;
		Rig.click(Rig.button(panel, "Odczytaj rejestrator"));
		// Both conditions must hold: a task has ended, and the database no longer reports a read
		// in progress. Only then is the table filled.
		Rig.waitFor(() -> lastReadout != null && !MAIN.getDatabase().isReading(), 10000, "readout");
		Rig.dialogClosed("Odczyt rejestratora", 5000);
		return Rig.onEdt(() -> {
			List<String> rows = new ArrayList<>();
			for(int r = 0; r < panel.recordTable.getRowCount(); r++) {
				// A row joins column 0 (index) and column 2 (event). The time in column 1 changes
				// from run to run, so it is only checked for its yyyy-MM-dd HH:mm:ss shape.
				rows.add(panel.recordTable.getValueAt(r, 0) + " " + panel.recordTable.getValueAt(r, 2));
				assertTrue(((String)panel.recordTable.getValueAt(r, 1)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			}
			return rows;
		});
	}

	static void saveSettings() throws Exception {
		Common.executeTask(new ComTask(TaskId.SAVE_SETTINGS));
	}

	/** What the stand-in holds once next events were logged: 0 at start, 4 alarms, then saves. */
	static List<String> expected(long next) {
		List<String> rows = new ArrayList<>();
		// The ring keeps at most eight records, so only indices from next-8 to next-1 remain. For
		// next = 6 the rows are 0 to 5; for next = 11 they are 3 to 10. Index 0 is the start
		// event, 1 to 4 are the four alarms, and every later index is a settings save.
		for(long i = Math.max(0, next - 8); i < next; i++) {
			rows.add(i + (i == 0 ? " Start systemu" : i < 5 ? " Alarm wygenerowany" : " Zmiana ustawień"));
		}
		return rows;
	}

	@Test
	void readoutShowsTheLogNewestLast() throws Exception {
		List<String> rows = read();
		// Read after read() so that the expected list uses the index as it stands once the readout
		// has finished.
		long next = Parameter.DB_NEXT_IDX.value;
		assertEquals(expected(next), rows);
		assertEquals(3, panel.recordTable.getColumnCount());

		// the stand-in logs a settings save; reading again shows it too
		saveSettings();
		// One save adds exactly one record, so the expected window moves by one.
		assertEquals(expected(next + 1), read());
	}

	@Test
	void wrappedLogIsReadFromTheFreeSlotOn() throws Exception {
		read();
		// The start value is taken once, from whatever index the earlier readout left. For
		// example, from 6 the loop makes five saves and brings the index to 11, past the eight
		// slots.
		for(long n = Parameter.DB_NEXT_IDX.value; n < 11; n++) {
			saveSettings();
		}
		List<String> rows = read();
		assertEquals(expected(Parameter.DB_NEXT_IDX.value), rows);
		// DB_FREE_RECORD..DB_END was asked for first, DB_START..DB_FREE_RECORD last
		long start = Parameter.DB_START.value;
		long free = Parameter.DB_FREE_RECORD.value;
		// A free slot away from DB_START forces the readout to split into two requests.
		assertNotEquals(start, free);
		// After wrapping, all eight slots hold records.
		assertEquals(8, lastReadout.getTotal());
		assertEquals(start, lastReadout.getLastSentPacket().getWord(0));
		// The last request began at DB_START and asked for (free - start) / 16 records, at 16
		// bytes per record. With free three records past start, the count is 3. Byte 16 of the raw
		// packet carries that count.
		assertEquals((free - start) / 16, lastReadout.getLastSentPacket().raw.get(16).longValue());
	}
}
