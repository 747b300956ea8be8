/*
 * Lets the user set a new device password by typing it twice, with an empty entry clearing it. The
 * constructor builds the form and wires the buttons. Save compares the two entries, stores the
 * hash of the password in PSWD_HASH_1 and runs the WRITE_PASSWORD task inside a PleaseWaitDialog.
 * The dialog closes only when that write succeeds; on a mismatch or a failed write it stays open
 * so the user can try again.
 */
package ui.components;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.zip.CRC32;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.PleaseWaitDialog;

import util.Common;

/**
 * Sets a new device password, typed twice; an empty one clears it. The device keeps the CRC-32 of
 * the password in PSWD_HASH_1.
 */
public class PasswordEditDialog extends JDialog {

	/**
	 * Each field is as wide as half the maximum length in columns, while the document set below
	 * caps the typed text at the full PSW_STR_LEN characters.
	 */
	final JPasswordField first = new JPasswordField((int) MAIN.PSW_STR_LEN / 2);
	final JPasswordField second = new JPasswordField((int) MAIN.PSW_STR_LEN / 2);

	public PasswordEditDialog(MAIN main) {
		super(MAIN.frame, "Zmiana hasła", true);
		first.setDocument(new LabeledParamTextField.LimitedDocument((int) MAIN.PSW_STR_LEN));
		second.setDocument(new LabeledParamTextField.LimitedDocument((int) MAIN.PSW_STR_LEN));

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Nowe hasło:", SwingConstants.RIGHT));
		fields.add(first);
		fields.add(new JLabel("Powtórz hasło:", SwingConstants.RIGHT));
		fields.add(second);
		fields.add(new JLabel("Puste hasło wyłącza ochronę", SwingConstants.RIGHT));

		JPanel buttons = new JPanel(new FlowLayout());
		JButton save = new JButton("Zapisz");
		JButton cancel = new JButton("Anuluj");
		buttons.add(save);
		buttons.add(cancel);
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
		setLayout(new BorderLayout());
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(MAIN.frame);
	}

	/**
	 * An empty password gives 0, which the class comment ties to clearing protection. Any other
	 * password gives the CRC-32 of its bytes in Parameter.CHARSET, a value from 0 to 2^32-1.
	 */
	static long hash(String password) {
		if (password.isEmpty())
			return 0;
		CRC32 crc = new CRC32();
		crc.update(password.getBytes(Parameter.CHARSET));
		return crc.getValue();
	}

	void save() {
		final String password = new String(first.getPassword());
		// A mismatch shows an error and returns before anything is stored or sent.
		if (!password.equals(new String(second.getPassword()))) {
			JOptionPane.showMessageDialog(this, "Wpisane hasła różnią się", "Błąd", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The flag is a one-element array so the anonymous Runnable can set it. The check below
		// reads it after setVisible(true) returns.
		final boolean[] saved = new boolean[1];
		PleaseWaitDialog wait = new PleaseWaitDialog(new Runnable() {
			public void run() {
				// The parameter is set before the write task sends it, and it keeps the new hash
				// even if the write fails. Any exception from executeTask, such as no link or an
				// end other than RESP_OK, leaves the flag false.
				Parameter.PSWD_HASH_1.setNumParam(hash(password));
				try {
					Common.executeTask(new ComParamTask(TaskId.WRITE_PASSWORD));
					saved[0] = true;
				} catch (Exception e) {
					saved[0] = false;
				}
			}
		}, MAIN.frame);
		wait.setText("Zapis hasła, proszę czekać");
		wait.setVisible(true);
		if (!saved[0]) {
			JOptionPane.showMessageDialog(this, "Wystąpił błąd komunikacji z urządzeniem podczas zapisu hasła", "Błąd",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		dispose();
	}
}
