/*
 * Saves the writable parameters' values to a UTF-8 properties file, one key per Parameter name,
 * and loads them back, through a file chooser. Both public entry points go through onEDT, so the
 * dialogs open on the Swing event thread while a caller on another thread waits for the user.
 * Loading changes only the in-memory Parameter values; nothing here sends them to the device.
 */
package rep;

import ctrl.MAIN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import util.Common;
import util.Settings;

/**
 * Settings files (*.stprm): a properties file holding every writable parameter's value under the
 * parameter's name.
 */
public class ParamIO {

	static final String EXT = "stprm";

	/** Asks for a file and writes the parameters' current values into it; true when written. */
	public static boolean saveParamsToFile() {
		return onEDT(ParamIO::save);
	}

	/** Asks for a file and puts its values into the parameters; true when loaded. */
	public static boolean loadParamsFromFile() {
		return onEDT(ParamIO::load);
	}

	/**
	 * Saving and loading use the same set: every parameter but UNDEFINED_PARAM (left out by
	 * getAll) and the read-only ones, so a file never carries values the device only reports.
	 */
	static ArrayList<Parameter> writable() {
		ArrayList<Parameter> list = Parameter.getAll();
		list.removeIf(p -> p.readOnly);
		return list;
	}

	static JFileChooser chooser(String title) {
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileHidingEnabled(true);
		fc.setDialogTitle(title);
		fc.setFileFilter(new Common.CustomFileFilter(EXT, " (*." + EXT + ")"));
		return fc;
	}

	static boolean save() {
		JFileChooser fc = chooser("Zapis ustawień do pliku");
		if (fc.showSaveDialog(MAIN.frame) != JFileChooser.APPROVE_OPTION)
			return false;
		File file = fc.getSelectedFile();
		// The extension is added only while the custom filter is selected, so "setup" becomes
		// "setup.stprm"; with another filter the name is kept as typed.
		if (!file.getName().endsWith("." + EXT) && fc.getFileFilter() instanceof Common.CustomFileFilter)
			file = new File(file.getAbsolutePath() + "." + EXT);
		if (file.exists()) {
			Object[] buttons = { "Tak", "Nie" };
			// With custom labels showOptionDialog returns the index of the clicked button, and the
			// first button's index 0 equals YES_OPTION; closing the dialog gives CLOSED_OPTION
			// (-1), which counts as a refusal, and the second button is preselected.
			int result = JOptionPane.showOptionDialog(MAIN.frame,
					"Plik " + file.getAbsolutePath() + " już istnieje!\nCzy chcesz nadpisać ten plik?", "Nadpisać plik?",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
			if (result != JOptionPane.YES_OPTION)
				return false;
		}
		Properties props = new Properties();
		// Text parameters store their string, numeric ones their decimal value, so -5 is written
		// as "-5".
		for (Parameter p : writable())
			props.setProperty(p.name(), p.valueToString());
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			props.store(w, Settings.deviceName);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(MAIN.frame, "Błąd podczas zapisu pliku", "Błąd", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	static boolean load() {
		JFileChooser fc = chooser("Podaj plik ustawień");
		if (fc.showOpenDialog(MAIN.frame) != JFileChooser.APPROVE_OPTION)
			return false;
		Properties props = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(fc.getSelectedFile()), StandardCharsets.UTF_8)) {
			props.load(r);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(MAIN.frame, "Błąd podczas odczytu pliku", "Błąd", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// every value is checked first, so a bad file changes no parameter
		ArrayList<Parameter> params = writable();
		for (Parameter p : params) {
			String v = props.getProperty(p.name());
			// A missing key rejects the whole file; text values are taken as they are, while
			// numeric ones must parse as a long, so "12" passes but "12.0" and "" do not.
			if (v == null || !p.isText() && !isNumber(v)) {
				JOptionPane.showMessageDialog(MAIN.frame, "Plik nie jest prawidłowym plikiem ustawień", "Błąd",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		for (Parameter p : params) {
			String v = props.getProperty(p.name());
			if (p.isText()) {
				// Text is stored here without cutting it to textLength; encode cuts it to that
				// many bytes when it builds a payload.
				p.value = 0;
				p.string = v;
			} else
				p.setValue(Long.parseLong(v));
		}
		return true;
	}

	static boolean isNumber(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The file dialogs run on the event thread; a caller on another thread waits for them. */
	static boolean onEDT(BooleanSupplier s) {
		if (SwingUtilities.isEventDispatchThread())
			return s.getAsBoolean();
		// The one-element array carries the result out of the lambda, which cannot assign a local
		// boolean.
		boolean[] result = new boolean[1];
		try {
			SwingUtilities.invokeAndWait(() -> result[0] = s.getAsBoolean());
		} catch (Exception e) {
			// invokeAndWait throws when interrupted or when the supplier itself throws; either way
			// the caller gets false.
			e.printStackTrace();
			return false;
		}
		return result[0];
	}
}
