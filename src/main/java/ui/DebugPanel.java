package ui;

import ctrl.MAIN;

import javax.swing.JToggleButton;

import ui.components.AbstractParamPanel;

public class DebugPanel extends AbstractParamPanel {

	final MAIN main;
	public JToggleButton tbtLog = new JToggleButton("Log");

	public DebugPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
