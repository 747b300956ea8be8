/*
 * Loads the five settings from FILE_NAME in the working directory into static fields, and saves
 * them back. Load leaves the current values in place when the file is missing or unreadable, and
 * keeps the current value for any key the file lacks.
 */
package util;

import ctrl.MAIN;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Program settings kept in a properties file in the working directory.
 */
public class Settings {

	public static final String FILE_NAME = "st-konfigurator.properties";

	// the one device MAIN.VALID_NAMES accepts
	public static String deviceName = "ST-GNSvEC";
	/**
	 * Empty until a settings file names a port.
	 */
	public static String comPort = "";
	public static int comBaudRate = 115200;
	public static boolean startWithSerial = true;
	public static int tcpPort = MAIN.TCP_PORT;

	public static void load() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(FILE_NAME)) {
			p.load(in);
		} catch (IOException e) {
			return;
		}
		deviceName = p.getProperty("deviceName", deviceName);
		comPort = p.getProperty("comPort", comPort);
		// Both numbers are parsed in one try, so a bad comBaudRate also skips tcpPort, which keeps
		// its earlier value. Only one line is logged.
		try {
			comBaudRate = Integer.parseInt(p.getProperty("comBaudRate", "" + comBaudRate));
			tcpPort = Integer.parseInt(p.getProperty("tcpPort", "" + tcpPort));
		} catch (NumberFormatException e) {
			XPrintF.xeprintfn("Invalid number in %s", FILE_NAME);
		}
		// Boolean.parseBoolean gives false for any text other than "true", ignoring case.
		startWithSerial = Boolean.parseBoolean(p.getProperty("startWithSerial", "" + startWithSerial));
	}

	public static boolean save() {
		Properties p = new Properties();
		p.setProperty("deviceName", deviceName);
		p.setProperty("comPort", comPort);
		p.setProperty("comBaudRate", "" + comBaudRate);
		p.setProperty("startWithSerial", "" + startWithSerial);
		p.setProperty("tcpPort", "" + tcpPort);
		// Overwrites the whole file with these five keys. The return value reports whether the
		// write succeeded.
		try (OutputStream out = new FileOutputStream(FILE_NAME)) {
			p.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
