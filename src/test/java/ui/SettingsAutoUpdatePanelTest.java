/*
 * Exercises the settings-file tab through its buttons: saving settings and codes to a .stgns file,
 * asking before an overwrite, writing a file back to the device, restoring factory defaults, and
 * rejecting an unreadable file. Answers for file choosers and option dialogs are queued in
 * rig.files and rig.options before the click that opens them. job() then waits for a status label
 * and for the button to be enabled again before the next step. change() and readBack() work on the
 * device directly through Common, so each test can tell whether a panel action really reached the
 * device. Two tests build container files themselves with ObjectOutputStream, to feed the reader
 * content the panel would not save.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComCodesTask;
import ctrl.tasks.TaskId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.ParamKeyValue;
import rep.Parameter;

import testutil.Rig;

import util.Common;

/** The settings-file tab against the stand-in: save to a file, write it back, factory defaults. */
class SettingsAutoUpdatePanelTest {

	static Rig rig;
	static SettingsAutoUpdatePanel panel;

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
		panel = MAIN.get().mainPanel.settingsAutoUpdatePanel;
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/**
	 * Matches on a text prefix, so callers can pass the start of a message (such as "Zako") or a
	 * full path. The null check in job() relies on a null result when no label matches.
	 */
	static JLabel label(String text) {
		return Rig.find(panel, JLabel.class, l -> l.getText().startsWith(text));
	}

	/** Clicks a button of the tab and waits until the job shows the state (or label) text. */
	static void job(String button, String state) throws Exception {
		// Any label already showing the expected text is reset to "--" first. Otherwise the wait
		// below could pass on the text left by an earlier job. This runs on the event thread
		// because it touches Swing components.
		Rig.onEdt(() -> {
			if (label(state) != null)
				label(state).setText("--");
			return null;
		});
		// An enabled button means the previous job has ended and the click will be taken.
		Rig.waitFor(() -> Rig.button(panel, button).isEnabled(), 20000, "buttons enabled");
		Rig.click(Rig.button(panel, button));
		Rig.waitFor(() -> label(state) != null, 20000, state);
		// The status text can appear before the job finishes. Waiting for the button to be enabled
		// again keeps the next step from overlapping it.
		Rig.waitFor(() -> Rig.button(panel, button).isEnabled(), 20000, "end of " + button);
	}

	static File save(String name) throws Exception {
		// The name is queued before the click so the file chooser can take it. The saved file is
		// expected under the name with .stgns appended.
		rig.files.add(new File(rig.dir, name));
		job("Pobierz do pliku", "Zapis do pliku udany");
		return new File(rig.dir, name + ".stgns");
	}

	/** Changes a setting and a code on the device. */
	static void change() throws Exception {
		// 12000 differs from the 11500 that readBack() expects after a restore, so a restore that
		// did nothing fails the test.
		Parameter.ADC_LVL_BAT_LO_M_V.setValue(12000);
		Common.writeParamList(new ArrayList<>(Arrays.asList(new ParamKeyValue(Parameter.ADC_LVL_BAT_LO_M_V))));
		// Codes are read from the device first, so setCode changes the full current block before
		// WRITE_CODES sends it back. Code 1 becomes 4001 instead of the expected 1130.
		Common.executeTask(ComCodesTask.buildCodesTasks(TaskId.READ_CODES));
		MAIN.get().codes.setCode(1, 4001);
		Common.executeTask(ComCodesTask.buildCodesTasks(TaskId.WRITE_CODES));
	}

	static void readBack(long level, int code) throws Exception {
		// Fresh reads from the device, so the assertions check what the device holds rather than
		// values left in memory.
		Common.readParamList(new ArrayList<>(Arrays.asList(Parameter.ADC_LVL_BAT_LO_M_V)));
		Common.executeTask(ComCodesTask.buildCodesTasks(TaskId.READ_CODES));
		assertEquals(level, Parameter.ADC_LVL_BAT_LO_M_V.value);
		assertEquals(code, MAIN.get().codes.getCode(1));
	}

	static void write(File f, String state) throws Exception {
		rig.files.add(f);
		// Choosing the file is confirmed by a label that shows its absolute path.
		job("Wybierz plik ustawień", f.getAbsolutePath());
		job("Zapisz konfigurację do nadajnika", state);
	}

	@Test
	void savesFileAndAsksBeforeOverwriting() throws Exception {
		assertTrue(save("a").exists());
		// Answer 1 to the overwrite question must cancel the save, which the "Zapis anulowany"
		// state confirms.
		rig.options.add(1);
		rig.files.add(new File(rig.dir, "a.stgns"));
		job("Pobierz do pliku", "Zapis anulowany");
		rig.waitMessage("już istnieje", 1000);
	}

	@Test
	void writesFileBack() throws Exception {
		File f = save("b");
		change();
		write(f, "Ustawienia i kody poprawnie zapisane");
		// File b was saved before change(), with 11500 and code 1130. Writing it back must undo
		// both changes.
		readBack(11500, 1130);
	}

	@Test
	void writesFileHoldingAParameterItDoesNotWrite() throws Exception {
		Common.executeTask(ComCodesTask.buildCodesTasks(TaskId.READ_CODES));
		// The list of parameters the panel saves is read from the device first. The extra
		// SYS_ARMING_DELAY_S entry must then not make the write fail.
		ArrayList<ParamKeyValue> params = Common.readParamList(SettingsAutoUpdatePanel.getParametersToSave());
		// not among the parameters this build writes from a file; the device holds another value
		Parameter.SYS_ARMING_DELAY_S.setValue(77);
		params.add(new ParamKeyValue(Parameter.SYS_ARMING_DELAY_S));
		File f = new File(rig.dir, "ca.stgns");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(new SettingsAutoUpdatePanel.SettingsAndCodesContainer(Parameter.SYS_FIRMWARE_REVISION.value, params,
					MAIN.get().codes.generateCodesBlock(), Parameter.DEVICE_NAME.string));
		}
		write(f, "Ustawienia i kody poprawnie zapisane");
	}

	@Test
	void restoresDefaults() throws Exception {
		change();
		job("Przywróć domyślne ustawienia nadajnika", "Zako");
		// The factory state is expected to hold 11500 and code 1130 again.
		readBack(11500, 1130);
	}

	@Test
	void refusesFileNamingAnotherClass() throws Exception {
		// a settings file but for its codes list, of a class from a package the reader does not take
		File f = new File(rig.dir, "x.stgns");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			// Every other field matches what the panel saves, so only the codes list type can make
			// the read fail.
			out.writeObject(new SettingsAutoUpdatePanel.SettingsAndCodesContainer(Parameter.SYS_FIRMWARE_REVISION.value, new ArrayList<>(),
					new CopyOnWriteArrayList<Integer>(), Parameter.DEVICE_NAME.string));
		}
		write(f, "Błąd odczytu pliku");
		// Besides the error state, a message naming the file as invalid must be shown.
		rig.waitMessage("Plik nie jest poprawnym plikiem ustawień", 1000);
	}
}
