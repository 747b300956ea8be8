package ui;

import ctrl.MAIN;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;

import util.Common;

/**
 * The ADC_LVL_ levels of the input lines and the battery. The two EOL levels are not written
 * (WRITE_TRIGGER_LEVELS leaves them out), so the editable copy does not show them.
 */
public class TriggerLevelsPanel extends AbstractParamPanel {

	public TriggerLevelsPanel(MAIN main, boolean editable) {
		// Any number of rows in two columns, so each addRow fills exactly one row.
		super(new GridLayout(0, 2, 5, 6));
		setBorder(Common.createDefaultBorder("Progi wyzwalania"));

		addRow("Niski stan akumulatora:", Parameter.ADC_LVL_BAT_LO_M_V, editable);
		addRow("Wysoki stan akumulatora:", Parameter.ADC_LVL_BAT_HI_M_V, editable);
		// The EOL rows exist only read-only, so the edit dialog's setParams never stores them.
		if (!editable) {
			addRow("Dolny próg EOL:", Parameter.ADC_LVL_EOL1_LO_M_V, false);
			addRow("Górny próg 2EOL:", Parameter.ADC_LVL_EOL2_HI_M_V, false);
		}
		addRow("Rezystory EOL:", Parameter.ADC_LVL_EOL_RESISTORS_H_W, editable);
	}

	/**
	 * The label goes in the left column and the field, with the unit taken from the parameter's
	 * name, in the right.
	 */
	void addRow(String label, Parameter p, boolean editable) {
		add(new JLabel(label, SwingConstants.RIGHT));
		add(new LabeledParamTextField(p, editable));
	}
}
