package rep;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComRecordTask;
import ctrl.tasks.TaskId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import util.Common;
import util.XPrintF;

/**
 * The event log records shown in the Records tab, and their readout from the device.
 */
public class Database {

	/**
	 * Bytes one record slot takes in the device's log area; capacity() divides by it.
	 */
	public static final int RECORD_SIZE = 16;

	/** Table order: true by index, false by address. */
	public static boolean indexSort = true;

	private static final List<Record> records = new ArrayList<>();

	final MAIN main;

	private volatile boolean reading;
	private volatile boolean stopped;
	private volatile ComRecordTask task;
	private volatile String error;

	public Database(MAIN main) {
		this.main = main;
	}

	public static void clear() {
		synchronized(records) {
			records.clear();
		}
	}

	/** Number of record slots between DB_START and DB_END. */
	public static long capacity() {
		// For example DB_START 0x1000 and DB_END 0x2000 give 4096 / 16 = 256 slots. An end below
		// the start gives 0, not a negative count.
		return Math.max(0, (Parameter.DB_END.value - Parameter.DB_START.value) / RECORD_SIZE);
	}

	/**
	 * Address ranges {from, to} holding records, oldest first: DB_START..DB_FREE_RECORD, preceded
	 * by DB_FREE_RECORD..DB_END once the ring is full.
	 */
	public static List<long[]> readoutRanges() {
		long start = Parameter.DB_START.value;
		long end = Parameter.DB_END.value;
		long free = Parameter.DB_FREE_RECORD.value;
		List<long[]> ranges = new ArrayList<>();
		// Pointers that do not fit together give no range, so nothing is read.
		if(end <= start || free < start || free > end) {
			return ranges;
		}
		// Once the next index has reached the slot count, the ring has wrapped. The slots from
		// DB_FREE_RECORD to DB_END then hold the older records, so they come first.
		if(Parameter.DB_NEXT_IDX.value >= capacity()) {
			ranges.add(new long[] { free, end });
		}
		ranges.add(new long[] { start, free });
		return ranges;
	}

	/** The records in table order. */
	public static List<Record> getRecords() {
		List<Record> list;
		synchronized(records) {
			list = new ArrayList<>(records);
		}
		// Sorted on the copy, so the lock is held only while copying.
		list.sort(indexSort ? Comparator.comparingLong((Record r) -> r.index) : Comparator.comparingLong((Record r) -> r.address));
		return list;
	}

	public void add(Record record) {
		synchronized(records) {
			records.add(record);
		}
	}

	public List<long[]> getAllRecordsBin() {
		List<long[]> list = new ArrayList<>();
		for(Record r : getRecords()) {
			list.add(r.toBin());
		}
		return list;
	}

	/** Starts reading the device's log on a thread of its own; returns at once. */
	public synchronized void startReadout() {
		// The method is synchronized, so two calls cannot both pass this check and start two
		// threads.
		if(reading) {
			return;
		}
		reading = true;
		stopped = false;
		error = null;
		task = null;
		new Thread(this::readout, "RecordReadout").start();
	}

	private void readout() {
		try {
			// Cleared first so the table shows only what this readout brings.
			clear();
			// The four log pointers are read before the records, because readoutRanges() works
			// from them.
			Common.executeTask(new ComParamTask(new ArrayList<>(Arrays.asList(Parameter.DB_NEXT_IDX, Parameter.DB_FREE_RECORD, Parameter.DB_START, Parameter.DB_END)), false));
			if(!stopped) {
				task = new ComRecordTask(TaskId.READ_RECORDS);
				// stopReadout() may have run after the check above, while task was still null.
				// Checking again stops the new task as well.
				if(stopped) {
					task.stop();
				}
				Common.executeTask(task);
			}
			XPrintF.xprintfn("RECORDS: %d read", getReadCount());
		}
		catch(Exception e) {
			XPrintF.xeprintfn("RECORDS: %s", e.getMessage());
			error = "Wystąpił błąd komunikacji z urządzeniem podczas odczytywania rejestratora";
		}
		finally {
			Common.runOnEDT(() -> {
				if(main.mainPanel != null) {
					main.mainPanel.recordPanel.recordTable.reload();
				}
			});
			reading = false;
		}
	}

	/** Ends the readout after the chunk being read; what was read stays. */
	public void stopReadout() {
		stopped = true;
		ComRecordTask t = task;
		if(t != null) {
			t.stop();
		}
	}

	public boolean isReading() {
		return reading;
	}

	public int getReadCount() {
		ComRecordTask t = task;
		return t == null ? 0 : t.getReceived();
	}

	public int getReadTotal() {
		ComRecordTask t = task;
		return t == null ? 0 : t.getTotal();
	}

	/** The message of the last readout's failure, null when it did not fail. */
	public String getError() {
		return error;
	}
}
