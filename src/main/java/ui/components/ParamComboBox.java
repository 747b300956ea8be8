package ui.components;

import java.util.Vector;

import javax.swing.JComboBox;

import rep.LineType;
import rep.OutputType;
import rep.Parameter;

import util.Common;

/**
 * A combo box bound to a parameter: LineType and OutputType items stand for their code, other
 * enum items for their ordinal.
 */
public class ParamComboBox<T> extends JComboBox<T> {

	protected final Parameter parameter;

	public ParamComboBox(Vector<T> items, Parameter parameter) {
		super(items);
		this.parameter = parameter;
		// With no matching item, JComboBox's default selection of the first item stays, and
		// store() would write that item's code.
		select(parameter.value);
	}

	public Parameter getParameter() {
		return parameter;
	}

	public static long codeOf(Object item) {
		if (item instanceof LineType)
			return ((LineType) item).code;
		if (item instanceof OutputType)
			return ((OutputType) item).code;
		// Any other item must be an enum, or the cast throws ClassCastException.
		return ((Enum<?>) item).ordinal();
	}

	void select(long value) {
		for (int i = 0; i < getItemCount(); i++) {
			if (codeOf(getItemAt(i)) == value) {
				// Reselecting the same index is skipped, so no selection event fires.
				if (getSelectedIndex() != i)
					setSelectedIndex(i);
				return;
			}
		}
	}

	/** Selects the item of the parameter's value once it was read; a value with no item changes nothing. */
	public void update(boolean valid) {
		if (!parameter.valid)
			return;
		final long value = parameter.value;
		Common.runOnEDT(new Runnable() {
			public void run() {
				select(value);
			}
		});
	}

	public void store() {
		// With no selection the parameter is left unchanged.
		if (getSelectedItem() != null)
			parameter.setValue(codeOf(getSelectedItem()));
	}
}
