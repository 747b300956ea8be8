package ui.components;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import ui.MainPanel;
import ui.PleaseWaitDialog;

import util.Common;

/**
 * A panel of fields bound to parameters.
 */
public abstract class AbstractParamPanel extends JPanel implements MainPanel.TabPanel {

	/**
	 * Stays -1 until setTabIdx is called.
	 */
	private int tabIdx = -1;

	public AbstractParamPanel() {
	}

	public AbstractParamPanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	public void setTabIdx(int idx) {
		tabIdx = idx;
	}

	@Override
	public int getTabIdx() {
		return tabIdx;
	}

	/** Stores every bound field of the panel into its parameter; nested panels store their own. */
	public void setParams() {
		setParams(this);
	}

	/**
	 * The order of tests matters because every Swing component is a Container. The fields and
	 * nested panels must be matched before the generic branch, or they would be walked instead of
	 * stored.
	 */
	private static void setParams(Container container) {
		for (Component c : container.getComponents()) {
			// A numeric field that does not parse throws here, and the fields stored before it
			// stay stored.
			if (c instanceof ParamTextField)
				((ParamTextField) c).store();
			else if (c instanceof ParamComboBox)
				((ParamComboBox<?>) c).store();
			else if (c instanceof AbstractParamPanel)
				((AbstractParamPanel) c).setParams();
			else if (c instanceof Container)
				setParams((Container) c);
		}
	}

	/** Checks the entered values and stores them; the Exception's message tells the user what is wrong. */
	public void setParamsValues() throws Exception {
		// Checks nothing; subclasses validate first and throw with a message for the user.
		setParams();
	}

	/** Passes the news that parameters were read (or invalidated) to the nested panels. */
	public void update(boolean valid) {
		update(this, valid);
	}

	/**
	 * Only nested AbstractParamPanels receive the call; other containers are walked through.
	 */
	private static void update(Container container, boolean valid) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractParamPanel)
				((AbstractParamPanel) c).update(valid);
			else if (c instanceof Container)
				update((Container) c, valid);
		}
	}

	/** Runs the read task in a PleaseWaitDialog; a failure is told to the user. */
	protected static void readSettings(TaskId id) {
		PleaseWaitDialog dialog = new PleaseWaitDialog(() -> {
			try {
				// The failure is told here, so readSettings returns normally either way.
				Common.executeTask(new ComParamTask(id));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(MAIN.frame,
						"Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień", "Błąd",
						JOptionPane.ERROR_MESSAGE);
			}
		}, MAIN.frame);
		dialog.setText("Odczyt ustawień, proszę czekać");
		dialog.setVisible(true);
	}

	/** False, after telling the user, when there is no link to the device. */
	protected static boolean checkConnected() {
		if (MAIN.get().isConnected())
			return true;
		JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * "Odczytaj ustawienia" runs the read task; "Zmień ustawienia" opens the edit dialog on the copy,
	 * reading first unless the check parameter is valid.
	 */
	protected void addReadEditButtons(MAIN main, TaskId id, Parameter check, String title,
			Supplier<AbstractParamPanel> copy) {
		JButton read = new JButton("Odczytaj ustawienia");
		JButton edit = new JButton("Zmień ustawienia");
		read.addActionListener(e -> readSettings(id));
		edit.addActionListener(e -> {
			if (!checkConnected())
				return;
			// the form starts from the device's values
			if (!check.valid)
				readSettings(id);
			// copy.get() builds a new panel on every click. Text typed into a cancelled dialog is
			// never stored, since only saving stores it.
			new GenericParamEditDialog(main, title, copy.get()).setVisible(true);
		});
		addButtons(read, edit);
	}

	/** The buttons in a row at the bottom of the panel. */
	protected void addButtons(JButton... buttons) {
		JPanel btnPanel = new JPanel(new FlowLayout());
		for (JButton b : buttons)
			btnPanel.add(b);
		// SOUTH assumes the panel has a BorderLayout.
		add(btnPanel, BorderLayout.SOUTH);
	}

	/** A titled label / field grid added to the box. */
	protected static JPanel newGrid(Box box, String title) {
		JPanel grid = new JPanel(new GridLayout(0, 2, 5, 6));
		grid.setBorder(Common.createDefaultBorder(title));
		box.add(grid);
		return grid;
	}

	/** The two columns of grids side by side at the top of the panel. */
	protected void addColumns(Box west, Box east) {
		Box columns = Box.createHorizontalBox();
		// Top alignment keeps the shorter column at the top instead of centred.
		west.setAlignmentY(TOP_ALIGNMENT);
		east.setAlignmentY(TOP_ALIGNMENT);
		columns.add(west);
		columns.add(east);
		// FlowLayout keeps the columns at their preferred size instead of stretching them across
		// the panel.
		JPanel north = new JPanel(new FlowLayout());
		north.add(columns);
		add(north, BorderLayout.NORTH);
	}

	/** A read-only row of the parameter's value. */
	protected static void addStatus(JPanel panel, String name, Parameter p) {
		panel.add(new JLabel(name + ":", SwingConstants.RIGHT));
		panel.add(new LabeledParamTextField(p, false));
	}
}
