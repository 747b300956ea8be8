package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;

public class UpgradePanel extends AbstractParamPanel {

	final MAIN main;

	public UpgradePanel(MAIN main) {
		this.main = main;
	}
}
