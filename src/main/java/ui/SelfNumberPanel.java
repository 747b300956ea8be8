package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class SelfNumberPanel extends AbstractParamPanel {

	final MAIN main;

	public SelfNumberPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
