package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.GenericParamEditDialog;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;

import util.Common;

/**
 * Debug tab: the log-to-file toggle (MainPanel.RefreshTask opens and closes MAIN.logFileName as it
 * changes) and the SYS_DEBUG_ parameters (READ_DEBUG_CONFIG).
 */
public class DebugPanel extends AbstractParamPanel {

	static final String PREFIX = "SYS_DEBUG_";

	final MAIN main;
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
			for (Component c : getComponents())
				if (c instanceof LabeledParamTextField) {
					ParamTextField f = ((LabeledParamTextField) c).getParamTextField();
					try {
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
		this.main = main;

		JPanel logPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		logPanel.setBorder(Common.createDefaultBorder("Log"));
		logPanel.add(tbtLog);

		JPanel center = new JPanel(new BorderLayout(0, 5));
		center.add(logPanel, BorderLayout.NORTH);
		JPanel west = new JPanel(new BorderLayout());
		west.add(new DebugSettingsPanel(editable), BorderLayout.WEST);
		center.add(west, BorderLayout.CENTER);
		JPanel north = new JPanel(new BorderLayout());
		north.add(center, BorderLayout.NORTH);
		add(north, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel(new FlowLayout());
		JButton read = new JButton("Odczytaj ustawienia");
		JButton edit = new JButton("Zmień ustawienia");
		read.addActionListener(e -> read());
		edit.addActionListener(e -> edit());
		btnPanel.add(read);
		btnPanel.add(edit);
		add(btnPanel, BorderLayout.SOUTH);
	}

	void read() {
		PleaseWaitDialog dialog = new PleaseWaitDialog(() -> {
			try {
				Common.executeTask(new ComParamTask(TaskId.READ_DEBUG_CONFIG));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(MAIN.frame,
						"Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień", "Błąd",
						JOptionPane.ERROR_MESSAGE);
			}
		}, MAIN.frame);
		dialog.setText("Odczyt ustawień, proszę czekać");
		dialog.setVisible(true);
	}

	void edit() {
		if (!MAIN.get().isConnected()) {
			JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// the form starts from the device's values
		if (!Parameter.SYS_DEBUG_MODEM.valid)
			read();
		new GenericParamEditDialog(main, "Zmiana ustawień debugowania", new DebugSettingsPanel(true)).setVisible(true);
	}
}
