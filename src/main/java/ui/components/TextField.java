package ui.components;

import javax.swing.JTextField;

public class TextField extends JTextField {

	public TextField() {
	}

	public TextField(String text) {
		super(text);
	}
}
