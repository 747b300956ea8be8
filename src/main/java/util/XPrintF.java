/*
 * Formats a line once and sends it to several outputs. Instance methods print to stdout or stderr
 * and to the instance's own console. The static methods print to one console shared by all
 * callers. Both paths append the text to the log file while the static writer is open. The writer
 * is opened, flushed and closed through synchronized static methods that share one lock with log.
 */
package util;

import ctrl.MAIN;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import ui.components.ConsolePane;

/**
 * printf-style output lines: to stdout or stderr, to the console pane and, while logging, to the
 * log file. An instance prints into its own local console.
 */
public class XPrintF {

	/**
	 * Shared by every static print call; while it is null, those calls skip the console.
	 */
	private static ConsolePane staticConsole;
	/**
	 * Null whenever logging is off, so log writes nothing.
	 */
	private static PrintWriter writer;

	private ConsolePane localConsole;

	public void setLocalConsole(ConsolePane console) {
		localConsole = console;
	}

	public void printfn(String format, Object... args) {
		printfn(null, format, args);
	}

	public void printfn(Color color, String format, Object... args) {
		// The console gets the line with an added newline, matching what println writes to stdout.
		String s = String.format(format, args);
		System.out.println(s);
		if (localConsole != null)
			localConsole.append(s + "\n", color);
		log(s);
	}

	public void eprintfn(String format, Object... args) {
		String s = String.format(format, args);
		System.err.println(s);
		// Error lines always show red in the local console.
		if (localConsole != null)
			localConsole.append(s + "\n", Color.RED);
		log(s);
	}

	static void out(boolean error, Color color, String text) {
		if (error)
			System.err.print(text);
		else
			System.out.print(text);
		if (staticConsole != null)
			staticConsole.append(text, error && color == null ? Color.RED : color);
		log(text);
	}

	public static void xprintfn(String format, Object... args) {
		out(false, null, String.format(format, args) + "\n");
	}

	public static void xprintfn(Color color, String format, Object... args) {
		out(false, color, String.format(format, args) + "\n");
	}

	public static void xeprintfn(String format, Object... args) {
		out(true, null, String.format(format, args) + "\n");
	}

	public static void xeprintfn(Color color, String format, Object... args) {
		out(true, color, String.format(format, args) + "\n");
	}

	/** Prints header and the line only when test is true. */
	public static void xtprintfn(boolean test, String header, String format, Object... args) {
		// The arguments are formatted only when test is true.
		if (test)
			out(false, null, header + String.format(format, args) + "\n");
	}

	public static void xtprintfn(boolean test, String header, Color color, String format, Object... args) {
		if (test)
			out(false, color, header + String.format(format, args) + "\n");
	}

	/**
	 * No newline is added, so a later call can continue the same line.
	 */
	public static void xtprintf(boolean test, String header, String format, Object... args) {
		if (test)
			out(false, null, header + String.format(format, args));
	}

	public static void setStaticConsole(ConsolePane console) {
		staticConsole = console;
	}

	/**
	 * Uses the class lock, the same one as open, flush and close, so a print never runs while
	 * another thread closes the writer.
	 */
	private static synchronized void log(String text) {
		if (writer != null)
			writer.print(text);
	}

	/**
	 * A second call keeps the open writer. The file is opened for appending, so earlier log text
	 * stays. If opening fails, the writer stays null and logging stays off.
	 */
	public static synchronized void openStaticWriter() {
		if (writer != null)
			return;
		try {
			writer = new PrintWriter(new FileWriter(MAIN.logFileName, true));
		} catch (IOException e) {
			System.err.println("Cannot open " + MAIN.logFileName + ": " + e.getMessage());
		}
	}

	public static synchronized void flushStaticWriter() {
		if (writer != null)
			writer.flush();
	}

	public static synchronized void closeStaticWriter() {
		if (writer != null)
			writer.close();
		// Cleared after closing so log stops writing and openStaticWriter can open the file again.
		writer = null;
	}
}
