package util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class Time {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** UTC date and time of sec seconds counted from the start of epochYear. */
	public static String sec2TimeDate(long sec, int epochYear) {
		// No zone is applied. The seconds are added to the plain calendar time at the start of
		// epochYear.
		return LocalDateTime.of(epochYear, 1, 1, 0, 0).plusSeconds(sec).format(DATE_TIME);
	}

	/** Local date and time of sec seconds since 1970, UTC. */
	public static String secToLocalTimeDate(int sec) {
		// The mask reads the int as unsigned 32 bits, so -1 means 4294967295 s and not a moment
		// before 1970.
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec & 0xFFFFFFFFL), ZoneId.systemDefault()).format(DATE_TIME);
	}

	/** A duration as days, hours, minutes and seconds: 93784 gives "1d 02:03:04". */
	public static String secToDMS(int sec) {
		// Days have no upper bound. Hours wrap at 24, minutes and seconds at 60.
		return String.format("%dd %02d:%02d:%02d", sec / 86400, sec / 3600 % 24, sec / 60 % 60, sec % 60);
	}

	public static String timestamp() {
		return LocalDateTime.now(ZoneOffset.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"));
	}
}
