package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class ModemStatusPanel extends AbstractParamPanel {

	final MAIN main;

	public ModemStatusPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
