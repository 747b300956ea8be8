package ui;

import java.awt.Frame;

import javax.swing.JDialog;

public class RecordPleaseWaitDialog extends JDialog {

	public RecordPleaseWaitDialog(Frame owner) {
		super(owner, "Odczyt rejestratora", true);
	}
}
