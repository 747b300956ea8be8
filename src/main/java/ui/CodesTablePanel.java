package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class CodesTablePanel extends AbstractParamPanel {

	final MAIN main;

	public CodesTablePanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
