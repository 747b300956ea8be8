/*
 * Builds a form for the device's own phone number and its number settings. The read-only copy also
 * shows the system flags and gets read and edit buttons, whose edit dialog holds an editable copy
 * of this panel. Before anything is stored, setParamsValues checks that the settings text is a
 * whole number, so a bad entry stops the save with a message.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * The transmitter's own phone number and its settings; READ_OWN_NUMBER_STATUS polls them while
 * the tab is open.
 */
public class SelfNumberPanel extends AbstractParamPanel {

	/**
	 * Kept so that setParamsValues can check the settings text before storing.
	 */
	ParamTextField txtSettings;

	public SelfNumberPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		JPanel grid = new JPanel(new GridLayout(0, 2, 5, 6));
		grid.setBorder(Common.createDefaultBorder("Numer własny"));
		grid.add(new JLabel("Numer telefonu urządzenia:", SwingConstants.RIGHT));
		grid.add(new LabeledParamTextField(Parameter.MODEM_PHONE_ID, editable));
		grid.add(new JLabel("Ustawienia numeru własnego:", SwingConstants.RIGHT));
		LabeledParamTextField settings = new LabeledParamTextField(Parameter.MY_NUMBER_SETTINGS, editable);
		txtSettings = settings.getParamTextField();
		grid.add(settings);
		if (!editable) {
			grid.add(new JLabel("Flagi systemowe:", SwingConstants.RIGHT));
			grid.add(new LabeledParamTextField(Parameter.SYS_FLAGS, false));
		}
		JPanel north = new JPanel(new FlowLayout());
		north.add(grid);
		add(north, BorderLayout.NORTH);

		// Only the read-only panel gets the buttons; the supplier builds a new editable panel each
		// time the edit dialog opens.
		if (!editable)
			addReadEditButtons(main, TaskId.READ_OWN_NUMBER_STATUS, Parameter.MY_NUMBER_SETTINGS, "Zmiana ustawień numeru własnego",
					() -> new SelfNumberPanel(main, true));
		Common.setEditableForAllTextFields(editable, this);
	}

	@Override
	public void setParamsValues() throws Exception {
		try {
			// Surrounding spaces are trimmed, so " 12 " passes, while "12a" or an empty field
			// throws and is reported with the message below.
			Long.parseLong(txtSettings.getText().trim());
		} catch (NumberFormatException e) {
			throw new Exception("Ustawienia numeru własnego powinny być liczbą");
		}
		super.setParams();
	}
}
