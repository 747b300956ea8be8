package ui;

import ctrl.MAIN;

import ui.components.AbstractParamPanel;
import ui.components.ConsolePane;

public class TCPPanel extends AbstractParamPanel {

	final MAIN main;
	public ConsolePane console = new ConsolePane();

	public TCPPanel(MAIN main, boolean editable) {
		this.main = main;
	}
}
