package ui;

import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import rep.ParamControl;

import util.Common;

/**
 * Non-modal progress of a ParamControl.Job; it can be closed once the job has finished.
 * progress() and finished() may be called from the job's thread.
 */
public class JobDialog extends JDialog {

	final ParamControl.Job job;
	final JProgressBar bar;
	final JLabel label = new JLabel("Proszę czekać", JLabel.CENTER);
	final JButton close = new JButton("Zamknij");

	public JobDialog(String title, ParamControl.Job job) {
		super(MAIN.frame, title, false);
		this.job = job;
		// The window cannot be closed while the job runs; finished() switches to DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The bar runs from 0 to the job's task count, so job.done maps straight onto it.
		bar = new JProgressBar(0, job.size());
		bar.setStringPainted(true);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
		center.add(label, BorderLayout.NORTH);
		center.add(bar, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);

		close.setEnabled(false);
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(close);
		add(buttons, BorderLayout.SOUTH);

		pack();
		// At least 360 pixels wide whatever the packed width; the result text set later does not
		// re-pack.
		setSize(Math.max(getWidth(), 360), getHeight());
		setLocationRelativeTo(MAIN.frame);
	}

	/** Shows how many of the job's tasks are done. */
	public void progress() {
		// job.done is read when the EDT runs the update, not when progress() is called.
		Common.runOnEDT(() -> bar.setValue(job.done));
	}

	/** Tells whether the job succeeded and lets the user close the dialog. */
	public void finished() {
		Common.runOnEDT(() -> {
			bar.setValue(job.done);
			label.setText(job.failed ? "Wystąpił błąd komunikacji z urządzeniem" : "Zakończono pomyślnie");
			label.setForeground(job.failed ? Common.colorRed : Common.colorGreen);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			close.setEnabled(true);
		});
	}
}
