package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class TriggerLevelsPanel extends AbstractParamPanel {

	final MAIN main;

	public TriggerLevelsPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
