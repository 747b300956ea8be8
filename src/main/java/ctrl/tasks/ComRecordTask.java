/*
 * Splits the readout ranges into queries of at most MAX_CHUNK records, sends one query per reply,
 * and turns each RecordsData answer into records. The next query is added only after an answer has
 * been parsed, so ComTask sends it, and the task ends RESP_OK after the last one.
 */
package ctrl.tasks;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.List;

import rep.Database;
import rep.Record;

/**
 * READ_RECORDS: reads the log range that the DB_* parameters give (Database.readoutRanges) in
 * RecordsQuery chunks, one after another, and adds each record to the Database.
 */
public class ComRecordTask extends ComTask {

	public static final int MAX_CHUNK = 64;

	private final List<long[]> queries = new ArrayList<>();
	private int next;
	private int total;
	private volatile int received;
	private volatile boolean stopped;

	public ComRecordTask(TaskId id) {
		super(id);
		if(id == TaskId.READ_RECORDS) {
			for(long[] range : Database.readoutRanges()) {
				// Ranges are byte addresses stepped MAX_CHUNK records at a time; a range of 150
				// records gives queries of 64, 64 and 22, and a tail shorter than one record gives
				// 0 and is skipped.
				for(long a = range[0]; a < range[1]; a += MAX_CHUNK * Database.RECORD_SIZE) {
					int n = (int)Math.min(MAX_CHUNK, (range[1] - a) / Database.RECORD_SIZE);
					if(n > 0) {
						queries.add(new long[] { a, n });
						total += n;
					}
				}
			}
			addNextQuery();
		}
	}

	private void addNextQuery() {
		if(stopped || next >= queries.size()) {
			return;
		}
		long[] q = queries.get(next++);
		List<Integer> payload = new ArrayList<>();
		Packet.addWord(payload, q[0]);
		Packet.addShort(payload, (int)q[1]);
		addOutPacket(new Packet(Packet.Type.RecordsQuery, payload));
	}

	@Override
	public void parseResponse() {
		Packet in = getLastInPacket();
		List<Integer> raw = in.raw;
		// count is the u16 at the start of the payload, or -1 when the frame is too short to hold
		// it.
		int count = raw.size() >= Packet.HEADER_LEN + 2 ? raw.get(Packet.HEADER_LEN) | (raw.get(Packet.HEADER_LEN + 1) << 8) : -1;
		if(in.getType() != Packet.Type.RecordsData || count < 0 || raw.size() < Packet.HEADER_LEN + 2 + count * Database.RECORD_SIZE) {
			setState(State.RESP_ERROR);
			return;
		}
		long address = getLastSentPacket().getWord(0);
		for(int i = 0; i < count; i++) {
			long[] bin = new long[5];
			// Each record's address is the query's start address plus its index times RECORD_SIZE;
			// its first 16 bytes become four LE words.
			bin[0] = address + i * Database.RECORD_SIZE;
			int o = Packet.HEADER_LEN + 2 + i * Database.RECORD_SIZE;
			for(int w = 0; w < 4; w++, o += 4) {
				bin[w + 1] = MAIN.makeLEWord(raw.get(o), raw.get(o + 1), raw.get(o + 2), raw.get(o + 3));
			}
			MAIN.getDatabase().add(Record.newRecord(bin));
		}
		received += count;
		addNextQuery();
	}

	/** No further chunk is asked for; the task ends with the answer to the current one. */
	public void stop() {
		stopped = true;
	}

	public int getTotal() {
		return total;
	}

	public int getReceived() {
		return received;
	}
}
