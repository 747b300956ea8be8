/*
 * Defines each transmitter parameter as an enum constant that also holds its latest value,
 * read-only flag, text length and valid flag, so the constants are mutable state shared across the
 * program. The ordinal is the wire id: encode turns a constant into the bytes of a ParamValues
 * payload (2 id bytes, then 4 value bytes or textLength text bytes) and loadFromBites turns such
 * bytes back into a constant with its value stored. loadFromBites moves an IntHolder cursor, so a
 * caller can decode several parameters one after another from one list. offset and
 * getAllStartingWith find constants by name for the numbered families.
 */
package rep;

import static util.XPrintF.xeprintfn;
import static util.XPrintF.xtprintfn;

import ctrl.MAIN;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * The transmitter's parameters; the protocol id of each is its ordinal. Numeric parameters take 4
 * bytes (LE, signed) on the wire, text parameters their fixed length, zero-padded, windows-1250.
 */
public enum Parameter
{
	/**
	 * The order here is the protocol: each constant's ordinal is its id on the wire, so inserting,
	 * removing or reordering a constant shifts the id of every constant after it. The first
	 * argument marks a read-only value, the second gives a text parameter's fixed length in bytes.
	 */
	UNDEFINED_PARAM(true), DEVICE_ID(true), DEVICE_NAME(true, MAIN.STR_DEV_NAME_LEN),
	SYS_COMPILATION_DATE(true, 20), SYS_FIRMWARE_REVISION(true), RTC_SEC, TIMER_S(true),
	PSWD_HASH_1, SYS_FLAGS(true), OPTIONS_WORD, CLIENTACCESS, MY_NUMBER_SETTINGS,
	MODEM_PHONE_ID(false, MAIN.PHONE_NUMBER_BUF_SIZE), MODEM_COMMAND, MODEM_TMPCODE,
	SYS_DEBUG_MODEM, TEST_TRIGGER, TEST_PARAM, DB_NEXT_IDX(true), DB_FREE_RECORD(true),
	DB_START(true), DB_END(true),

	ADC_LINE_0_TYPE, ADC_LINE_1_TYPE, ADC_LINE_2_TYPE, ADC_LINE_3_TYPE, ADC_LINE_4_TYPE,
	ADC_LINE_5_TYPE, ADC_LINE_6_TYPE, ADC_LINE_7_TYPE, ADC_LINE_0_DELAY_DS,
	ADC_LINE_1_DELAY_DS, ADC_LINE_2_DELAY_DS, ADC_LINE_3_DELAY_DS, ADC_LINE_4_DELAY_DS,
	ADC_LINE_5_DELAY_DS, ADC_LINE_6_DELAY_DS, ADC_LINE_7_DELAY_DS,
	ADC_ALARM_LINE_0_CURR_COND_TYPE(true), ADC_ALARM_LINE_1_CURR_COND_TYPE(true),
	ADC_ALARM_LINE_2_CURR_COND_TYPE(true), ADC_ALARM_LINE_3_CURR_COND_TYPE(true),
	ADC_ALARM_LINE_4_CURR_COND_TYPE(true), ADC_ALARM_LINE_5_CURR_COND_TYPE(true),
	ADC_ALARM_LINE_6_CURR_COND_TYPE(true), ADC_ALARM_LINE_7_CURR_COND_TYPE(true),
	ADC_LINE_0_VOLTAGE_M_V(true), ADC_LINE_1_VOLTAGE_M_V(true), ADC_LINE_2_VOLTAGE_M_V(true),
	ADC_LINE_3_VOLTAGE_M_V(true), ADC_LINE_4_VOLTAGE_M_V(true), ADC_LINE_5_VOLTAGE_M_V(true),
	ADC_LINE_6_VOLTAGE_M_V(true), ADC_LINE_7_VOLTAGE_M_V(true), ADC_ALARM_LINE_0_RESET_S(true),
	ADC_ALARM_LINE_1_RESET_S(true), ADC_ALARM_LINE_2_RESET_S(true), ADC_ALARM_LINE_3_RESET_S(true),
	ADC_ALARM_LINE_4_RESET_S(true), ADC_ALARM_LINE_5_RESET_S(true), ADC_ALARM_LINE_6_RESET_S(true),
	ADC_ALARM_LINE_7_RESET_S(true), ADC_ALARM_LINE_0_TIMEOUT_B(true),
	ADC_ALARM_LINE_1_TIMEOUT_B(true), ADC_ALARM_LINE_2_TIMEOUT_B(true),
	ADC_ALARM_LINE_3_TIMEOUT_B(true), ADC_ALARM_LINE_4_TIMEOUT_B(true),
	ADC_ALARM_LINE_5_TIMEOUT_B(true), ADC_ALARM_LINE_6_TIMEOUT_B(true),
	ADC_ALARM_LINE_7_TIMEOUT_B(true), ADC_TIMED_INPUTS_SENS_DS, SYS_ARMING_DELAY_S,
	SYS_DISARMING_DELAY_S, QUIET_LINES, BLOCKED_LINES, LINE1_CLIP_BLOCKING,
	LINE2_CLIP_BLOCKING, EVENT_ON_RESET_LINE, ADC_LVL_BAT_LO_M_V, ADC_LVL_BAT_HI_M_V,
	ADC_LVL_EOL1_LO_M_V, ADC_LVL_EOL2_HI_M_V, ADC_LVL_EOL_RESISTORS_H_W, SYS_TAMPER(true),
	SYS_ENTERING(true), SYS_ENTRY_TRIG_TIME_S(true), SYS_ARMING_TRIG_TIME_S(true), SYS_ARMED(true),
	SYS_ARMING(true), SILENCED_MASK(true),

