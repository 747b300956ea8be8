/*
 * Checks four modem-related tabs. Each editable tab goes through the same cycle: read it with its
 * button, type values into its editor dialog and save, close the port and confirm that editing is
 * refused, reopen the port, overwrite the local parameters, and read the saved values back from
 * the device. A global listener on the four read tasks records each callback as "task state" in a
 * shared list, which read clears and then polls for RESP_OK. waitText checks the field and, for
 * writable parameters, the stored value as well, so a pass proves the value reached the model and
 * the screen. The status tab is only read, and its uptime field is watched for periodic refresh.
 */
package ui;

import static testutil.Rig.field;
import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.Parameter;

import testutil.Rig;

import ui.components.AbstractParamPanel;
import ui.components.ParamTextField;

/** The own number, phones, modem settings and modem status tabs. */
class ModemPanelsTest {

	static Rig rig;
	static MainPanel main;
	/**
	 * Written by task listeners and polled by waitFor predicates, hence synchronized; entries look
	 * like "READ_MODEM_STATUS RESP_OK".
	 */
	static final List<String> ends = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
		main = MAIN.get().mainPanel;
		for (TaskId id : new TaskId[] { TaskId.READ_OWN_NUMBER_STATUS, TaskId.READ_PHONES_SETTINGS, TaskId.READ_MODEM_SETTINGS,
				TaskId.READ_MODEM_STATUS })
			ComTask.addGlobalListener(id, (s, i, state) -> ends.add(i + " " + state));
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/** Waits until the field shows the text; a plain field's parameter must hold it too. */
	static void waitText(Container c, Parameter p, String text) {
		Rig.waitFor(() -> text.equals(field(c, p).getText()) && (p.readOnly || text.equals(p.valueToString())), 5000,
				p + " showing " + text);
	}

	/** Shows the tab and reads it with its button. */
	static void read(AbstractParamPanel panel, TaskId id) throws Exception {
		Rig.onEdt(() -> {
			main.tabs.setSelectedComponent(panel);
			return null;
		});
		// Cleared just before the click, so a RESP_OK left by an earlier read cannot end the wait.
		ends.clear();
		Rig.click(Rig.button(panel, "Odczytaj ustawienia"));
		Rig.waitFor(() -> ends.contains(id + " RESP_OK"), 10000, id.name());
	}

	/** Types the values into the tab's editor and saves them. */
	static JDialog edit(AbstractParamPanel panel, String title, Object... values) throws Exception {
		Rig.click(Rig.button(panel, "Zmień ustawienia"));
		JDialog dialog = Rig.dialog(title, 5000);
		// values must come in parameter and text pairs; an odd length makes values[i + 1] run past
		// the end of the array.
		for (int i = 0; i < values.length; i += 2)
			Rig.setText(field(dialog, (Parameter) values[i]), (String) values[i + 1]);
		// Returned unsaved so a test can work on the dialog further before calling save.
		return dialog;
	}

	static void save(JDialog dialog) {
		Rig.click(Rig.button(dialog, "Zapisz"));
		Rig.dialogClosed(dialog.getTitle(), 10000);
		// Any message containing "zapisu" counts as a failed save, and the whole message list
		// becomes the failure text.
		assertFalse(rig.messages.toString().contains("zapisu"), rig.messages.toString());
	}

	/** Closes the port, checks that editing is refused, opens it again and forgets the values. */
	static void reconnect(AbstractParamPanel panel, Parameter... forget) throws Exception {
		Rig.onEdt(() -> {
			// Calls the close action and open() directly instead of clicking, then waits on MAIN's
			// connection state.
			main.comPanel.actionClose.actionPerformed(null);
			return null;
		});
		Rig.waitFor(() -> !MAIN.get().isConnected(), 5000, "port closed");
		// Cleared so the next wait sees the refusal caused by this click.
		rig.messages.clear();
		Rig.click(Rig.button(panel, "Zmień ustawienia"));
		rig.waitMessage("Brak połączenia z urządzeniem", 5000);
		Rig.onEdt(() -> {
			main.comPanel.open();
			return null;
		});
		Rig.waitFor(() -> MAIN.get().isConnected(), 10000, "reconnection");
		// Text parameters get "?" and numeric ones get -1, so the next read must restore them from
		// the device.
		for (Parameter p : forget)
			if (p.isText())
				p.string = "?";
			else
				p.setValue(-1);
	}

