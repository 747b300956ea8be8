/*
 * Holds a frame as a list of byte values in raw and reads and writes its fields in place. The
 * constructor builds an outgoing frame whole, with the CRC over the payload only, and leaves the
 * sequence number for PacketSender to set. InputParser fills raw for an incoming frame, which is
 * then checked with isCrcOk and read with getWord. Static helpers build the payloads of the
 * password, parameter and bootloader requests.
 */
package ctrl.tasks;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import rep.Parameter;

/**
 * One frame of the transmitter protocol: 0xA5, destination, source, type, payload length (LE 16),
 * sequence number (LE 16), CRC-32 of the payload (LE 32), then the payload.
 */
public class Packet {

	public static final int START = 0xA5;
	public static final int HEADER_LEN = 12;
	public static final int MAX_LEN = 1040;

	public enum Type {
		Hello(0x01), HelloOk(0x02), BootOk(0x03), AuthRequired(0x04), Password(0x05),
		ParamQuery(0x10), ParamValues(0x11), ParamValuesPart(0x12),
		Ok(0x20), Error(0x21), Execute(0x22), SaveSettings(0x23),
		RecordsQuery(0x30), RecordsData(0x31),
		CodesQuery(0x40), CodesWrite(0x41), CodesData(0x42),
		BootCommand(0x50), BootCommandExt(0x51), BootRecord(0x52), BootRecordExt(0x53), UpgradePage(0x54);

		public final int code;

		Type(int code) {
			this.code = code;
		}

		/**
		 * Linear search; an unknown code gives null, which makes InputParser drop the frame.
		 */
		public static Type get(int code) {
			for (Type t : values())
				if (t.code == code)
					return t;
			return null;
		}
	}

	public List<Integer> raw = new ArrayList<>();

	public Packet() {
	}

	/** A frame toward the device with the given payload; its sequence number is set on sending. */
	public Packet(Type type, List<Integer> payload) {
		this(type, payload, MAIN.DEVICE_ADDRESS, MAIN.TERMINAL_ADDRESS, 0);
	}

	public Packet(Type type, List<Integer> payload, int dst, int src, int seq) {
		raw.add(START);
		raw.add(dst);
		raw.add(src);
		raw.add(type.code);
		raw.add(payload.size() & 0xFF);
		// The length goes low byte first: a 300-byte payload gives 0x2C, 0x01.
		raw.add(payload.size() >> 8);
		raw.add(seq & 0xFF);
		raw.add((seq >> 8) & 0xFF);
		long crc = crc(payload, 0, payload.size());
		for (int i = 0; i < 4; i++)
			raw.add((int) (crc >> (8 * i)) & 0xFF);
		raw.addAll(payload);
	}

	public static long crc(List<Integer> bytes, int from, int len) {
		CRC32 crc = new CRC32();
		// CRC32.update(int) takes the low eight bits of each value.
		for (int i = from; i < from + len; i++)
			crc.update(bytes.get(i));
		return crc.getValue();
	}

	public Type getType() {
		return Type.get(raw.get(3));
	}

	public int getSeq() {
		return raw.get(6) | (raw.get(7) << 8);
	}

	public void setSeq(int seq) {
		raw.set(6, seq & 0xFF);
		raw.set(7, (seq >> 8) & 0xFF);
	}

	public int getDestination() {
		return raw.get(1);
	}

	/** True when the CRC field matches the payload. */
	public boolean isCrcOk() {
		// getWord(-1) reads offset 8, the CRC field, and compares it with the CRC32 of everything
		// after the header.
		return getWord(-1) == crc(raw, HEADER_LEN, raw.size() - HEADER_LEN);
	}

	/** The LE 32-bit word at 12 + 4 * i; -1 is the CRC field. */
	public long getWord(int i) {
		int o = HEADER_LEN + 4 * i;
		// A word beyond the end of the frame reads as 0, so a short reply gives zeros rather than
		// an exception.
		if (o + 4 > raw.size())
			return 0;
		return MAIN.makeLEWord(raw.get(o), raw.get(o + 1), raw.get(o + 2), raw.get(o + 3));
	}

	public List<Integer> getPayload() {
		// Returns a copy, so changing it leaves raw alone.
		return new ArrayList<>(raw.subList(HEADER_LEN, raw.size()));
	}

	public byte[] toBytes() {
		byte[] b = new byte[raw.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (int) raw.get(i);
		return b;
	}

	/**
	 * Low byte first: 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
	 */
	public static void addWord(List<Integer> payload, long word) {
		for (int i = 0; i < 4; i++)
			payload.add((int) (word >> (8 * i)) & 0xFF);
	}

	public static void addShort(List<Integer> payload, int value) {
		payload.add(value & 0xFF);
		payload.add((value >> 8) & 0xFF);
	}

	/** ParamQuery: count, then the ids; ParamValues: count, then each id with its value. */
	public Packet buildParamPacket(Type type, List<Parameter> params) {
		List<Integer> payload = new ArrayList<>();
		// Each ParamQuery id is the parameter's ordinal as a u16.
		payload.add(params.size());
		for (Parameter p : params) {
			if (type == Type.ParamQuery)
				addShort(payload, p.ordinal());
			else
				p.encode(payload);
		}
		return new Packet(type, payload);
	}

	public static Packet getPasswordPacket(String password) {
		List<Integer> payload = new ArrayList<>();
		byte[] b = password.getBytes(Parameter.CHARSET);
		// Always PSW_STR_LEN bytes: a shorter password is padded with zeros and a longer one is
		// cut.
		for (int i = 0; i < MAIN.PSW_STR_LEN; i++)
			payload.add(i < b.length ? b[i] & 0xFF : 0);
		return new Packet(Type.Password, payload);
	}

	public static Packet buildBootloaderCommand(long command) {
		List<Integer> payload = new ArrayList<>();
		addWord(payload, command);
		return new Packet(Type.BootCommand, payload);
	}

	public static Packet buildBootloaderCommandExt(long command, long argument) {
		List<Integer> payload = new ArrayList<>();
		addWord(payload, command);
		addWord(payload, argument);
		return new Packet(Type.BootCommandExt, payload);
	}

	@Override
	public String toString() {
		// Type and sequence number, then every byte of the frame in hex.
		StringBuilder sb = new StringBuilder(String.valueOf(getType())).append('[').append(getSeq()).append("]:");
		for (int b : raw)
			sb.append(String.format(" %02X", b));
		return sb.toString();
	}
}
