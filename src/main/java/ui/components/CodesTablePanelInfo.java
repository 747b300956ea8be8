package ui.components;

import javax.swing.JLabel;

public class CodesTablePanelInfo extends JLabel {

	public void updateColor() {
	}
}
