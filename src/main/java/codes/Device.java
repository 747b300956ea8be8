package codes;

import java.util.ArrayList;
import java.util.List;

/**
 * The events the transmitter reports, numbered from 0 in the order they were added; each has a
 * name and a default code.
 */
public class Device {

	private final List<String> names = new ArrayList<>();
	private final List<Integer> defaultCodes = new ArrayList<>();

	/** Adds the next event; its number is the count of events added before it. */
	public void addEvent(String name, int defaultCode) {
		names.add(name);
		defaultCodes.add(defaultCode);
	}

	public int getEventCount() {
		return names.size();
	}

	/**
	 * Numbers outside the list get a placeholder name rather than an exception.
	 */
	public String getEventName(int number) {
		if (number < 0 || number >= names.size())
			return "Nieznane zdarzenie " + number;
		return names.get(number);
	}

	/**
	 * Unlike getEventName, a number out of range throws IndexOutOfBoundsException.
	 */
	public int getDefaultCode(int number) {
		return defaultCodes.get(number);
	}
}
