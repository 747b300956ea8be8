package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class PhonesSettingsPanel extends AbstractParamPanel {

	final MAIN main;

	public PhonesSettingsPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
