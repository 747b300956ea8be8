package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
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
 * The transmitter's own phone number and its settings; READ_OWN_NUMBER_STATUS polls them while
 * the tab is open.
 */
public class SelfNumberPanel extends AbstractParamPanel {

	final MAIN main;
	ParamTextField txtSettings;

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
				if (!Parameter.MY_NUMBER_SETTINGS.valid)
					readSettings();
				new GenericParamEditDialog(main, "Zmiana ustawień numeru własnego", new SelfNumberPanel(main, true))
						.setVisible(true);
			}
		}
	}

	public ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
	public ButtonAction actionEditSettings = new ButtonAction("Zmień ustawienia");

	public SelfNumberPanel(MAIN main, boolean editable) {
		super(new BorderLayout());
		this.main = main;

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

		if (!editable) {
			JPanel btnPanel = new JPanel(new FlowLayout());
			btnPanel.add(new JButton(actionRead));
			btnPanel.add(new JButton(actionEditSettings));
			add(btnPanel, BorderLayout.SOUTH);
		}
		Common.setEditableForAllTextFields(editable, this);
	}

	void readSettings() {
		PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(new Runnable() {
			public void run() {
				try {
					Common.executeTask(new ComParamTask(TaskId.READ_OWN_NUMBER_STATUS));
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
			Long.parseLong(txtSettings.getText().trim());
		} catch (NumberFormatException e) {
			throw new Exception("Ustawienia numeru własnego powinny być liczbą");
		}
		super.setParams();
	}
}
