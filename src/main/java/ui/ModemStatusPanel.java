/*
 * Builds a read-only modem status view as two columns of bordered grids. Each row either shows a
 * parameter's plain value or passes the raw value through one of the formatters DATE, DURATION,
 * REG or CSQ. A diagnostics grid is added to the left column under MAIN.fullControl. The single
 * button requests READ_MODEM_STATUS, with no edit path, and every text field is made non-editable
 * once all rows exist.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.util.function.LongFunction;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;
import util.Time;

/**
 * The modem's state and counters (READ_MODEM_STATUS), read-only; the status task of its group
 * refreshes them while the tab is open.
 */
public class ModemStatusPanel extends AbstractParamPanel {

	/**
	 * Shows a seconds value as a local date and time through Time; 0 is shown as "---".
	 */
	static final LongFunction<String> DATE = v -> v == 0 ? "---" : Time.secToLocalTimeDate((int) v);
	static final LongFunction<String> DURATION = v -> Time.secToDMS((int) v);
	/** Registration state as the modem reports it (+CREG). */
	static final LongFunction<String> REG = v -> {
		String[] names = { "Niezarejestrowany", "Zarejestrowany", "Szukanie sieci", "Rejestracja odrzucona", "Nieznany",
				"Zarejestrowany (roaming)" };
		// Codes 0 to 5 index the names, so 5 reads "Zarejestrowany (roaming)". Any other value,
		// such as 7, is shown as its number.
		return v >= 0 && v < names.length ? names[(int) v] : Long.toString(v);
	};
	/** Signal quality (+CSQ): 0..31, 99 when unknown. */
	static final LongFunction<String> CSQ = v -> v >= 0 && v <= 31 ? String.format("%d (%d dBm)", v, -113 + 2 * v) : "brak danych";

	public ModemStatusPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		Box west = Box.createVerticalBox();
		JPanel grid = newGrid(west, "Modem");
		addRow(grid, "Stan modemu:", Parameter.MODEM_STATE, null);
		addRow(grid, "IMEI:", Parameter.MODEM_IMEI, null);
		addRow(grid, "Operator:", Parameter.MODEM_OPERATOR, null);
		addRow(grid, "Rejestracja w sieci:", Parameter.MODEM_REG, REG);
		addRow(grid, "Poziom sygnału:", Parameter.MODEM_CSQ, CSQ);
		addRow(grid, "Czas od resetu:", Parameter.TIMER_S, DURATION);
		addRow(grid, "Korekta zegara:", Parameter.SYS_GMTSYNC_OFFSET_S, null);

		grid = newGrid(west, "Połączenia");
		// Adds two connections of four rows each, taken at offsets 0 and 1 from the connection-0
		// parameters.
		for (int i = 0; i < 2; i++) {
			addRow(grid, String.format("Połączenie %d, adres IP:", i + 1), Parameter.offset(Parameter.MODEM_CONNECTION_0_IP, i), null);
			addRow(grid, String.format("Połączenie %d, port:", i + 1), Parameter.offset(Parameter.MODEM_CONNECTION_0_PORT, i), null);
			addRow(grid, String.format("Połączenie %d, stan:", i + 1), Parameter.offset(Parameter.MODEM_CONNECTION_0_STATE, i), null);
			addRow(grid, String.format("Połączenie %d, flagi:", i + 1), Parameter.offset(Parameter.MODEM_CONNECTION_0_BITFIELDS, i), null);
		}