	@Test
	void selfNumber() throws Exception {
		SelfNumberPanel panel = main.selfNumberPanel;
		read(panel, TaskId.READ_OWN_NUMBER_STATUS);
		// SYS_FLAGS showing "0" confirms that the read has landed before editing starts.
		waitText(panel, Parameter.SYS_FLAGS, "0");
		save(edit(panel, "Zmiana ustawień numeru własnego", Parameter.MODEM_PHONE_ID, "+48600100200",
				Parameter.MY_NUMBER_SETTINGS, "3"));
		reconnect(panel, Parameter.MODEM_PHONE_ID, Parameter.MY_NUMBER_SETTINGS);
		read(panel, TaskId.READ_OWN_NUMBER_STATUS);
		waitText(panel, Parameter.MODEM_PHONE_ID, "+48600100200");
		waitText(panel, Parameter.MY_NUMBER_SETTINGS, "3");
	}

	@Test
	void phones() throws Exception {
		PhonesSettingsPanel panel = main.phonesSettingsPanel;
		read(panel, TaskId.READ_PHONES_SETTINGS);
		waitText(panel, Parameter.MODEM_PHONE_TO_GROUP_MAP, "0");
		JDialog dialog = edit(panel, "Zmiana ustawień telefonów", Parameter.MODEM_PHONE_USER_9, "600700800",
				Parameter.MODEM_PHONE_TO_GROUP_MAP, "5");
		// typed key by key, a number stops at its length
		ParamTextField sms = field(dialog, Parameter.MODEM_PHONE_SMS_0);
		Rig.onEdt(() -> {
			for (char c : "+4812345678901234".toCharArray())
				sms.replaceSelection(String.valueOf(c));
			return null;
		});
		// "+4812345678901234" has 17 characters; the field keeps the first 15, "+48123456789012",
		// as the keys arrive.
		assertEquals("+48123456789012", sms.getText());
		save(dialog);
		reconnect(panel, Parameter.MODEM_PHONE_SMS_0, Parameter.MODEM_PHONE_USER_9, Parameter.MODEM_PHONE_TO_GROUP_MAP);
		read(panel, TaskId.READ_PHONES_SETTINGS);
		waitText(panel, Parameter.MODEM_PHONE_SMS_0, "+48123456789012");
		waitText(panel, Parameter.MODEM_PHONE_USER_9, "600700800");
		waitText(panel, Parameter.MODEM_PHONE_TO_GROUP_MAP, "5");
	}

	@Test
	void modemSettings() throws Exception {
		ModemSettingsPanel panel = main.modemSettingsPanel;
		read(panel, TaskId.READ_MODEM_SETTINGS);
		waitText(panel, Parameter.MODEM_APN_NAME, "internet");
		waitText(panel, Parameter.MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN, "60");
		JDialog dialog = edit(panel, "Zmiana ustawień modemu", Parameter.MODEM_APN_NAME, "iot.example",
				Parameter.MODEM_UDP_SERVER_1_PORT, "5100", Parameter.MODEM_ALARM_SPAM_LIMIT_VALUE_N, "7");
		// the read-only timeouts are only shown
		assertNull(field(dialog, Parameter.MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN));
		save(dialog);
		reconnect(panel, Parameter.MODEM_APN_NAME, Parameter.MODEM_UDP_SERVER_1_PORT, Parameter.MODEM_ALARM_SPAM_LIMIT_VALUE_N);
		read(panel, TaskId.READ_MODEM_SETTINGS);
		waitText(panel, Parameter.MODEM_APN_NAME, "iot.example");
		waitText(panel, Parameter.MODEM_UDP_SERVER_1_PORT, "5100");
		waitText(panel, Parameter.MODEM_ALARM_SPAM_LIMIT_VALUE_N, "7");
	}

	@Test
	void modemStatus() throws Exception {
		ModemStatusPanel panel = main.modemStatusPanel;
		read(panel, TaskId.READ_MODEM_STATUS);
		waitText(panel, Parameter.MODEM_IMEI, "356938035643809");
		waitText(panel, Parameter.MODEM_OPERATOR, "Plus");
		waitText(panel, Parameter.MODEM_REG, "Zarejestrowany");
		waitText(panel, Parameter.MODEM_CSQ, "20 (-73 dBm)");
		// The last connection time must be shown as digits in the yyyy-MM-dd HH:mm:ss form.
		assertTrue(field(panel, Parameter.SYS_LAST_CONNECTED_TIME_S).getText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// the status task refreshes the tab while it is open
		String uptime = field(panel, Parameter.TIMER_S).getText();
		// Uptime starts at zero days as "0d hh:mm:ss"; the next wait needs the text to change
		// within 5 s.
		assertTrue(uptime.matches("0d \\d\\d:\\d\\d:\\d\\d"), uptime);
		Rig.waitFor(() -> !field(panel, Parameter.TIMER_S).getText().equals(uptime), 5000, "time since reset to change");
	}
}
