package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class PowerPanel extends AbstractParamPanel {

	final MAIN main;

	public PowerPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
