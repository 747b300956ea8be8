package ui.components;

import java.awt.Color;

import javax.swing.JCheckBox;

import rep.Parameter;

/**
 * A check box bound to a parameter; its text is grey while the parameter is not read.
 */
public class ColoredCheckBox extends JCheckBox {

	protected final Parameter parameter;

	public ColoredCheckBox(Parameter parameter, String text) {
		super(text);
		this.parameter = parameter;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void updateColor() {
		Color c = parameter.valid ? Color.BLACK : Color.GRAY;
		// The colour is set only when it changes, so repeated calls request no repaint.
		if (!c.equals(getForeground()))
			setForeground(c);
	}
}
