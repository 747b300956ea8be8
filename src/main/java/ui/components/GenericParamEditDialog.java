package ui.components;

import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ui.PleaseWaitDialog;

/**
 * A modal editor of a panel built editable: saving checks and stores the values, writes them to
 * the device and closes; a bad value is shown and the dialog stays open.
 */
public class GenericParamEditDialog extends JDialog {

	final MAIN main;
	final AbstractParamPanel panel;

	public GenericParamEditDialog(final MAIN main, String title, final AbstractParamPanel panel) {
		super(MAIN.frame, title, true);
		this.main = main;
		this.panel = panel;
		setLayout(new BorderLayout());
		add(new JScrollPane(panel), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout());
		JButton save = new JButton("Zapisz");
		JButton cancel = new JButton("Anuluj");
		buttons.add(save);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);

		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(MAIN.frame);
	}

	/**
	 * Shown, the dialog pauses the status polling until it closes, so that no status reply
	 * overwrites the stored values before they are written.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Hiding does not touch the online mode.
		if (!visible) {
			super.setVisible(false);
			return;
		}
		boolean online = main.getOnlineMode();
		main.setOnlineMode(false);
		try {
			// A modal dialog blocks here until it is closed, so the previous mode comes back only
			// after closing.
			super.setVisible(true);
		} finally {
			main.setOnlineMode(online);
		}
	}

	void save() {
		try {
			// A field that fails leaves the fields stored before it stored. The dialog stays open
			// with the typed text.
			panel.setParamsValues();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The array lets the runnable hand back its result.
		final boolean[] saved = new boolean[1];
		PleaseWaitDialog wait = new PleaseWaitDialog(new Runnable() {
			public void run() {
				saved[0] = main.paramControl.saveParameters(panel);
			}
		}, MAIN.frame);
		wait.setText("Zapis ustawień, proszę czekać");
		wait.setVisible(true);
		if (!saved[0])
			JOptionPane.showMessageDialog(this, "Wystąpił błąd komunikacji z urządzeniem podczas zapisu ustawień", "Błąd",
					JOptionPane.ERROR_MESSAGE);
		// The dialog closes after a write failure too; only a bad value keeps it open.
		dispose();
	}
}
