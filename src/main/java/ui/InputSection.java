package ui;

import javax.swing.JComboBox;

import rep.LineType;
import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.ParamComboBox;

public class InputSection extends AbstractParamPanel {

	ParamComboBox<LineType> cmbMode;

	public InputSection(int idx, boolean editable) {
		cmbMode = new ParamComboBox<LineType>(LineType.selectableValues(idx), Parameter.offset(Parameter.ADC_LINE_0_TYPE, idx));
		add(cmbMode);
	}

	public JComboBox<LineType> getCmbMode() {
		return cmbMode;
	}

	public String getTxtSensText() {
		return "";
	}

	public boolean isQuiet() {
		return false;
	}

	public boolean isBlocking() {
		return false;
	}

	public void addTrackingLines() {
	}

	public void removeTrackingLines() {
	}
}
