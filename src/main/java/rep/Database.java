package rep;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.List;

public class Database {

	public static boolean indexSort = true;
	final MAIN main;

	public Database(MAIN main) {
		this.main = main;
	}

	public static void clear() {
	}

	public static long capacity() {
		return 0;
	}

	public void add(Record record) {
	}

	public List<long[]> getAllRecordsBin() {
		return new ArrayList<>();
	}

	public void startReadout() {
	}

	public void stopReadout() {
	}
}
