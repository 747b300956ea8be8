/*
 * A plain JPanel with no fields or behaviour of its own.
 */
package ui;

import javax.swing.JPanel;

public class PasswordPanel extends JPanel {
}
