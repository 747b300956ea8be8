package ui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import ui.MainPanel;

/**
 * A panel of fields bound to parameters.
 */
public abstract class AbstractParamPanel extends JPanel implements MainPanel.TabPanel {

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

	private static void setParams(Container container) {
		for (Component c : container.getComponents()) {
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
		setParams();
	}

	/** Passes the news that parameters were read (or invalidated) to the nested panels. */
	public void update(boolean valid) {
		update(this, valid);
	}

	private static void update(Container container, boolean valid) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractParamPanel)
				((AbstractParamPanel) c).update(valid);
			else if (c instanceof Container)
				update((Container) c, valid);
		}
	}
}
