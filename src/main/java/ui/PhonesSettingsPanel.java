package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.GenericParamEditDialog;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * The phone numbers of READ_PHONES_SETTINGS: SMS, programming and user numbers, the group map
 * and the client access.
 */
public class PhonesSettingsPanel extends AbstractParamPanel {

	final MAIN main;
	ParamTextField txtGroupMap, txtClientAccess;

	public class ButtonAction extends AbstractAction {

		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (this == actionRead) {
				readSettings();
			} else if (this == actionEditSettings) {
				if (!MAIN.get().isConnected()) {
					JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (!Parameter.MODEM_PHONE_TO_GROUP_MAP.valid)
					readSettings();
				new GenericParamEditDialog(main, "Zmiana ustawień telefonów", new PhonesSettingsPanel(main, true))
						.setVisible(true);
			}
		}
	}

	public ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
	public ButtonAction actionEditSettings = new ButtonAction("Zmień ustawienia");

	public PhonesSettingsPanel(MAIN main, boolean editable) {
		super(new BorderLayout());
		this.main = main;

		Box west = Box.createVerticalBox();
		JPanel grid = newGrid(west, "Numery SMS");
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

		Box columns = Box.createHorizontalBox();
		west.setAlignmentY(TOP_ALIGNMENT);
		east.setAlignmentY(TOP_ALIGNMENT);
		columns.add(west);
		columns.add(east);
		JPanel north = new JPanel(new FlowLayout());
		north.add(columns);
		add(north, BorderLayout.NORTH);

		if (!editable) {
			JPanel btnPanel = new JPanel(new FlowLayout());
			btnPanel.add(new JButton(actionRead));
			btnPanel.add(new JButton(actionEditSettings));
			add(btnPanel, BorderLayout.SOUTH);
		}
		Common.setEditableForAllTextFields(editable, this);
	}

	static JPanel newGrid(Box box, String title) {
		JPanel grid = new JPanel(new GridLayout(0, 2, 5, 6));
		grid.setBorder(Common.createDefaultBorder(title));
		box.add(grid);
		return grid;
	}

	static ParamTextField addRow(JPanel grid, String label, Parameter p, boolean editable) {
		grid.add(new JLabel(label, SwingConstants.RIGHT));
		LabeledParamTextField field = new LabeledParamTextField(p, editable);
		grid.add(field);
		return field.getParamTextField();
	}

	void readSettings() {
		PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(new Runnable() {
			public void run() {
				try {
					Common.executeTask(new ComParamTask(TaskId.READ_PHONES_SETTINGS));
				} catch (Exception e) {
					JOptionPane.showMessageDialog(MAIN.frame,
							"Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień", "Błąd",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}, MAIN.frame);
		pleaseWaitDialog.setText("Odczyt ustawień, proszę czekać");
		pleaseWaitDialog.setVisible(true);
	}

	@Override
	public void setParamsValues() throws Exception {
		try {
			Long.parseLong(txtGroupMap.getText().trim());
			Long.parseLong(txtClientAccess.getText().trim());
		} catch (NumberFormatException e) {
			throw new Exception("Przypisanie do grup i dostęp klienta powinny być liczbami");
		}
		super.setParams();
	}
}
