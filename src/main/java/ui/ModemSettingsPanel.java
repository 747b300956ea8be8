/*
 * Builds the modem settings form as two columns of bordered grids, with one labelled field per
 * parameter. The editable flag decides which rows exist, whether the fields can be edited, and
 * whether read and edit buttons are added. Two timeouts appear only in the read-only view, and two
 * rows appear only under MAIN.fullControl. addRow records every non-text field in numbers, and
 * setParamsValues parses each of them as a long before setParams stores the values.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * The modem settings of READ_MODEM_SETTINGS; the editable copy holds the WRITE_MODEM_SETTINGS
 * ones, so the two read-only timeouts are only shown.
 */
public class ModemSettingsPanel extends AbstractParamPanel {

	/**
	 * Read by addRow, so it must be set before the first row is added.
	 */
	final boolean editable;
	/** The numeric fields and their labels, checked before storing. */
	final Map<ParamTextField, String> numbers = new LinkedHashMap<>();

	public ModemSettingsPanel(MAIN main, boolean editable) {
		super(new BorderLayout());
		this.editable = editable;

		Box west = Box.createVerticalBox();
		JPanel grid = newGrid(west, "Karta SIM i APN");
		addRow(grid, "Kod PIN:", Parameter.PIN_CODE);
		addRow(grid, "Nazwa APN:", Parameter.MODEM_APN_NAME);
		addRow(grid, "Użytkownik APN:", Parameter.MODEM_APN_USER);
		addRow(grid, "Hasło APN:", Parameter.MODEM_APN_PWD);

		grid = newGrid(west, "Serwery");
		addRow(grid, "Serwer 1, adres:", Parameter.MODEM_UDP_SERVER_1_DOMAIN);
		addRow(grid, "Serwer 1, port:", Parameter.MODEM_UDP_SERVER_1_PORT);
		addRow(grid, "Serwer 2, adres:", Parameter.MODEM_UDP_SERVER_2_DOMAIN);
		addRow(grid, "Serwer 2, port:", Parameter.MODEM_UDP_SERVER_2_PORT);
		addRow(grid, "Serwer kontrolny, adres:", Parameter.MODEM_CONTROL_SERVER_DOMAIN);
		addRow(grid, "Serwer kontrolny, port:", Parameter.MODEM_CONTROL_SERVER_PORT);

		Box east = Box.createVerticalBox();
		grid = newGrid(east, "Testy");
		addRow(grid, "Okres testu:", Parameter.SYS_TEST_INTERVAL_S);
		addRow(grid, "Okres testu ukrytego:", Parameter.SYS_HIDDEN_TEST_INTERVAL_E);
		addRow(grid, "Informacja o sygnale w teście:", Parameter.SYS_TEST_SIGNALINFO);
		if (MAIN.fullControl)
			addRow(grid, "Okres testu połączenia:", Parameter.MODEM_CONNECTION_TEST_INTERVAL_S);

		grid = newGrid(east, "Transmisja");
		addRow(grid, "Liczba powtórzeń UDP:", Parameter.MODEM_RETRIES_UDP);
		addRow(grid, "Czas na potwierdzenie UDP:", Parameter.MODEM_TIMEOUT_UDPCONFIRM_S);
		addRow(grid, "Czas na potwierdzenie SMS:", Parameter.MODEM_TIMEOUT_SMSCONFIRM_S);
		addRow(grid, "Opóźnienie awarii braku połączenia:", Parameter.MODEM_NONCON_MALF_ON_DELAY);
		if (MAIN.fullControl)
			addRow(grid, "Przeterminowane zdarzenia:", Parameter.OUTDATED_EVENTS);
		if (!editable) {
			addRow(grid, "Powrót do serwera 1 po:", Parameter.MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN);
			addRow(grid, "Czas raportowania:", Parameter.MODEM_TIMEOUT_REPORT_GLOBAL_S);
		}

		grid = newGrid(east, "Limit alarmów");
		addRow(grid, "Liczba alarmów:", Parameter.MODEM_ALARM_SPAM_LIMIT_VALUE_N);
		addRow(grid, "Okno limitu:", Parameter.MODEM_ALARM_SPAM_LIMIT_WINDOW_M);
		addRow(grid, "Blokada po przekroczeniu:", Parameter.MODEM_ALARM_SPAM_LIMIT_BLACKOUT_M);

		addColumns(west, east);

		// Only the read-only view gets the read and edit buttons; the editable copy made by the
		// supplier adds no second pair.
		if (!editable)
			addReadEditButtons(main, TaskId.READ_MODEM_SETTINGS, Parameter.MODEM_UDP_SERVER_1_PORT, "Zmiana ustawień modemu",
					() -> new ModemSettingsPanel(main, true));
		// Applied after all rows exist, so it reaches every text field in the panel.
		Common.setEditableForAllTextFields(editable, this);
	}

	void addRow(JPanel grid, String label, Parameter p) {
		grid.add(new JLabel(label, SwingConstants.RIGHT));
		LabeledParamTextField field = new LabeledParamTextField(p, editable);
		grid.add(field);
		if (!p.isText())
			numbers.put(field.getParamTextField(), label.substring(0, label.length() - 1));
	}

	@Override
	public void setParamsValues() throws Exception {
		for (Map.Entry<ParamTextField, String> e : numbers.entrySet()) {
			try {
				// Only checks that the text parses as a long: "8080" and "-1" pass, while "80a" or
				// an empty field fails and is named in the message.
				Long.parseLong(e.getKey().getText().trim());
			} catch (NumberFormatException ex) {
				throw new Exception("Pole \"" + e.getValue() + "\" powinno zawierać liczbę");
			}
		}
		super.setParams();
	}
}
