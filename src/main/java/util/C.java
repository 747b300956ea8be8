package util;

import javax.swing.SwingUtilities;

/**
 * Short forms for running code later on the Swing event thread.
 */
public class C {

	public interface R extends Runnable {
	}

	public static void r(R r) {
		SwingUtilities.invokeLater(r);
	}
}
