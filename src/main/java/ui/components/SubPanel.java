package ui.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Holds one component at its preferred height in a grid cell.
 */
public class SubPanel extends JPanel {

	public SubPanel(Component c) {
		super(new BorderLayout());
		// NORTH keeps c at its preferred height while the panel fills the cell.
		add(c, BorderLayout.NORTH);
	}
}
