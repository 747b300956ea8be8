package util.logger;

import java.awt.Color;

import util.XPrintF;

/**
 * Program log: each entry goes to the console output with its time.
 */
public class Logger {

	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void log(String text, Color color) {
		// The text goes in as a %s argument, so % signs in it are printed as they are.
		XPrintF.xprintfn(color, "%s", text);
	}
}
