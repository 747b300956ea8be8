/*
 * Drives the Basic tab of the running application through Rig. Power settings are read, then
 * edited in their dialog with an out-of-range value first, saved, and read back after the port is
 * closed and reopened. The password dialog is checked for a mismatch, for setting a password, for
 * the prompt it causes on reconnect, and for clearing it. All tests share one Rig, started once
 * for the class, and the panels held by the MAIN singleton, so each step depends on the device
 * state left by earlier ones. Widgets are found by parameter or label text, and results are
 * awaited with timeouts because the device exchanges finish later than the clicks.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static testutil.Rig.button;
import static testutil.Rig.click;
import static testutil.Rig.dialog;
import static testutil.Rig.dialogClosed;
import static testutil.Rig.field;
import static testutil.Rig.find;
import static testutil.Rig.onEdt;
import static testutil.Rig.setText;
import static testutil.Rig.waitFor;

import ctrl.MAIN;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.Parameter;
import testutil.Rig;

/** The Basic tab against the stand-in: power settings and the password. */
class BasicOptionPanelTest {

	/**
	 * Created in start and closed in stop, so every test in the class talks to the same running
	 * application.
	 */
	static Rig rig;

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/**
	 * Compares the text shown in the Basic tab's field for the parameter, not the parameter's
	 * stored value; it is used inside waitFor because the field updates only after the device
	 * answers.
	 */
	static boolean shows(Parameter p, String text) {
		return text.equals(field(MAIN.get().mainPanel.basicOptionPanel, p).getText());
	}

	/**
	 * Uses the frame's "Zamknij" and "Otwórz" buttons and waits up to 5 s for the disconnect, so
	 * callers can prove values come back from the device rather than from memory.
	 */
	static void reconnect() {
		click(button(MAIN.frame, "Zamknij"));
		waitFor(() -> !MAIN.get().isConnected(), 5000, "port closed");
		click(button(MAIN.frame, "Otwórz"));
		rig.waitConnected();
	}

	@Test
	void powerSettingsAreEditedAndReadBack() throws Exception {
		BasicOptionPanel basic = MAIN.get().mainPanel.basicOptionPanel;
		click(button(basic, "Odczytaj ustawienia"));
		// Both fields are checked together, so the wait ends only after the whole read has reached
		// the panel.
		waitFor(() -> shows(Parameter.ADC_LVL_BAT_LO_M_V, "11500") && shows(Parameter.POWER_BAT_TEST_PERIOD_M, "60"), 5000, "power settings");

		click(button(basic, "Zmień ustawienia"));
		JDialog editor = dialog("Zmiana ustawień zasilania", 5000);
		setText(field(editor, Parameter.ADC_LVL_BAT_LO_M_V), "9000");
		click(button(editor, "Zapisz"));
		// 9000 is below the accepted 11000 to 14000 mV range, so saving shows this message and the
		// dialog stays open for the next edit.
		rig.waitMessage("Niski stan akumulatora powinien zawierać się w zakresie 11000mV - 14000mV", 5000);
		setText(field(editor, Parameter.ADC_LVL_BAT_LO_M_V), "11800");
		setText(field(editor, Parameter.BATTERY_ALARM_INTERVAL), "120");
		// The box is cleared on the editor dialog's own BasicPowerPanel, not on the tab's, so the
		// save carries it into P_POWERUP.
		onEdt(() -> {
			find(editor, BasicOptionPanel.BasicPowerPanel.class, x -> true).startUpTest.setSelected(false);
			return null;
		});
		click(button(editor, "Zapisz"));
		dialogClosed("Zmiana ustawień zasilania", 10000);

		reconnect();
		// The field is emptied after reconnecting, so the later read proves the values came from
		// the device.
		waitFor(() -> shows(Parameter.ADC_LVL_BAT_LO_M_V, ""), 5000, "settings invalidated");
		click(button(basic, "Odczytaj ustawienia"));
		waitFor(() -> shows(Parameter.ADC_LVL_BAT_LO_M_V, "11800") && shows(Parameter.BATTERY_ALARM_INTERVAL, "120"), 5000, "saved values");
		// With the start-up test box cleared in the editor, the saved P_POWERUP must be exactly 4.
		assertEquals(4, Parameter.P_POWERUP.value);
	}

