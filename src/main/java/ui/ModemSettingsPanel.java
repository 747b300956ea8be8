package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class ModemSettingsPanel extends AbstractParamPanel {

	final MAIN main;

	public ModemSettingsPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
