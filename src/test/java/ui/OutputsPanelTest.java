/*
 * Tests the outputs tab. Its two outputs are read, then edited in a dialog that rejects a
 * non-numeric duration, saved with new types and a 2500 ms duration, and read back after a
 * reconnect, with the state label and image checked. A READ_OUTPUT_SETTINGS listener counts
 * successful reads, so read can wait for a new one. The test also shows that the edit buttons of
 * both the outputs tab and the inputs tab refuse while the port is closed.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.OutputType;
import rep.Parameter;

import testutil.Rig;

import ui.components.ParamComboBox;

import util.Images;

class OutputsPanelTest {

	static Rig rig;
	static OutputsPanel panel;
	static final AtomicInteger reads = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
		panel = MAIN.get().mainPanel.outputsPanel;
		ComTask.addGlobalListener(TaskId.READ_OUTPUT_SETTINGS, (s, id, state) -> {
			if (state == ComTask.State.RESP_OK)
				reads.incrementAndGet();
		});
		Rig.showTab(panel);
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	static void read() {
		int n = reads.get();
		Rig.click(Rig.button(panel, "Odczytaj ustawienia"));
		Rig.waitFor(() -> reads.get() > n, 10000, "output settings read");
	}

	static ParamComboBox<?> type(OutputsPanel p, int i) {
		// Finds output i's combo by its parameter, OUTPUT_0_TYPE offset by i, so it works on the
		// tab and on the dialog's copy of the panel alike.
		return Rig.find(p, ParamComboBox.class, c -> c.getParameter() == Parameter.offset(Parameter.OUTPUT_0_TYPE, i));
	}

	/** Both outputs show the type, duration and state image. */
	static void waitShown(OutputType t0, OutputType t1, String duration0, int image) {
		// Every call expects output 1's duration to be 1000, and only output 0's icon is compared,
		// against the given index in the outputs image list.
		Rig.waitFor(() -> type(panel, 0).getSelectedItem() == t0 && type(panel, 1).getSelectedItem() == t1
				&& panel.txtDuration[0].getText().equals(duration0) && panel.txtDuration[1].getText().equals("1000")
				&& panel.lblState[0].getIcon() == Images.getOutputsImageList().get(image), 5000, "outputs shown");
	}

	@Test
	void editWritesTypeAndDuration() throws Exception {
		read();
		waitShown(OutputType.Off, OutputType.Off, "1000", 0);
		assertEquals("Wyłączone", panel.lblState[1].getText());

		Rig.click(Rig.button(panel, "Zmień ustawienia"));
		JDialog dialog = Rig.dialog("Zmiana ustawień wyjść", 5000);
		// The dialog holds its own OutputsPanel; its fields are the ones edited, not the tab's.
		OutputsPanel edit = Rig.find(dialog, OutputsPanel.class, x -> true);
		Rig.setText(edit.txtDuration[0], "dwie");
		Rig.click(Rig.button(dialog, "Zapisz"));
		rig.waitMessage("Czas załączenia wyjścia 1 powinien być liczbą", 5000);
		Rig.onEdt(() -> {
			type(edit, 0).setSelectedItem(OutputType.RadioFault);
			type(edit, 1).setSelectedItem(OutputType.Mirror);
			edit.txtDuration[0].setText("2500");
			return null;
		});
		Rig.click(Rig.button(dialog, "Zapisz"));
		Rig.dialogClosed("Zmiana ustawień wyjść", 10000);

		// without the link the edit buttons refuse; after reconnecting the stand-in's values are read
		Rig.onEdt(() -> {
			MAIN.get().mainPanel.comPanel.actionClose.actionPerformed(null);
			return null;
		});
		Rig.waitFor(() -> !MAIN.get().isConnected(), 5000, "port closed");
		Rig.click(Rig.button(panel, "Zmień ustawienia"));
		rig.waitMessage("Brak połączenia z urządzeniem", 5000);
		// Cleared so the second wait proves that the inputs tab gave its own refusal.
		rig.messages.clear();
		Rig.click(Rig.button(MAIN.get().mainPanel.inputPanel, "Zmień ustawienia"));
		rig.waitMessage("Brak połączenia z urządzeniem", 5000);
		Rig.onEdt(() -> {
			MAIN.get().mainPanel.comPanel.open();
			return null;
		});
		Rig.waitFor(() -> MAIN.get().isConnected(), 10000, "reconnection");

		// The three parameters are zeroed first, so the asserted values must come from this read.
		Parameter.OUTPUT_0_TYPE.setValue(0);
		Parameter.OUTPUT_1_TYPE.setValue(0);
		Parameter.OUTPUT_0_DURATION_MS.setValue(0);
		read();
		assertEquals(OutputType.RadioFault.code, Parameter.OUTPUT_0_TYPE.value);
		assertEquals(OutputType.Mirror.code, Parameter.OUTPUT_1_TYPE.value);
		assertEquals(2500, Parameter.OUTPUT_0_DURATION_MS.value);
		// the stand-in switches on an output that has a type; the state poll shows it
		waitShown(OutputType.RadioFault, OutputType.Mirror, "2500", 1);
		assertEquals("Załączone", panel.lblState[1].getText());
	}
}
