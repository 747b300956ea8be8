/*
 * STAND-IN, NOT THE REAL DEVICE. A plain stand-in for the GSM alarm transmitter, run as its own
 * process behind a socat pseudo-terminal pair (stubs/device.sh), so that the program can be
 * used and tested without the hardware. The project's Parameter enum is its parameter memory. It
 * keeps written values, the password hash, the event codes block and an event log, counts firmware
 * pages, and answers every frame from that state. It has no modem, inputs or outputs: their status
 * values are derived from its clock and settings.
 *
 * java -cp target/st-konfigurator.jar:target/test-classes stubs.DeviceStub PTY [--password TEXT]
 *     [--capacity N] [--page-size N] [--max-pages N] [--events N]
 */
package stubs;

import static rep.Parameter.*;

import codes.CodesIO;
import codes.GARTDefaultDevice;

import ctrl.MAIN;
import ctrl.tasks.ComUpgradeTask;
import ctrl.tasks.Packet;
import ctrl.tasks.Packet.Type;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.omg.CORBA.IntHolder;

import rep.LineType;
import rep.Parameter;

public class DeviceStub {

	static final long ENTER_BOOTLOADER = 0xABCD1234L;
	static final long DB_BASE = 0x10000;
	static final int ERR_AUTH = 1, ERR_BUSY = 2, ERR_RANGE = 3, ERR_PAGE = 4, ERR_COMMAND = 5;
	static final int EV_START = 0, EV_SETTINGS = 10, EV_ALARM = 11;

	final InputStream in;
	final OutputStream out;
	long passwordHash;
	boolean authorized;
	long startMs = System.currentTimeMillis();
	long rtcOffset;
	long settingsVersion = System.currentTimeMillis() / 1000;
	List<Integer> codes;
	final int capacity;
	final long[][] log;
	long nextIdx;
	boolean bootloader;
	final int pageSize, maxPages;
	int pages;
	final long[] startValues = new long[Parameter.values().length];
	final String[] startStrings = new String[Parameter.values().length];

