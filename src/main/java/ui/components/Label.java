/*
 * A JLabel subclass that adds nothing and behaves exactly as JLabel.
 */
package ui.components;

import javax.swing.JLabel;

public class Label extends JLabel {
}
