package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class OutputsPanel extends AbstractParamPanel {

	final MAIN main;

	public OutputsPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
