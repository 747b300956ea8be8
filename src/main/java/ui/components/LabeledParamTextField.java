/*
 * Pairs a ParamTextField with a label for its unit, which is taken from the suffix of the
 * parameter's enum name. The nested LimitedDocument caps text length, and ParamTextField installs
 * it for text parameters.
 */
package ui.components;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import rep.Parameter;

/**
 * A parameter field followed by the unit of its value.
 */
public class LabeledParamTextField extends JPanel {

	/** A document that takes at most max characters. */
	public static class LimitedDocument extends PlainDocument {
		final int max;

		public LimitedDocument(int max) {
			this.max = max;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// An insert that would exceed max is dropped whole rather than cut: with max 5 and 3
			// characters present, inserting "abc" adds nothing. A null insert is ignored.
			if (str != null && getLength() + str.length() <= max)
				super.insertString(offs, str, a);
		}
	}

	private final ParamTextField field;

	public LabeledParamTextField(Parameter parameter, boolean editable) {
		super(new BorderLayout(5, 0));
		// The field is kept so that callers can reach it through getParamTextField.
		add(field = new ParamTextField(parameter), BorderLayout.CENTER);
		add(new JLabel(unit(parameter)), BorderLayout.EAST);
		field.setEditable(editable);
	}

	public ParamTextField getParamTextField() {
		return field;
	}

	/** The unit, from the parameter's name. */
	static String unit(Parameter p) {
		String n = p.name();
		if (n.endsWith("_M_V"))
			return "mV";
		if (n.endsWith("_M_A"))
			return "mA";
		// _MS must be tested before _S, since a name ending in _MS also ends in _S; "X_MS" gives
		// ms, not s.
		if (n.endsWith("_MS"))
			return "ms";
		if (n.endsWith("_DS"))
			return "ds";
		if (n.endsWith("_D_C"))
			return "0,1°C";
		if (n.endsWith("_H_W"))
			return "Ω";
		if (n.endsWith("_TEMP_0"))
			return "°C";
		if (n.endsWith("_S") || n.endsWith("_DELAY"))
			return "s";
		if (n.endsWith("_M") || n.endsWith("_INTERVAL") || n.endsWith("_MIN"))
			return "min";
		// A name with none of these suffixes gets an empty unit label.
		return "";
	}
}