	OUTPUT_0_TYPE, OUTPUT_1_TYPE, OUTPUT_0_DURATION_MS, OUTPUT_1_DURATION_MS,
	OUT_IMPULSDURATION1, OUT_IMPULSDURATION2, OUT_IMPULSOFFDURATION1, OUT_IMPULSOFFDURATION2,
	SYS_OUTPUT_0_STATE_BITS(true), SYS_OUTPUT_1_STATE_BITS(true), SYS_OUTPUT_0_TOGGLE_TIME_US(true),
	SYS_OUTPUT_1_TOGGLE_TIME_US(true),

	POWER_VOLTAGE_M_V(true), POWER_CURRENT_M_A(true), POWER_TEMP_0(true), POWER_TARGET_VDC_M_V(true),
	POWER_DAC(true), POWER_BAT_VOLTAGE_M_V(true), POWER_BAT_CURRENT_M_A(true),
	POWER_CURRENT_LIMIT_M_A(true), POWER_LOW_BAT_ALARM_DELAY, BATTERY_ALARM_INTERVAL,
	POWER_NO_ACC_ALARM_DELAY_S, POWER_BAT_TEST_PERIOD_M, P_POWERUP, P_EXTTESTS,
	POWER_MAX_CURRENT_M_A, POWER_CT_CNT, POWER_CT_0_TEMP_D_C, POWER_CT_1_TEMP_D_C,
	POWER_CT_2_TEMP_D_C, POWER_CT_3_TEMP_D_C, POWER_CT_4_TEMP_D_C, POWER_CT_5_TEMP_D_C,
	POWER_CT_6_TEMP_D_C, POWER_CT_7_TEMP_D_C, POWER_CT_0_CURRENT_M_A, POWER_CT_1_CURRENT_M_A,
	POWER_CT_2_CURRENT_M_A, POWER_CT_3_CURRENT_M_A, POWER_CT_4_CURRENT_M_A,
	POWER_CT_5_CURRENT_M_A, POWER_CT_6_CURRENT_M_A, POWER_CT_7_CURRENT_M_A,

