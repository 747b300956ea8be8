/*
 * Tests the alarm inputs tab. It covers the line states shown while the tab is open, the editor
 * dialog that reads the lines first, its range and number checks, and saving changed types,
 * sensitivity and quiet and blocked flags before reading them back from the device. A
 * READ_INPUT_SETTINGS listener counts only RESP_OK callbacks, while a SAVE_SETTINGS listener
 * counts every callback; tests compare these counters to confirm that a read or a save did or did
 * not happen. linesPanelBitRules builds an InputLinesPanel off screen to check how setParamsValues
 * folds its check boxes into the line bit masks.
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

import rep.LineType;
import rep.Parameter;

import testutil.Rig;

import ui.components.ParamTextField;

class InputPanelTest {

	static Rig rig;
	static InputPanel panel;
	/**
	 * reads grows only on successful input reads; saves grows on any callback of the save task.
	 */
	static final AtomicInteger reads = new AtomicInteger(), saves = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
		panel = MAIN.get().mainPanel.inputPanel;
		ComTask.addGlobalListener(TaskId.READ_INPUT_SETTINGS, (s, id, state) -> {
			if (state == ComTask.State.RESP_OK)
				reads.incrementAndGet();
		});
		ComTask.addGlobalListener(TaskId.SAVE_SETTINGS, (s, id, state) -> saves.incrementAndGet());
		// The tab is shown up front because the first test waits for line states that are polled
		// only while the tab is open.
		Rig.showTab(panel);
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	static void read() {
		int n = reads.get();
		Rig.click(Rig.button(panel, "Odczytaj ustawienia"));
		// Waits until the counter passes its value from before the click, so an earlier read
		// cannot end the wait.
		Rig.waitFor(() -> reads.get() > n, 10000, "input settings read");
	}

	/**
	 * The tab's own InputSection for zero-based line i, as opposed to the copies in the editor
	 * dialog.
	 */
	static InputSection line(int i) {
		return panel.linesPanel.inputSec[i];
	}

	@Test
	void editWritesTheLinesAndReadsThemBack() throws Exception {
		// the tamper and line states are polled while the tab is open
		ParamTextField tamper = Rig.find(panel, ParamTextField.class, f -> f.getParameter() == Parameter.SYS_TAMPER);
		ParamTextField voltage = Rig.find(panel, ParamTextField.class, f -> f.getParameter() == Parameter.ADC_LINE_3_VOLTAGE_M_V);
		Rig.waitFor(() -> tamper.getText().equals("Linia zwarta") && voltage.getText().equals("2500"), 5000, "line states");

		// a look at another tab and back, then an edit before any read: the lines are read first
		Rig.showTab(MAIN.get().mainPanel.basicOptionPanel);
		Rig.showTab(panel);
		Rig.click(Rig.button(panel, "Zmień ustawienia"));
		JDialog dialog = Rig.dialog("Zmiana ustawień linii alarmowych", 5000);
		// Exactly one successful read by now: opening the editor with no earlier read caused it,
		// and switching tabs added none.
		assertEquals(1, reads.get());
		InputSection[] sec = Rig.find(dialog, InputPanel.InputLinesPanel.class, x -> true).inputSec;
		assertTrue(sec[1].getTxtSensText().equals("0,5") && sec[1].getCmbMode().getSelectedItem() == LineType.NO);
		// 400 is outside the accepted sensitivity range and "abc" is not a number; neither attempt
		// may start a save, as the zero count below confirms.
		Rig.setText(sec[1].txtSens, "400");
		Rig.click(Rig.button(dialog, "Zapisz"));
		rig.waitMessage("Czułośc linii wejściowej 2 powinna zawierać się w zakresie", 5000);
		Rig.setText(sec[1].txtSens, "abc");
		Rig.click(Rig.button(dialog, "Zapisz"));
		rig.waitMessage("Czułość linii 2 powinna być liczbą", 5000);
		assertEquals(0, saves.get());

		Rig.onEdt(() -> {
			sec[1].getCmbMode().setSelectedItem(LineType.NC);
			// The comma decimal 1,5 is stored as 15 in ADC_LINE_1_DELAY_DS, as asserted after the
			// read.
			sec[1].txtSens.setText("1,5");
			sec[3].getCmbMode().setSelectedItem(LineType.Off);
			sec[0].chkQuiet.setSelected(true);
			sec[5].chkBlocked.setSelected(true);
			return null;
		});
		Rig.click(Rig.button(dialog, "Zapisz"));
		Rig.dialogClosed("Zmiana ustawień linii alarmowych", 10000);
		assertEquals(1, saves.get());

		// forget the values, then read them from the stand-in
		for (Parameter p : new Parameter[] { Parameter.ADC_LINE_1_TYPE, Parameter.ADC_LINE_1_DELAY_DS, Parameter.ADC_LINE_3_TYPE,
				Parameter.QUIET_LINES, Parameter.BLOCKED_LINES })
			p.setValue(-1);
		// The five parameters were set to -1 first, so the asserted values can only come from this
		// read.
		read();
		assertEquals(LineType.NC.code, Parameter.ADC_LINE_1_TYPE.value);
		assertEquals(15, Parameter.ADC_LINE_1_DELAY_DS.value);
		assertEquals(LineType.Off.code, Parameter.ADC_LINE_3_TYPE.value);
		// Quiet on sec[0] sets bit 0, giving 1; blocked on sec[5] sets bit 5, giving 32.
		assertEquals(1, Parameter.QUIET_LINES.value);
		assertEquals(1 << 5, Parameter.BLOCKED_LINES.value);
		Rig.waitFor(() -> line(1).getCmbMode().getSelectedItem() == LineType.NC && line(1).getTxtSensText().equals("1,5")
				&& line(0).isQuiet() && !line(1).isQuiet() && line(5).isBlocking(), 5000, "new settings shown");
		// the stand-in reports no voltage on a line switched off
		Rig.waitFor(() -> voltage.getText().equals("0"), 5000, "line 4 voltage after switching it off");
	}

	@Test
	void linesPanelBitRules() throws Exception {
		// Every line delay is set to 5 so that an untouched one can be checked after
		// setParamsValues.
		for (int i = 0; i < InputPanel.alarmLines; i++)
			Parameter.offset(Parameter.ADC_LINE_0_DELAY_DS, i).setValue(5);
		Parameter.QUIET_LINES.setValue(0xFF02);
		Parameter.BLOCKED_LINES.setValue(0xAB0F);
		Parameter.EVENT_ON_RESET_LINE.setValue(0x6);
		InputPanel.InputLinesPanel lines = Rig.onEdt(() -> panel.new InputLinesPanel(true));
		InputSection[] sec = lines.inputSec;
		assertTrue(sec[1].isQuiet() && !sec[2].isQuiet() && sec[3].isBlocking() && !sec[4].isBlocking());

		Rig.onEdt(() -> {
			sec[2].chkQuiet.setSelected(true);
			sec[0].chkBlocked.setSelected(false);
			sec[6].chkBlocked.setSelected(true);
			lines.counterResetAlarmCheckBox.setSelected(false);
			lines.setParamsValues();
			return null;
		});
		// quiet lines are rebuilt from zero, blocked lines keep the bits above 7, the reset flag is inverted
		assertEquals(0b110, Parameter.QUIET_LINES.value);
		// The low byte 0x0F loses bit 0 and gains bit 6, giving 0b1001110 under the kept 0xAB00;
		// for the quiet mask, bits 1 and 2 give 0b110 and the high 0xFF00 is dropped.
		assertEquals(0xAB00 | 0b1001110, Parameter.BLOCKED_LINES.value);
		// Unchecking the reset box turns 0x6 into 0x7, so the box's unchecked state sets bit 0.
		assertEquals(0x7, Parameter.EVENT_ON_RESET_LINE.value);
		assertEquals(5, Parameter.ADC_LINE_6_DELAY_DS.value);
	}
}
