/*
 * Appends coloured text to a read-only text pane and trims the oldest characters so that the text
 * never stays above MAX_CHARS. Every document change runs on the event thread through
 * Common.runOnEDT. While freeze(true) is in effect, append drops its text until freeze(false).
 */
package ui.components;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import util.Common;

/**
 * The console: coloured lines of program output. While frozen it keeps no new text.
 */
public class ConsolePane extends JTextPane {

	public static final int MAX_CHARS = 200000;

	/**
	 * Volatile, because append reads the flag on the caller's thread while freeze may set it from
	 * another.
	 */
	private volatile boolean frozen;

	public ConsolePane() {
		setEditable(false);
	}

	public void append(final String text, final Color color) {
		if (frozen)
			return;
		Common.runOnEDT(new Runnable() {
			public void run() {
				StyledDocument doc = getStyledDocument();
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setForeground(attr, color == null ? Color.BLACK : color);
				try {
					doc.insertString(doc.getLength(), text, attr);
					// Trims from the start: at 200010 characters the first 10 are removed, keeping
					// the newest 200000.
					if (doc.getLength() > MAX_CHARS)
						doc.remove(0, doc.getLength() - MAX_CHARS);
				} catch (BadLocationException e) {
				}
				// Keeps the view scrolled to the newest text.
				setCaretPosition(doc.getLength());
			}
		});
	}

	public void freeze(boolean freeze) {
		frozen = freeze;
	}

	public void clear() {
		Common.runOnEDT(new Runnable() {
			public void run() {
				setText("");
			}
		});
	}
}
