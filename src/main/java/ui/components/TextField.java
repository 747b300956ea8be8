/*
 * An empty subclass of JTextField that adds no behaviour.
 */
package ui.components;

import javax.swing.JTextField;

public class TextField extends JTextField {
}
