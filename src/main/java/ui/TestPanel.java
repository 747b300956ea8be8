/*
 * An empty JPanel subclass that adds no behaviour of its own.
 */
package ui;

import javax.swing.JPanel;

public class TestPanel extends JPanel {
}
