package rep;

public class Record {

	public static Record newRecord(long[] bin) {
		return new Record();
	}
}
