package ui.components;

import javax.swing.JTextField;

import rep.Parameter;

import util.Common;

/**
 * A text field bound to a parameter: it shows the parameter's value and stores what was typed.
 * A text parameter takes no more characters than its length.
 */
public class ParamTextField extends TextField {

	protected final Parameter parameter;
	private String shown;

	public ParamTextField(Parameter parameter) {
		this.parameter = parameter;
		// The limited document is set before setText. An initial value longer than textLength is
		// therefore not shown at all.
		if (parameter.isText())
			setDocument(new LabeledParamTextField.LimitedDocument(parameter.textLength));
		// Text fields are at most 20 columns wide; numeric fields are 8.
		setColumns(parameter.isText() ? Math.min(parameter.textLength, 20) : 8);
		setHorizontalAlignment(JTextField.LEFT);
		setText(parameter.valueToString());
	}

	public Parameter getParameter() {
		return parameter;
	}

	/** What the field shows: the value when it was read from the device, else nothing. */
	public String update() {
		return parameter.valid ? parameter.valueToString() : "";
	}

	/** Shows update() when it changed. */
	public void update(boolean valid) {
		String s = update();
		if (s == null)
			s = "";
		// shown starts null, so the first call always sets the text.
		if (s.equals(shown))
			return;
		shown = s;
		final String text = s;
		Common.runOnEDT(new Runnable() {
			public void run() {
				setText(text);
			}
		});
	}

	/** Stores the typed text into the parameter; a numeric one must be a whole number. */
	public void store() {
		// An empty or non-numeric entry throws NumberFormatException; surrounding spaces are
		// allowed.
		if (parameter.isText())
			parameter.string = getText();
		else
			parameter.setValue(Long.parseLong(getText().trim()));
	}
}