		Box east = Box.createVerticalBox();
		grid = newGrid(east, "Testy");
		addRow(grid, "Okres testu:", Parameter.SYS_TEST_INTERVAL_S, DURATION);
		addRow(grid, "Ostatni test:", Parameter.SYS_LAST_TEST_TIME_S, DATE);
		addRow(grid, "Okres testu ukrytego:", Parameter.SYS_HIDDEN_TEST_INTERVAL_E, null);
		addRow(grid, "Wysłane testy ukryte:", Parameter.SYS_TOTAL_HIDDEN_TESTS_SENT, null);
		addRow(grid, "Ostatni test ukryty:", Parameter.SYS_LAST_HIDDEN_TEST_TIME_S, DATE);
		addRow(grid, "Okres testu połączenia:", Parameter.MODEM_CONNECTION_TEST_INTERVAL_S, DURATION);
		addRow(grid, "Ostatni test połączenia:", Parameter.SYS_LAST_CONNECTION_TEST_TIME_S, DATE);

		grid = newGrid(east, "Statystyki");
		addRow(grid, "Wysłane SMS:", Parameter.SYS_TOTAL_SMSSENT, null);
		addRow(grid, "Odebrane SMS:", Parameter.SYS_TOTAL_SMSRECEIVED, null);
		addRow(grid, "Wysłane bajty:", Parameter.SYS_TOTAL_BYTES_SENT, null);
		addRow(grid, "Odebrane bajty:", Parameter.SYS_TOTAL_BYTES_RECEIVED, null);
		addRow(grid, "Ostatni odbiór danych:", Parameter.SYS_LAST_RECEPTION_TIME_S, DATE);
		addRow(grid, "Ostatnie połączenie:", Parameter.SYS_LAST_CONNECTED_TIME_S, DATE);
		addRow(grid, "Ostatnie rozłączenie:", Parameter.SYS_LAST_DISCONNECTED_TIME_S, DATE);
		addRow(grid, "Łączny czas połączenia:", Parameter.SYS_TOTAL_CONNECTED_TIME_S, DURATION);

		// Diagnostics go below the left column, after the Połączenia grid.
		if (MAIN.fullControl) {
			grid = newGrid(west, "Diagnostyka");
			addRow(grid, "Okres synchronizacji zegara:", Parameter.CLOCK_SYNC_INTERVAL_S, DURATION);
			addRow(grid, "Do synchronizacji zegara:", Parameter.SYS_GMTSYNC_TIMER_S, DURATION);
			addRow(grid, "Szerokość geograficzna:", Parameter.SYS_LATITUDE, null);
			addRow(grid, "Długość geograficzna:", Parameter.SYS_LONGITUDE, null);
			addRow(grid, "MODEM_COM:", Parameter.MODEM_COM, null);
			addRow(grid, "MODEM_DELAY_MS:", Parameter.MODEM_DELAY_MS, null);
			addRow(grid, "MODEM_TIMESTAMP_S:", Parameter.MODEM_TIMESTAMP_S, null);
			addRow(grid, "MODEM_STEP:", Parameter.MODEM_STEP, null);
			addRow(grid, "MODEM_RETRY_CNT:", Parameter.MODEM_RETRY_CNT, null);
			addRow(grid, "Resety modemu:", Parameter.SYS_TOTAL_MODEM_RESETS, null);
		}

		addColumns(west, east);

		// This button only reads the status; no edit button is added here.
		JButton readButton = new JButton("Odczytaj ustawienia");
		readButton.addActionListener(e -> readSettings(TaskId.READ_MODEM_STATUS));
		addButtons(readButton);

		// Called last, so every row added above, including the diagnostics rows, is made
		// read-only.
		Common.setEditableForAllTextFields(false, this);
	}

	/** A row showing the parameter's value, or the text fmt makes of it. */
	static void addRow(JPanel grid, String label, Parameter p, final LongFunction<String> fmt) {
		grid.add(new JLabel(label, SwingConstants.RIGHT));
		// Without a formatter, the row is a plain non-editable labelled field.
		if (fmt == null) {
			grid.add(new LabeledParamTextField(p, false));
			return;
		}
		grid.add(new ParamTextField(p) {
			@Override
			public String update() {
				// An invalid parameter shows an empty field rather than a formatted zero, so
				// DATE's "---" appears only for a valid 0.
				return parameter.valid ? fmt.apply(parameter.getValue()) : "";
			}
		});
	}
}
