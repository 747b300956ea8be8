package rep;

import ctrl.MAIN;

import java.util.Arrays;
import java.util.zip.CRC32;

import util.Time;

/**
 * One event of the transmitter's log: its slot address, index, UTC time, event word and check
 * word (CRC-32 of the first 12 bytes of the record).
 */
public class Record {

	public final long address, index, time, event, check;

	private Record(long[] bin) {
		address = bin[0];
		index = bin[1];
		time = bin[2];
		event = bin[3];
		check = bin[4];
	}

	/** From {address, index, time, event, check}; missing values count as 0. */
	public static Record newRecord(long[] bin) {
		// The array is copied: a shorter one is padded with zeros, a longer one is cut to five.
		// Changes to the caller's array do not reach the record.
		return new Record(Arrays.copyOf(bin, 5));
	}

	public long[] toBin() {
		return new long[] { address, index, time, event, check };
	}

	public boolean isValid() {
		CRC32 crc = new CRC32();
		// 12 bytes: index, time and event, 4 bytes each, low byte first. The address is not
		// covered, so it never affects validity.
		for(long word : new long[] { index, time, event }) {
			for(int i = 0; i < 4; i++) {
				crc.update((int)(word >> (8 * i)) & 0xFF);
			}
		}
		return crc.getValue() == check;
	}

	public String getEventName() {
		if(!isValid()) {
			return "Uszkodzony zapis (błędna suma kontrolna)";
		}
		// Only the low byte of the event word names the event.
		int number = (int)(event & 0xFF);
		return MAIN.device != null ? MAIN.device.getEventName(number) : "Zdarzenie " + number;
	}

	public String getLocalTime() {
		// The time is cast to int here, while getUTCTime passes it uncut.
		return Time.secToLocalTimeDate((int)time);
	}

	public String getUTCTime() {
		return Time.sec2TimeDate(time, 1970);
	}
}
