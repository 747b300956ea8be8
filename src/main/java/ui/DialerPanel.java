package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class DialerPanel extends AbstractParamPanel {

	final MAIN main;

	public DialerPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
