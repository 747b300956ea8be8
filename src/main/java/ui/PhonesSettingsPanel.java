/*
 * Builds the phone settings form, arranged as two columns of bordered grids: SMS, programming and
 * user numbers, plus two numeric fields. Only the group map and client access fields are kept.
 * setParamsValues parses just those two as long before setParams stores every field, and the phone
 * numbers themselves are not checked.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;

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
 * The phone numbers of READ_PHONES_SETTINGS: SMS, programming and user numbers, the group map
 * and the client access.
 */
public class PhonesSettingsPanel extends AbstractParamPanel {

	ParamTextField txtGroupMap, txtClientAccess;

	public PhonesSettingsPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		Box west = Box.createVerticalBox();
		JPanel grid = newGrid(west, "Numery SMS");
		// Adds two SMS numbers, three programming numbers and ten user numbers, each offset by its
		// index from the slot-0 parameter.
		for (int i = 0; i < 2; i++)
			addRow(grid, String.format("Numer SMS %d:", i + 1), Parameter.offset(Parameter.MODEM_PHONE_SMS_0, i), editable);
		grid = newGrid(west, "Numery do programowania");
		for (int i = 0; i < 3; i++)
			addRow(grid, String.format("Numer %d:", i + 1), Parameter.offset(Parameter.MODEM_PHONE_PROG_0, i), editable);
		grid = newGrid(west, "Inne");
		txtGroupMap = addRow(grid, "Przypisanie numerów do grup:", Parameter.MODEM_PHONE_TO_GROUP_MAP, editable);
		txtClientAccess = addRow(grid, "Dostęp klienta:", Parameter.CLIENTACCESS, editable);

		Box east = Box.createVerticalBox();
		grid = newGrid(east, "Numery użytkowników");
		for (int i = 0; i < 10; i++)
			addRow(grid, String.format("Użytkownik %d:", i + 1), Parameter.offset(Parameter.MODEM_PHONE_USER_0, i), editable);

		addColumns(west, east);

		// Buttons appear only on the read-only view; the supplier builds the editable copy.
		if (!editable)
			addReadEditButtons(main, TaskId.READ_PHONES_SETTINGS, Parameter.MODEM_PHONE_TO_GROUP_MAP, "Zmiana ustawień telefonów",
					() -> new PhonesSettingsPanel(main, true));
		Common.setEditableForAllTextFields(editable, this);
	}

	/**
	 * Returns the inner text field so the caller can keep the fields it validates.
	 */
	static ParamTextField addRow(JPanel grid, String label, Parameter p, boolean editable) {
		grid.add(new JLabel(label, SwingConstants.RIGHT));
		LabeledParamTextField field = new LabeledParamTextField(p, editable);
		grid.add(field);
		return field.getParamTextField();
	}

	@Override
	public void setParamsValues() throws Exception {
		try {
			Long.parseLong(txtGroupMap.getText().trim());
			Long.parseLong(txtClientAccess.getText().trim());
		} catch (NumberFormatException e) {
			// One message covers both fields, whichever of them failed first.
			throw new Exception("Przypisanie do grup i dostęp klienta powinny być liczbami");
		}
		super.setParams();
	}
}
