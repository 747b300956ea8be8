/*
 * Defines numeric command codes as public static long constants, grouped by blank lines; the class
 * holds no state or behaviour, so callers only read or compare these values.
 */
package rep;

public class Command {
	/**
	 * Most codes in the first two groups repeat one byte in both halves, such as 0x0101 and
	 * 0x0C0C; the codes from 0x1575 onward do not follow that pattern.
	 */
	public static final long ResetModemCommand = 0x0101;
	public static final long CloseConnectionCommand = 0x0202;
	public static final long SyncTimeCommand = 0x0303;
	public static final long SendSMSCommand = 0x0404;
	public static final long SendTestCommand = 0x0505;
	public static final long SendHiddenTestCommand = 0x0606;
	public static final long TestConnectionCommand = 0x0707;
	public static final long AbortSendingCommand = 0x0808;
	public static final long ClearErrorsCommand = 0x0909;

	public static final long CommandEnable2ndConnection = 0x0A0A;
	public static final long CommandDisable2ndConnection = 0x0B0B;
	public static final long CommandShutConnection = 0x0C0C;
	
	public static final long CommandAddAlarm = 0x1575;
	public static final long CommandAdd10Alarms = 0x1577;
	public static final long ResetSettingsToFactoryDefaults = 0xE4A1;
	
	public static final long REMOTES_LEARN = 0x1107;
	public static final long REMOTES_ERASE_ALL = 0x1108;
	public static final long REMOTES_ERASE_ALT = 0x1109;
	public static final long REMOTES_RX_TEST = 0x110B;
	public static final long REMOTES_ACT_LEARN = 0x110A;
	
	public static final long BATTERY_VOLTAGE_TEST = 0x1EEB;
	public static final long BATTERY_CURRENT_TEST = 0x1EDB;
}
