/*
 * Builds the dialer tab with a settings grid on the left and a status grid on the right, both
 * filled from parameters. DialerSettingsPanel records each field with its Polish display name as
 * the field is added. Its setParamsValues walks that map to check every non-text field before
 * setParams stores the values. The same class is built read-only in the tab and as an editable
 * copy by the supplier handed to addReadEditButtons.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * Dialer tab: the dialer settings (READ_DIALER_SETTINGS) and its state (READ_DIALER_STATUS,
 * polled through its ParamGroup).
 */
public class DialerPanel extends AbstractParamPanel {

	/** The settings form; built editable inside the edit dialog. */
	public class DialerSettingsPanel extends AbstractParamPanel {

		/**
		 * Maps each value field to its display name. Insertion order keeps validation in on-screen
		 * order, so the error names the first bad field from the top.
		 */
		final Map<ParamTextField, String> fields = new LinkedHashMap<>();

		public DialerSettingsPanel(boolean editable) {
			super(new GridLayout(0, 2, 5, 6));
			setBorder(Common.createDefaultBorder("Ustawienia"));
			addField("Potwierdzenie ze stacji", Parameter.DIAL_CONFIRMATION_FROM_STATION, editable);
			addField("Numer telefonu 1", Parameter.DIAL_NUM1, editable);
			addField("Numer telefonu 2", Parameter.DIAL_NUM2, editable);
			addField("Aktywny filtr", Parameter.DIAL_ACTIVE_FILT, editable);
			addField("Minimalny czas kodu", Parameter.DIAL_MIN_TIME_CODE, editable);
			addField("Maksymalny czas kodu", Parameter.DIAL_MAX_TIME_CODE, editable);
			addField("Czas do resetu protokołu", Parameter.DIAL_TIMEOUT_TO_RESET_PROTOCOL, editable);
		}

		/**
		 * Adds the label and the field as one row of the two-column grid and registers the field
		 * for validation.
		 */
		void addField(String name, Parameter p, boolean editable) {
			add(new JLabel(name + ":", SwingConstants.RIGHT));
			LabeledParamTextField lptf = new LabeledParamTextField(p, editable);
			fields.put(lptf.getParamTextField(), name);
			add(lptf);
		}

		/** Numeric fields must hold a whole number; nothing is stored before all of them pass. */
		@Override
		public void setParamsValues() throws Exception {
			for (Map.Entry<ParamTextField, String> e : fields.entrySet()) {
				// Text parameters accept any content and are left out of the check.
				if (e.getKey().getParameter().isText())
					continue;
				try {
					Integer.parseInt(e.getKey().getText().trim());
				} catch (NumberFormatException ex) {
					// The message names the field by its display name, not by its parameter name.
					throw new Exception(e.getValue() + ": wartość powinna być liczbą całkowitą");
				}
			}
			super.setParams();
		}
	}

	public DialerPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		JPanel status = new JPanel(new GridLayout(0, 2, 5, 6));
		status.setBorder(Common.createDefaultBorder("Stan dialera"));
		addStatus(status, "Stan linii telefonicznej", Parameter.DIAL_TEL_STATUS);
		addStatus(status, "Stan protokołu Contact ID", Parameter.DIAL_CID_PROTOCOL_STATUS);
		addStatus(status, "Najkrótszy czas kodu", Parameter.DIAL_CID_SHORTEST_TIME_CODE);
		addStatus(status, "Najdłuższy czas kodu", Parameter.DIAL_CID_LONGEST_TIME_CODE);
		addStatus(status, "Średni czas kodu", Parameter.DIAL_CID_AVARAGE_TIME_CODE);
		addStatus(status, "Kod DTMF", Parameter.DIAL_DTMF_CODE_WATCHER);
		addStatus(status, "Przekaźnik", Parameter.DIAL_RELAY);
		addStatus(status, "Czujnik T1", Parameter.DIAL_SENSOR_T1);
		addStatus(status, "Czujnik TIP", Parameter.DIAL_SENSOR_TIP);

		JPanel center = new JPanel(new BorderLayout(5, 0));
		// The settings sit at WEST at their preferred width, and the status grid at CENTER takes
		// the remaining width.
		center.add(new DialerSettingsPanel(editable), BorderLayout.WEST);
		center.add(status, BorderLayout.CENTER);
		JPanel north = new JPanel(new BorderLayout());
		north.add(center, BorderLayout.NORTH);
		add(north, BorderLayout.CENTER);

		addReadEditButtons(main, TaskId.READ_DIALER_SETTINGS, Parameter.DIAL_NUM1, "Zmiana ustawień dialera",
				() -> new DialerSettingsPanel(true));
	}
}
