/*
 * Builds the power tab with a measurements grid on the left and PowerSettingsPanel beside it. The
 * settings panel holds the maximum current, the number of characteristic points, and an eight-row
 * table of temperature and current per point. PowerSettingsPanel registers every field with a
 * display name. Its setParamsValues checks all of them as int and then bounds the point count to
 * 0..8 before setParams stores them. The settings form is built read-only here and as an editable
 * copy by the supplier given to addReadEditButtons.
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
 * Power supply tab: the measurements (READ_POWER_STATUS, polled through its ParamGroup) and the
 * current / temperature settings (READ_POWER_SETTINGS).
 */
public class PowerPanel extends AbstractParamPanel {

	/** The settings form; built editable inside the edit dialog. */
	public class PowerSettingsPanel extends AbstractParamPanel {

		final Map<ParamTextField, String> fields = new LinkedHashMap<>();
		/**
		 * Kept apart so the point count can be range-checked after the general parse.
		 */
		final ParamTextField ctCnt;

		public PowerSettingsPanel(boolean editable) {
			super(new BorderLayout(0, 5));
			setBorder(Common.createDefaultBorder("Ustawienia"));

			JPanel top = new JPanel(new GridLayout(0, 2, 5, 6));
			add(top, BorderLayout.NORTH);
			// addField adds no label, so the top rows place their labels by hand; the table rows
			// use column headers instead.
			top.add(new JLabel("Maksymalny prąd:", SwingConstants.RIGHT));
			addField(top, "Maksymalny prąd", Parameter.POWER_MAX_CURRENT_M_A, editable);
			top.add(new JLabel("Liczba punktów charakterystyki:", SwingConstants.RIGHT));
			ctCnt = addField(top, "Liczba punktów charakterystyki", Parameter.POWER_CT_CNT, editable);

			// one row per point of the temperature / current characteristic
			JPanel table = new JPanel(new GridLayout(0, 3, 5, 6));
			add(table, BorderLayout.CENTER);
			table.add(new JLabel("Punkt", SwingConstants.CENTER));
			table.add(new JLabel("Temperatura", SwingConstants.CENTER));
			table.add(new JLabel("Prąd", SwingConstants.CENTER));
			// Always builds eight rows of fields, however many points POWER_CT_CNT says are in
			// use; the count check below allows 0 to 8.
			for (int i = 0; i < 8; i++) {
				table.add(new JLabel((i + 1) + ":", SwingConstants.RIGHT));
				addField(table, "Temperatura punktu " + (i + 1), Parameter.offset(Parameter.POWER_CT_0_TEMP_D_C, i), editable);
				addField(table, "Prąd punktu " + (i + 1), Parameter.offset(Parameter.POWER_CT_0_CURRENT_M_A, i), editable);
			}
		}

		ParamTextField addField(JPanel panel, String name, Parameter p, boolean editable) {
			LabeledParamTextField lptf = new LabeledParamTextField(p, editable);
			fields.put(lptf.getParamTextField(), name);
			panel.add(lptf);
			return lptf.getParamTextField();
		}

		/** Every field must hold a whole number; nothing is stored before all of them pass. */
		@Override
		public void setParamsValues() throws Exception {
			// Every field is parsed, so an empty temperature or current in an unused row still
			// fails.
			for (Map.Entry<ParamTextField, String> e : fields.entrySet()) {
				try {
					Integer.parseInt(e.getKey().getText().trim());
				} catch (NumberFormatException ex) {
					throw new Exception(e.getValue() + ": wartość powinna być liczbą całkowitą");
				}
			}
			// Cannot throw here, because the loop above already parsed this field.
			int cnt = Integer.parseInt(ctCnt.getText().trim());
			// A count of 9 or -1, for example, is rejected and nothing is stored.
			if (cnt < 0 || cnt > 8)
				throw new Exception("Liczba punktów charakterystyki powinna zawierać się w zakresie 0 - 8");
			super.setParams();
		}
	}

	public PowerPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		JPanel status = new JPanel(new GridLayout(0, 2, 5, 6));
		status.setBorder(Common.createDefaultBorder("Pomiary"));
		addStatus(status, "Napięcie zasilania", Parameter.POWER_VOLTAGE_M_V);
		addStatus(status, "Napięcie docelowe", Parameter.POWER_TARGET_VDC_M_V);
		addStatus(status, "Prąd pobierany", Parameter.POWER_CURRENT_M_A);
		addStatus(status, "Ograniczenie prądu", Parameter.POWER_CURRENT_LIMIT_M_A);
		addStatus(status, "Nastawa DAC", Parameter.POWER_DAC);
		addStatus(status, "Temperatura", Parameter.POWER_TEMP_0);
		addStatus(status, "Napięcie akumulatora", Parameter.POWER_BAT_VOLTAGE_M_V);
		addStatus(status, "Prąd akumulatora", Parameter.POWER_BAT_CURRENT_M_A);

		JPanel center = new JPanel(new BorderLayout(5, 0));
		// The measurements take their preferred width at WEST, and the settings fill the rest at
		// CENTER.
		center.add(status, BorderLayout.WEST);
		center.add(new PowerSettingsPanel(editable), BorderLayout.CENTER);
		JPanel north = new JPanel(new BorderLayout());
		north.add(center, BorderLayout.NORTH);
		add(north, BorderLayout.CENTER);

		addReadEditButtons(main, TaskId.READ_POWER_SETTINGS, Parameter.POWER_MAX_CURRENT_M_A, "Zmiana ustawień zasilania",
				() -> new PowerSettingsPanel(true));
	}
}
