/*
 * Builds the debug tab from a toggle button named after the log file and a two-column grid with
 * one labelled field per SYS_DEBUG_ parameter. The inner DebugSettingsPanel is built read-only for
 * the tab, and again as an editable copy through the supplier given to addReadEditButtons. Its
 * setParamsValues checks each field before setParams stores anything.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * Debug tab: the log-to-file toggle (MainPanel.RefreshTask opens and closes MAIN.logFileName as it
 * changes) and the SYS_DEBUG_ parameters (READ_DEBUG_CONFIG).
 */
public class DebugPanel extends AbstractParamPanel {

	/**
	 * Selects which parameters are shown and is cut from their names to make the labels, so
	 * SYS_DEBUG_MODEM appears as "MODEM:".
	 */
	static final String PREFIX = "SYS_DEBUG_";

	/**
	 * The button text is fixed at construction, so it names MAIN.logFileName as it stood at that
	 * moment.
	 */
	public JToggleButton tbtLog = new JToggleButton("Zapis logu do pliku " + MAIN.logFileName);

	/** The SYS_DEBUG_ fields; built editable inside the edit dialog. */
	public class DebugSettingsPanel extends AbstractParamPanel {

		public DebugSettingsPanel(boolean editable) {
			super(new GridLayout(0, 2, 5, 6));
			setBorder(Common.createDefaultBorder("Flagi debugowania"));
			for (Parameter p : Parameter.getAllStartingWith(PREFIX)) {
				add(new JLabel(p.name().substring(PREFIX.length()) + ":", SwingConstants.RIGHT));
				add(new LabeledParamTextField(p, editable));
			}
		}

		/** Every field must hold a whole number; nothing is stored before all of them pass. */
		@Override
		public void setParamsValues() throws Exception {
			// Only the value fields are checked; the JLabels in the same grid fail the instanceof
			// test and are skipped.
			for (Component c : getComponents())
				if (c instanceof LabeledParamTextField) {
					ParamTextField f = ((LabeledParamTextField) c).getParamTextField();
					try {
						// Parsed only to validate: " -3 " passes after trim, while "1.5" or a
						// number beyond int range fails and ends the loop with an error.
						Integer.parseInt(f.getText().trim());
					} catch (NumberFormatException e) {
						throw new Exception(f.getParameter().name() + ": wartość powinna być liczbą całkowitą");
					}
				}
			super.setParams();
		}
	}

	public DebugPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		JPanel logPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		logPanel.setBorder(Common.createDefaultBorder("Log"));
		logPanel.add(tbtLog);

		JPanel center = new JPanel(new BorderLayout(0, 5));
		center.add(logPanel, BorderLayout.NORTH);
		JPanel west = new JPanel(new BorderLayout());
		// Placing the grid at WEST, and the whole block at NORTH below, keeps it at its preferred
		// size instead of stretching it over the tab.
		west.add(new DebugSettingsPanel(editable), BorderLayout.WEST);
		center.add(west, BorderLayout.CENTER);
		JPanel north = new JPanel(new BorderLayout());
		north.add(center, BorderLayout.NORTH);
		add(north, BorderLayout.CENTER);

		addReadEditButtons(main, TaskId.READ_DEBUG_CONFIG, Parameter.SYS_DEBUG_MODEM, "Zmiana ustawień debugowania",
				() -> new DebugSettingsPanel(true));
	}
}
