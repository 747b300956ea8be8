/*
 * Shows the TCP server's console in a scroll pane whose vertical scroll bar is always visible.
 */
package ui;

import ctrl.MAIN;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import ui.components.AbstractParamPanel;
import ui.components.ConsolePane;

import util.Common;

/**
 * Remote control tab: the console that the TCP server prints into.
 */
public class TCPPanel extends AbstractParamPanel {

	/**
	 * Public, so code outside the panel can reach the console directly to print into it.
	 */
	public ConsolePane console = new ConsolePane();

	public TCPPanel(MAIN main, boolean editable) {
		super(new BorderLayout());
		setBorder(Common.createDefaultBorder("Serwer TCP"));
		add(new JScrollPane(console, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
	}
}
