/*
 * The dialog ignores the window close button, so it normally goes away through the dispose queued
 * when the Runnable ends. setText resizes and re-centres the dialog for a new message.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal "please wait" window: showing it runs its Runnable on a thread of its own, and it
 * closes when the Runnable ends.
 */
public class PleaseWaitDialog extends JDialog {

	private final Runnable runnable;
	private final JLabel label = new JLabel("Proszę czekać", JLabel.CENTER);

	public PleaseWaitDialog(Runnable runnable, Frame owner) {
		super(owner, "Proszę czekać", true);
		this.runnable = runnable;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
		add(label, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setText(String text) {
		label.setText(text);
		pack();
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The worker starts before super.setVisible, because for a modal dialog that call
			// blocks until dispose. The finally block queues dispose on the EDT even when the
			// Runnable throws.
			Thread worker = new Thread(new Runnable() {
				public void run() {
					try {
						runnable.run();
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dispose();
							}
						});
					}
				}
			}, "PleaseWait");
			worker.start();
		}
		super.setVisible(visible);
	}
}
