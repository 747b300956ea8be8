/*
 * Shows the event log readout as a modal dialog whose bar is filled from the Database's read count
 * and total by a Swing timer every 100 ms. The stop button and the window's close box both only
 * ask the Database to stop the readout. The dialog disposes itself once refresh finds the readout
 * ended while the dialog is visible, and then shows the Database's error, if there is one.
 */
package ui;

import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import rep.Database;

/**
 * Modal progress of the event log readout with a button that stops it; closes itself when the
 * readout ends.
 */
@SuppressWarnings("serial")
public class RecordPleaseWaitDialog extends JDialog {

	private final JLabel label = new JLabel("Odczyt rejestratora...", JLabel.CENTER);
	private final JProgressBar progress = new JProgressBar();
	private final JButton btnStop = new JButton("Zatrzymaj");
	private final Timer timer;

	public RecordPleaseWaitDialog(Frame owner) {
		super(owner, "Odczyt rejestratora", true);
		// The window box does not close the dialog; the listener below only requests a stop, so
		// the dialog stays until the readout has really ended.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progress, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(btnStop);
		panel.add(buttons, BorderLayout.SOUTH);
		add(panel);
		progress.setStringPainted(true);

		btnStop.addActionListener(e -> stop());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				stop();
			}
		});

		// Polling also closes the dialog when the readout ended before it became visible.
		timer = new Timer(100, e -> refresh());
		timer.start();
		refresh();
		setSize(360, 150);
		setLocationRelativeTo(owner);
	}

	private void stop() {
		btnStop.setEnabled(false);
		label.setText("Zatrzymywanie odczytu...");
		MAIN.getDatabase().stopReadout();
	}

	private void refresh() {
		Database db = MAIN.getDatabase();
		int total = db.getReadTotal();
		// At least 1, so a total of 0 still gives a usable range: a total and count of 0 shows an
		// empty bar labelled "0 / 0".
		progress.setMaximum(Math.max(total, 1));
		progress.setValue(db.getReadCount());
		progress.setString(db.getReadCount() + " / " + total);
		// Nothing closes while the readout runs or before the dialog is shown; the timer keeps
		// polling until both allow it.
		if(db.isReading() || !isVisible()) {
			return;
		}
		// The timer is stopped first so that a later tick cannot dispose the dialog again or show
		// the error a second time.
		timer.stop();
		dispose();
		if(db.getError() != null) {
			JOptionPane.showMessageDialog(getOwner(), db.getError(), "Błąd", JOptionPane.ERROR_MESSAGE);
		}
	}
}
