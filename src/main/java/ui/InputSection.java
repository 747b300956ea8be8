/*
 * Builds one row of the input-lines form for line idx, which is zero-based. The row has a mode
 * combo, a seconds field backed by a deciseconds parameter, and two check boxes, each bound to one
 * bit of a shared bitmask parameter. Changing the mode relabels the seconds field between
 * sensitivity and time. setParams stores the mode and converts the typed seconds back to
 * deciseconds, and the getters expose the current choices to callers.
 */
package ui;

import ctrl.MAIN;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import rep.LineType;
import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.ColoredCheckBox;
import ui.components.LabeledParamTextField;
import ui.components.ParamComboBox;
import ui.components.ParamTextField;

import util.Common;

/**
 * One input line: its mode, its sensitivity (or time) in seconds, the quiet and blocked flags
 * and, in the read-only view, its state and voltage.
 */
public class InputSection extends AbstractParamPanel {

	final int idx;
	final boolean editable;
	final ParamComboBox<LineType> cmbMode;
	final ParamTextField txtSens;
	final JLabel lblSens;
	final ColoredCheckBox chkQuiet;
	final ColoredCheckBox chkBlocked;

	public InputSection(int idx, boolean editable) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 2));
		this.idx = idx;
		this.editable = editable;

		add(new JLabel(String.format("Linia %d:", idx + 1)));

		// Each per-line parameter is taken by offsetting the line-0 parameter by idx.
		cmbMode = new ParamComboBox<LineType>(LineType.selectableValues(idx), Parameter.offset(Parameter.ADC_LINE_0_TYPE, idx));
		if (MAIN.isCA)
			cmbMode.setPrototypeDisplayValue(LineType.Timed_2EOL_NC);
		// line 3 offers the tracking modes while line 1 is an arming line
		if (idx == 2 && LineType.isArmingLine(Parameter.ADC_LINE_0_TYPE.value)) {
			addTrackingLines();
			cmbMode.setSelectedItem(LineType.get((int) Parameter.ADC_LINE_2_TYPE.value));
		}
		cmbMode.setEnabled(editable);
		if (!editable)
			Common.removeButtonFromCmb(cmbMode);
		add(cmbMode);

		add(lblSens = new JLabel("Czułość [s]:", JLabel.RIGHT));
		// Freezes the label width at that of the longer text, so switching to "Czas [s]:" does not
		// shift the row.
		lblSens.setPreferredSize(lblSens.getPreferredSize());
		// the device keeps deciseconds, the field shows seconds
		add(txtSens = new ParamTextField(Parameter.offset(Parameter.ADC_LINE_0_DELAY_DS, idx)) {
			@Override
			public String update() {
				return parameter.valid ? seconds(parameter.getValue()) : "";
			}
		});
		// Fills the field once at construction, in the same seconds format that update() uses.
		txtSens.setText(seconds(txtSens.getParameter().getValue()));
		txtSens.setEditable(editable);
		cmbMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSensLabel();
			}
		});
		// Matches the label to the mode selected at construction.
		updateSensLabel();

		add(chkQuiet = bitCheckBox(Parameter.QUIET_LINES, "cicha"));
		add(chkBlocked = bitCheckBox(Parameter.BLOCKED_LINES, "blokowana"));

		if (!editable) {
			add(new JLabel("Stan:"));
			ParamTextField state = new ParamTextField(Parameter.offset(Parameter.ADC_ALARM_LINE_0_CURR_COND_TYPE, idx)) {
				@Override
				public void setText(String text) {
					// Maps the raw condition value to a word; any other text, including an empty
					// one, shows "---".
					if (text.equals("0"))
						super.setText("Spoczynek");
					else if (text.equals("1"))
						super.setText("Naruszenie");
					else
						super.setText("---");
				}
			};
			state.setEditable(false);
			add(state);
			add(new JLabel("Napięcie:"));
			add(new LabeledParamTextField(Parameter.offset(Parameter.ADC_LINE_0_VOLTAGE_M_V, idx), false));
		}
	}

	/**
	 * A check box showing bit idx of the parameter; the read-only view follows the parameter. It is
	 * bound so that saveParameters writes the parameter, whose value InputLinesPanel builds.
	 */
	ColoredCheckBox bitCheckBox(final Parameter p, String text) {
		final ColoredCheckBox chk = new ColoredCheckBox(p, text) {
			@Override
			public void updateColor() {
				super.updateColor();
				if (editable)
					return;
				final boolean set = (p.getValue() & (1L << idx)) != 0;
				Common.runOnEDT(new Runnable() {
					public void run() {
						setSelected(set);
					}
				});
			}
		};
		chk.setSelected((p.getValue() & (1L << idx)) != 0);
		chk.setEnabled(editable);
		return chk;
	}

	static String seconds(long ds) {
		// Converts deciseconds to seconds with a decimal comma: 25 gives "2,5" and 30 gives "3".
		return ds % 10 == 0 ? Long.toString(ds / 10) : String.format("%d,%d", ds / 10, ds % 10);
	}

	void updateSensLabel() {
		LineType type = (LineType) cmbMode.getSelectedItem();
		// With no selection the label falls back to sensitivity.
		lblSens.setText(type != null && LineType.isTimedLine(type.code) ? "Czas [s]:" : "Czułość [s]:");
	}

	public JComboBox<LineType> getCmbMode() {
		return cmbMode;
	}

	public String getTxtSensText() {
		return txtSens.getText();
	}

	public boolean isQuiet() {
		return chkQuiet.isSelected();
	}

	public boolean isBlocking() {
		return chkBlocked.isSelected();
	}

	public void addTrackingLines() {
		// Items already in the model are skipped, so repeated calls add no duplicates. The cast
		// assumes the combo's model is a DefaultComboBoxModel.
		for (LineType t : LineType.values())
			if (LineType.isTrackingLine(t) && ((DefaultComboBoxModel<LineType>) cmbMode.getModel()).getIndexOf(t) < 0)
				cmbMode.addItem(t);
	}

	public void removeTrackingLines() {
		for (LineType t : LineType.values())
			if (LineType.isTrackingLine(t))
				cmbMode.removeItem(t);
	}

	/** Stores the mode and the sensitivity, typed in seconds, as deciseconds. */
	@Override
	public void setParams() {
		cmbMode.store();
		// Accepts either a comma or a dot, so "2,5" becomes 2.5 and is stored as 25. Math.round
		// absorbs float error, such as 0.3 * 10 giving 3.0000000000000004. Text that is not a
		// number makes parseDouble throw NumberFormatException out of this method.
		double sec = Double.parseDouble(txtSens.getText().trim().replace(',', '.'));
		txtSens.getParameter().setValue(Math.round(sec * 10));
	}
}