	MODEM_PHONE_SMS_0(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_SMS_1(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_PROG_0(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_PROG_1(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_PROG_2(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_0(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_1(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_2(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_3(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_4(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_5(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_6(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_7(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_8(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	MODEM_PHONE_USER_9(false, MAIN.PHONE_NUMBER_BUF_SIZE), MODEM_PHONE_TO_GROUP_MAP,

	PIN_CODE(false, 8), SYS_TEST_SIGNALINFO,
	MODEM_UDP_SERVER_1_DOMAIN(false, MAIN.DOMAIN_ADDRESS_LEN), MODEM_UDP_SERVER_1_PORT,
	MODEM_UDP_SERVER_2_DOMAIN(false, MAIN.DOMAIN_ADDRESS_LEN), MODEM_UDP_SERVER_2_PORT,
	MODEM_APN_NAME(false, MAIN.APN_STR_LEN), MODEM_APN_USER(false, MAIN.APN_STR_LEN),
	MODEM_APN_PWD(false, MAIN.APN_STR_LEN), SYS_HIDDEN_TEST_INTERVAL_E, MODEM_RETRIES_UDP,
	MODEM_TIMEOUT_UDPCONFIRM_S, MODEM_TIMEOUT_SMSCONFIRM_S, SYS_TEST_INTERVAL_S,
	MODEM_NONCON_MALF_ON_DELAY, MODEM_ALARM_SPAM_LIMIT_VALUE_N, MODEM_ALARM_SPAM_LIMIT_WINDOW_M,
	MODEM_ALARM_SPAM_LIMIT_BLACKOUT_M, MODEM_CONTROL_SERVER_DOMAIN(false, MAIN.DOMAIN_ADDRESS_LEN),
	MODEM_CONTROL_SERVER_PORT, MODEM_CONNECTION_TEST_INTERVAL_S, OUTDATED_EVENTS,
	CLOCK_SYNC_INTERVAL_S, MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN(true),
	MODEM_TIMEOUT_REPORT_GLOBAL_S(true),

	MODEM_CONNECTION_0_IP(true, 16), MODEM_CONNECTION_1_IP(true, 16), MODEM_CONNECTION_0_PORT(true),
	MODEM_CONNECTION_1_PORT(true), MODEM_CONNECTION_0_STATE(true), MODEM_CONNECTION_1_STATE(true),
	MODEM_CONNECTION_0_BITFIELDS(true), MODEM_CONNECTION_1_BITFIELDS(true), MODEM_STATE(true),
	SYS_GMTSYNC_OFFSET_S(true), MODEM_IMEI(true, 16), MODEM_REG(true), MODEM_CSQ(true),
	MODEM_OPERATOR(true, 20), SYS_LAST_CONNECTION_TEST_TIME_S(true),
	SYS_TOTAL_HIDDEN_TESTS_SENT(true), SYS_LAST_HIDDEN_TEST_TIME_S(true), SYS_LAST_TEST_TIME_S(true),
	SYS_TOTAL_SMSSENT(true), SYS_TOTAL_SMSRECEIVED(true), SYS_TOTAL_BYTES_SENT(true),
	SYS_TOTAL_BYTES_RECEIVED(true), SYS_LAST_RECEPTION_TIME_S(true), SYS_LAST_CONNECTED_TIME_S(true),
	SYS_TOTAL_CONNECTED_TIME_S(true), SYS_LAST_DISCONNECTED_TIME_S(true), SYS_GMTSYNC_TIMER_S(true),
	SYS_LATITUDE(true), SYS_LONGITUDE(true), MODEM_COM(true), MODEM_DELAY_MS(true),
	MODEM_TIMESTAMP_S(true), MODEM_STEP(true), MODEM_RETRY_CNT(true), SYS_TOTAL_MODEM_RESETS(true),

	DIAL_CONFIRMATION_FROM_STATION, DIAL_NUM1(false, MAIN.PHONE_NUMBER_BUF_SIZE),
	DIAL_NUM2(false, MAIN.PHONE_NUMBER_BUF_SIZE), DIAL_ACTIVE_FILT, DIAL_MIN_TIME_CODE,
	DIAL_MAX_TIME_CODE, DIAL_TIMEOUT_TO_RESET_PROTOCOL, DIAL_TEL_STATUS(true),
	DIAL_CID_PROTOCOL_STATUS(true), DIAL_CID_SHORTEST_TIME_CODE(true),
	DIAL_CID_LONGEST_TIME_CODE(true), DIAL_CID_AVARAGE_TIME_CODE(true), DIAL_DTMF_CODE_WATCHER(true),
	DIAL_RELAY(true), DIAL_SENSOR_T1(true), DIAL_SENSOR_TIP(true),

	KEELOQ_REMOTE_0_NAME(false, MAIN.REMOTE_NAME_LEN),
	KEELOQ_REMOTE_1_NAME(false, MAIN.REMOTE_NAME_LEN),
	KEELOQ_REMOTE_2_NAME(false, MAIN.REMOTE_NAME_LEN),
	KEELOQ_REMOTE_3_NAME(false, MAIN.REMOTE_NAME_LEN),
	KEELOQ_REMOTE_4_NAME(false, MAIN.REMOTE_NAME_LEN),
	KEELOQ_REMOTE_5_NAME(false, MAIN.REMOTE_NAME_LEN), KEELOQ_REMOTE_0_FUN_0,
	KEELOQ_REMOTE_1_FUN_0, KEELOQ_REMOTE_2_FUN_0, KEELOQ_REMOTE_3_FUN_0,
	KEELOQ_REMOTE_4_FUN_0, KEELOQ_REMOTE_5_FUN_0, KEELOQ_REMOTE_0_FUN_1,
	KEELOQ_REMOTE_1_FUN_1, KEELOQ_REMOTE_2_FUN_1, KEELOQ_REMOTE_3_FUN_1,
	KEELOQ_REMOTE_4_FUN_1, KEELOQ_REMOTE_5_FUN_1, KEELOQ_REMOTE_0_SERIAL_NO(true),
	KEELOQ_REMOTE_1_SERIAL_NO(true), KEELOQ_REMOTE_2_SERIAL_NO(true), KEELOQ_REMOTE_3_SERIAL_NO(true),
	KEELOQ_REMOTE_4_SERIAL_NO(true), KEELOQ_REMOTE_5_SERIAL_NO(true);

	/**
	 * encode and loadFromBites both use this charset, so they map bytes to the same characters;
	 * getBytes puts a replacement byte in place of any character windows-1250 cannot encode.
	 */
	public static final Charset CHARSET = Charset.forName("windows-1250");

	/**
	 * For a numeric parameter, string matches value only when it is set through setValue; a text
	 * parameter keeps value at 0 and its content in string.
	 */
	public long value;
	public String string = "0";
	public final boolean readOnly;
	/** Length of a text parameter in bytes; 0 for a numeric one. */
	public final int textLength;
	/**
	 * Set by loadFromBites when the device has sent the parameter; ParamControl.invalidate clears
	 * it on every constant.
	 */
	public boolean valid;

	Parameter() {
		this(false);
	}

	Parameter(boolean readOnly) {
		this(readOnly, 0);
	}

	Parameter(boolean readOnly, int textLength) {
		this.readOnly = readOnly;
		this.textLength = textLength;
		// A text parameter starts empty, while a numeric one keeps the default "0" that matches
		// value 0.
		if (textLength > 0)
			string = "";
	}

	public boolean isText() {
		return textLength > 0;
	}

	/** Bytes the parameter takes in a ParamValues payload: its id and its value. */
	public int length() {
		// A numeric parameter takes 2 + 4 = 6 bytes; SYS_COMPILATION_DATE, with a text length of
		// 20, takes 2 + 20 = 22.
		return 2 + (isText() ? textLength : 4);
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
		// Rewrites string at the same time, so it shows the same number as value.
		string = Long.toString(value);
	}

	public void setNumParam(long value) {
		setValue(value);
	}

	public static void setNumParam(Parameter p, long value) {
		p.setNumParam(value);
	}

	public String valueToString() {
		// A numeric value is formatted afresh from value, so it prints correctly even after value
		// was written directly.
		return isText() ? string : Long.toString(value);
	}

	/** The i-th member of the family that name's first index 0 stands for. */
	public static Parameter offset(String name, int i) {
		// The regex replaces the first "_0" followed by an underscore or the end of the name and
		// keeps that follower through $1: ("ADC_LINE_0_TYPE", 3) gives ADC_LINE_3_TYPE, and
		// ("KEELOQ_REMOTE_4_FUN_0", 1) gives KEELOQ_REMOTE_4_FUN_1. A name without such a "_0"
		// comes back unchanged, and valueOf throws IllegalArgumentException when the result names
		// no constant, for example an index past the family's end.
		return valueOf(name.replaceFirst("_0(_|$)", "_" + i + "$1"));
	}

	public static Parameter offset(Parameter p, int i) {
		return offset(p.name(), i);
	}

	public static ArrayList<Parameter> getAll() {
		// An empty prefix matches every name, so this returns all constants but UNDEFINED_PARAM in
		// id order, as a new list that callers may change with removeIf.
		return getAllStartingWith("");
	}

	public static ArrayList<Parameter> getAllStartingWith(String prefix) {
		ArrayList<Parameter> list = new ArrayList<>();
		for (Parameter p : values())
			if (p != UNDEFINED_PARAM && p.name().startsWith(prefix))
				list.add(p);
		return list;
	}

	/** Appends the id and the value as a ParamValues payload holds them. */
	public void encode(List<Integer> raw) {
		// The id goes low byte first: ordinal 300 gives 0x2C then 0x01.
		raw.add(ordinal() & 0xFF);
		raw.add((ordinal() >> 8) & 0xFF);
		if (isText()) {
			// Text longer than textLength is cut and shorter text is padded with zeros, so the
			// field is always exactly textLength bytes; "ab" in an 8-byte field gives 61 62 00 00
			// 00 00 00 00.
			byte[] b = string.getBytes(CHARSET);
			for (int i = 0; i < textLength; i++)
				raw.add(i < b.length ? b[i] & 0xFF : 0);
		} else {
			// Least significant byte first; the shift is arithmetic, so -1 gives FF FF FF FF, and
			// bits above the 32nd are dropped.
			for (int i = 0; i < 4; i++)
				raw.add((int) (value >> (8 * i)) & 0xFF);
		}
	}

	/**
	 * Decodes one id and its value at pos, stores the value and moves pos past it. Returns null for
	 * an unknown id or too few bytes.
	 */
	public static Parameter loadFromBites(List<Integer> raw, IntHolder pos, boolean test, boolean silent) {
		// Every failure returns before pos is assigned, so after a null result the cursor still
		// points at the id that failed.
		if (pos.value + 2 > raw.size()) {
			if (!silent)
				xeprintfn("Parameter decode: no id at %d of %d", pos.value, raw.size());
			return null;
		}
		int id = raw.get(pos.value) | (raw.get(pos.value + 1) << 8);
		if (id >= values().length) {
			if (!silent)
				xeprintfn("Parameter decode: unknown id %d", id);
			return null;
		}
		Parameter p = values()[id];
		int start = pos.value + 2;
		// p.length() - 2 is the size of the value alone, so this checks that the whole value fits
		// after the id.
		if (start + p.length() - 2 > raw.size()) {
			if (!silent)
				xeprintfn("Parameter decode: %s needs %d bytes, %d left", p.name(), p.length() - 2, raw.size() - start);
			return null;
		}
		if (p.isText()) {
			byte[] b = new byte[p.textLength];
			int n = 0;
			// Copying stops at the first zero byte or at the field's end, so padding never reaches
			// the string, and a full field with no zero is kept whole.
			while (n < p.textLength && raw.get(start + n) != 0) {
				b[n] = (byte) (int) raw.get(start + n);
				n++;
			}
			p.value = 0;
			p.string = new String(b, 0, n, CHARSET);
		} else {
			// The int cast keeps the low 32 bits as a signed value, so a word of 0xFFFFFFFF
			// becomes -1.
			p.setValue((int) MAIN.makeLEWord(raw.get(start), raw.get(start + 1), raw.get(start + 2), raw.get(start + 3)));
		}
		p.valid = true;
		// The cursor moves past the whole fixed-size field, padding included, even when the text
		// ended early: a 20-byte text whose id is at pos 10 leaves pos at 32.
		pos.value = start + p.length() - 2;
		// test is passed on as the trace flag; silent governs only the error messages above.
		xtprintfn(test, "PARAM: ", "%s = %s", p.name(), p.valueToString());
		return p;
	}
}