	DeviceStub(String pty, String[] args) throws IOException {
		int cap = 1024, ps = 256, mp = 512, events = 0;
		for (int i = 1; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--password":
				passwordHash = hash(args[i + 1]);
				break;
			case "--capacity":
				cap = Integer.parseInt(args[i + 1]);
				break;
			case "--page-size":
				ps = Integer.parseInt(args[i + 1]);
				break;
			case "--max-pages":
				mp = Integer.parseInt(args[i + 1]);
				break;
			case "--events":
				events = Integer.parseInt(args[i + 1]);
				break;
			default:
				throw new IllegalArgumentException(args[i]);
			}
		}
		capacity = cap;
		log = new long[cap][];
		pageSize = ps;
		maxPages = mp;
		out = new FileOutputStream(pty);
		in = new FileInputStream(pty);
		setDefaults();
		for (Parameter p : Parameter.values()) {
			startValues[p.ordinal()] = p.value;
			startStrings[p.ordinal()] = p.string;
		}
		codes = defaultCodes();
		log(EV_START, 0);
		for (int i = 0; i < events; i++)
			log(EV_ALARM, i % 8);
	}

	static long hash(String password) {
		CRC32 crc = new CRC32();
		crc.update(password.getBytes(Parameter.CHARSET));
		return crc.getValue();
	}

	static List<Integer> defaultCodes() {
		CodesIO io = new CodesIO(new GARTDefaultDevice().createDevice());
		io.resetCodesToDefault();
		return io.generateCodesBlock();
	}

	static void text(Parameter p, String s) {
		p.string = s;
	}

	void setDefaults() {
		for (Parameter p : Parameter.values())
			if (p.isText())
				p.string = "";
			else
				p.setValue(0);
		DEVICE_ID.setValue(0x00012345);
		text(DEVICE_NAME, "ST-GNSvEC");
		text(SYS_COMPILATION_DATE, "2024-05-10 12:00");
		SYS_FIRMWARE_REVISION.setValue(MAIN.MAX_FW_VERSION);
		for (int i = 0; i < 8; i++) {
			offset(ADC_LINE_0_TYPE, i).setValue(LineType.NO.code);
			offset(ADC_LINE_0_DELAY_DS, i).setValue(5);
		}
		ADC_TIMED_INPUTS_SENS_DS.setValue(10);
		SYS_ARMING_DELAY_S.setValue(30);
		SYS_DISARMING_DELAY_S.setValue(30);
		ADC_LVL_BAT_LO_M_V.setValue(11500);
		ADC_LVL_BAT_HI_M_V.setValue(13800);
		ADC_LVL_EOL1_LO_M_V.setValue(1000);
		ADC_LVL_EOL2_HI_M_V.setValue(4000);
		ADC_LVL_EOL_RESISTORS_H_W.setValue(2200);
		OUTPUT_0_DURATION_MS.setValue(1000);
		OUTPUT_1_DURATION_MS.setValue(1000);
		POWER_LOW_BAT_ALARM_DELAY.setValue(60);
		BATTERY_ALARM_INTERVAL.setValue(60);
		POWER_NO_ACC_ALARM_DELAY_S.setValue(300);
		POWER_BAT_TEST_PERIOD_M.setValue(60);
		POWER_MAX_CURRENT_M_A.setValue(1000);
		text(MODEM_APN_NAME, "internet");
		MODEM_UDP_SERVER_1_PORT.setValue(5000);
		MODEM_UDP_SERVER_2_PORT.setValue(5000);
		MODEM_CONTROL_SERVER_PORT.setValue(6000);
		SYS_TEST_INTERVAL_S.setValue(86400);
		MODEM_RETRIES_UDP.setValue(3);
		MODEM_TIMEOUT_UDPCONFIRM_S.setValue(10);
		MODEM_TIMEOUT_SMSCONFIRM_S.setValue(60);
		MODEM_NONCON_MALF_ON_DELAY.setValue(600);
		MODEM_ALARM_SPAM_LIMIT_VALUE_N.setValue(10);
		MODEM_ALARM_SPAM_LIMIT_WINDOW_M.setValue(10);
		MODEM_ALARM_SPAM_LIMIT_BLACKOUT_M.setValue(30);
		MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN.setValue(60);
		MODEM_TIMEOUT_REPORT_GLOBAL_S.setValue(600);
		MODEM_CONNECTION_TEST_INTERVAL_S.setValue(300);
		CLOCK_SYNC_INTERVAL_S.setValue(3600);
		text(MODEM_IMEI, "356938035643809");
		text(MODEM_OPERATOR, "Plus");
		MODEM_REG.setValue(1);
		MODEM_CSQ.setValue(20);
		MODEM_STATE.setValue(3);
	}

	long now() {
		return System.currentTimeMillis() / 1000 + rtcOffset;
	}

	/** The values that come from the stand-in's clock and settings rather than from writes. */
	void updateLiveValues() {
		long up = (System.currentTimeMillis() - startMs) / 1000;
		RTC_SEC.setValue(now());
		TIMER_S.setValue(up);
		PSWD_HASH_1.setValue(passwordHash != 0 ? 1 : 0);
		DB_START.setValue(DB_BASE);
		DB_END.setValue(DB_BASE + 16L * capacity);
		DB_NEXT_IDX.setValue(nextIdx);
		DB_FREE_RECORD.setValue(DB_BASE + 16L * (nextIdx % capacity));
		POWER_VOLTAGE_M_V.setValue(13650);
		POWER_CURRENT_M_A.setValue(120);
		POWER_TEMP_0.setValue(24);
		for (int i = 0; i < 8; i++)
			offset(ADC_LINE_0_VOLTAGE_M_V, i).setValue(offset(ADC_LINE_0_TYPE, i).value == LineType.Off.code ? 0 : 2500);
		SYS_TAMPER.setValue(0);
		for (int i = 0; i < 2; i++)
			offset(SYS_OUTPUT_0_STATE_BITS, i).setValue(offset(OUTPUT_0_TYPE, i).value != 0 ? 1 : 0);
		SYS_TOTAL_CONNECTED_TIME_S.setValue(up);
		SYS_LAST_CONNECTED_TIME_S.setValue(now() - up);
		SYS_TOTAL_BYTES_SENT.setValue(up * 12);
		SYS_TOTAL_BYTES_RECEIVED.setValue(up * 8);
	}

	void log(int event, int detail) {
		long[] r = { nextIdx, now(), event | (detail << 8) };
		log[(int) (nextIdx % capacity)] = r;
		nextIdx++;
	}

	void send(Type type, List<Integer> payload, int seq) throws IOException {
		out.write(new Packet(type, payload, MAIN.TERMINAL_ADDRESS, MAIN.DEVICE_ADDRESS, seq).toBytes());
		out.flush();
	}

	void send(Type type, int seq, long... words) throws IOException {
		List<Integer> payload = new ArrayList<>();
		for (long w : words)
			Packet.addWord(payload, w);
		send(type, payload, seq);
	}

	void error(int code, int seq) throws IOException {
		List<Integer> payload = new ArrayList<>();
		payload.add(code);
		send(Type.Error, payload, seq);
	}

	void greet(Type type, int seq) throws IOException {
		send(type, seq, DEVICE_ID.value, settingsVersion, SYS_FIRMWARE_REVISION.value);
	}

	long[] bootRecordExt() {
		return new long[] { pageSize, maxPages, pages, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	void handle(Packet p) throws IOException {
		int seq = p.getSeq();
		List<Integer> raw = p.raw;
		Type type = p.getType();
		if (type == Type.Hello) {
			authorized = passwordHash == 0;
			greet(authorized ? Type.HelloOk : Type.AuthRequired, seq);
			return;
		}
		if (type == Type.Password) {
			byte[] b = new byte[raw.size() - Packet.HEADER_LEN];
			int n = 0;
			while (n < b.length && raw.get(Packet.HEADER_LEN + n) != 0) {
				b[n] = (byte) (int) raw.get(Packet.HEADER_LEN + n);
				n++;
			}
			authorized = passwordHash == 0 || hash(new String(b, 0, n, Parameter.CHARSET)) == passwordHash;
			if (authorized)
				send(Type.Ok, new ArrayList<>(), seq);
			else
				error(ERR_AUTH, seq);
			return;
		}
		if (!authorized && passwordHash != 0) {
			greet(Type.AuthRequired, seq);
			return;
		}
		if (bootloader && type != Type.BootCommand && type != Type.BootCommandExt && type != Type.UpgradePage) {
			error(ERR_BUSY, seq);
			return;
		}
		switch (type) {
		case ParamQuery:
			answerQuery(raw, seq);
			break;
		case ParamValues: {
			IntHolder pos = new IntHolder(Packet.HEADER_LEN + 1);
			int count = raw.get(Packet.HEADER_LEN);
			for (int i = 0; i < count; i++) {
				Parameter w = Parameter.loadFromBites(raw, pos, false, false);
				if (w == null)
					break;
				if (w == PSWD_HASH_1)
					passwordHash = w.value & 0xFFFFFFFFL;
				if (w == RTC_SEC)
					rtcOffset = w.value - System.currentTimeMillis() / 1000;
			}
			updateLiveValues();
			send(Type.Ok, new ArrayList<>(), seq);
			break;
		}
		case Execute:
			execute(MODEM_COMMAND.value);
			send(Type.Ok, new ArrayList<>(), seq);
			break;
		case SaveSettings:
			settingsVersion = now();
			log(EV_SETTINGS, 0);
			send(Type.Ok, new ArrayList<>(), seq);
			break;
		case RecordsQuery:
			answerRecords(p, seq);
			break;
		case CodesQuery:
			send(Type.CodesData, codes, seq);
			break;
		case CodesWrite:
			codes = p.getPayload();
			send(Type.Ok, new ArrayList<>(), seq);
			break;
		case BootCommand:
			if (p.getWord(0) != ENTER_BOOTLOADER) {
				error(ERR_COMMAND, seq);
				break;
			}
			bootloader = true;
			System.out.println("stand-in: bootloader entered");
			send(Type.BootRecord, seq, 0xB0070000L, SYS_FIRMWARE_REVISION.value, pageSize, maxPages, pages, 0, 0, 0);
			break;
		case BootCommandExt:
			bootCommand(p.getWord(0), seq);
			break;
		case UpgradePage: {
			long page = p.getWord(0);
			int len = raw.size() - Packet.HEADER_LEN - 4;
			if (!bootloader || page != pages || page >= maxPages || len > pageSize || len <= 0) {
				System.out.println("stand-in: page " + page + " refused");
				error(ERR_PAGE, seq);
				break;
			}
			pages++;
			send(Type.Ok, new ArrayList<>(), seq);
			break;
		}
		default:
			error(ERR_COMMAND, seq);
		}
	}

	void bootCommand(long command, int seq) throws IOException {
		if (command == ComUpgradeTask.UPGRADE_INFO_CMD && bootloader) {
			send(Type.BootRecordExt, seq, bootRecordExt());
		} else if (command == ComUpgradeTask.UPGRADE_RESET_CMD && bootloader) {
			pages = 0;
			send(Type.BootRecordExt, seq, bootRecordExt());
		} else if (command == 0) {
			send(Type.Ok, new ArrayList<>(), seq);
			System.out.println("stand-in: leaving the bootloader, " + pages + " pages received; restarting");
			bootloader = false;
			authorized = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			startMs = System.currentTimeMillis();
			log(EV_START, 0);
			greet(Type.BootOk, 0);
		} else {
			error(ERR_COMMAND, seq);
		}
	}

	void execute(long command) {
		System.out.printf("stand-in: command 0x%04X%n", command);
		if (command == rep.Command.CommandAddAlarm) {
			log(EV_ALARM, 0);
		} else if (command == rep.Command.CommandAdd10Alarms) {
			for (int i = 0; i < 10; i++)
				log(EV_ALARM, i % 8);
		} else if (command == rep.Command.ResetSettingsToFactoryDefaults) {
			for (Parameter p : Parameter.values()) {
				p.value = startValues[p.ordinal()];
				p.string = startStrings[p.ordinal()];
			}
			codes = defaultCodes();
		}
	}

	void answerQuery(List<Integer> raw, int seq) throws IOException {
		updateLiveValues();
		int count = raw.get(Packet.HEADER_LEN);
		List<Integer> values = new ArrayList<>();
		int n = 0;
		boolean part = false;
		for (int i = 0; i < count; i++) {
			int o = Packet.HEADER_LEN + 1 + 2 * i;
			if (o + 2 > raw.size())
				break;
			int id = raw.get(o) | (raw.get(o + 1) << 8);
			if (id >= Parameter.values().length)
				continue;
			Parameter p = Parameter.values()[id];
			if (Packet.HEADER_LEN + 1 + values.size() + p.length() > Packet.MAX_LEN) {
				part = true;
				break;
			}
			p.encode(values);
			n++;
		}
		values.add(0, n);
		send(part ? Type.ParamValuesPart : Type.ParamValues, values, seq);
	}

	void answerRecords(Packet p, int seq) throws IOException {
		long address = p.getWord(0);
		int count = p.raw.get(Packet.HEADER_LEN + 4) | (p.raw.get(Packet.HEADER_LEN + 5) << 8);
		long end = DB_BASE + 16L * capacity;
		if (address < DB_BASE || (address - DB_BASE) % 16 != 0 || count > 64 || address + 16L * count > end) {
			error(ERR_RANGE, seq);
			return;
		}
		List<Integer> payload = new ArrayList<>();
		Packet.addShort(payload, count);
		for (int i = 0; i < count; i++) {
			long[] r = log[(int) ((address - DB_BASE) / 16) + i];
			List<Integer> rec = new ArrayList<>();
			for (int w = 0; w < 3; w++)
				Packet.addWord(rec, r == null ? 0xFFFFFFFFL : r[w]);
			Packet.addWord(rec, r == null ? 0xFFFFFFFFL : Packet.crc(rec, 0, 12));
			payload.addAll(rec);
		}
		send(Type.RecordsData, payload, seq);
	}

	void run() throws IOException {
		greet(Type.BootOk, 0);
		System.out.println("stand-in: running, device " + DEVICE_NAME.string + ", firmware " + SYS_FIRMWARE_REVISION.value);
		List<Integer> frame = new ArrayList<>();
		int b;
		while ((b = in.read()) >= 0) {
			if (frame.isEmpty() && b != Packet.START)
				continue;
			frame.add(b);
			if (frame.size() < 6)
				continue;
			int len = frame.get(4) | (frame.get(5) << 8);
			if (Packet.HEADER_LEN + len > Packet.MAX_LEN) {
				frame = new ArrayList<>();
				continue;
			}
			if (frame.size() < Packet.HEADER_LEN + len)
				continue;
			Packet p = new Packet();
			p.raw = frame;
			frame = new ArrayList<>();
			if (p.getType() != null && p.isCrcOk() && p.getDestination() == MAIN.DEVICE_ADDRESS)
				handle(p);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DeviceStub PTY [--password TEXT] [--capacity N] [--page-size N] [--max-pages N] [--events N]");
			System.exit(2);
		}
		new DeviceStub(args[0], args).run();
	}
}