	@Test
	void rangeChecksStoreNothing() throws Exception {
		// A standalone BasicPowerPanel built with true, used to call setParamsValues directly
		// without a dialog or a device.
		BasicOptionPanel.BasicPowerPanel panel = onEdt(() -> MAIN.get().mainPanel.basicOptionPanel.new BasicPowerPanel(true));
		// Known starting values, checked at the end to show that failed validation stores nothing.
		Parameter.ADC_LVL_BAT_LO_M_V.setValue(11500);
		Parameter.P_POWERUP.setValue(0);
		onEdt(() -> {
			panel.startUpAlarmAC.setSelected(false);
			return null;
		});
		// A low value above the high one (13000 over 12000) must be rejected with the ordering
		// message.
		setText(field(panel, Parameter.ADC_LVL_BAT_LO_M_V), "13000");
		setText(field(panel, Parameter.ADC_LVL_BAT_HI_M_V), "12000");
		assertEquals("Niski stan akumulatora nie może być większy niż wysoki stan akumulatora",
				assertThrows(Exception.class, panel::setParamsValues).getMessage());
		// A non-numeric high value is rejected with the number message instead.
		setText(field(panel, Parameter.ADC_LVL_BAT_HI_M_V), "x");
		assertEquals("Wprowadzane wartości powinny być liczbami", assertThrows(Exception.class, panel::setParamsValues).getMessage());
		assertEquals(11500, Parameter.ADC_LVL_BAT_LO_M_V.value);
		assertEquals(0, Parameter.P_POWERUP.value);
	}

	@Test
	void passwordIsSetAskedForAndCleared() throws Exception {
		BasicOptionPanel basic = MAIN.get().mainPanel.basicOptionPanel;
		// Mismatched entries come first; the message appears and the dialog stays open, so it is
		// disposed by hand.
		setPassword("5678", "5679");
		rig.waitMessage("Wpisane hasła różnią się", 5000);
		onEdt(() -> {
			dialog("Zmiana hasła", 1000).dispose();
			return null;
		});
		setPassword("5678", "5678");
		dialogClosed("Zmiana hasła", 10000);
		waitFor(() -> shows(Parameter.PSWD_HASH_1, "USTAWIONE"), 5000, "password set");

		// Queued in the Rig so the reconnect can be answered when it asks for the password, as the
		// wait for "Wpisz hasło" expects.
		rig.passwords.add("5678");
		reconnect();
		rig.waitMessage("Wpisz hasło", 1000);

		// Saving two empty entries clears the password, which the field then shows as
		// NIEUSTAWIONE.
		setPassword("", "");
		dialogClosed("Zmiana hasła", 10000);
		waitFor(() -> shows(Parameter.PSWD_HASH_1, "NIEUSTAWIONE"), 5000, "password cleared");
	}

	/**
	 * Opens the password dialog from the Basic tab, fills both password fields and presses Zapisz.
	 * It does not wait for the dialog to close, so callers check the outcome themselves.
	 */
	static void setPassword(String first, String second) throws Exception {
		click(button(MAIN.get().mainPanel.basicOptionPanel, "Zmień hasło"));
		JDialog d = dialog("Zmiana hasła", 5000);
		onEdt(() -> {
			// The array lets the lambda refer to the first field while it finds the second, which
			// is any JPasswordField other than f[0].
			JPasswordField[] f = { find(d, JPasswordField.class, x -> true), null };
			f[1] = find(d, JPasswordField.class, x -> x != f[0]);
			f[0].setText(first);
			f[1].setText(second);
			return null;
		});
		click(button(d, "Zapisz"));
	}
}
