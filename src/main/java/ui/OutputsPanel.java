/*
 * Builds one bordered grid per output, with a type combo and a duration field; the read-only view
 * also adds a state label. update refreshes those labels from the state-bit parameters whenever it
 * is called. setParamsValues checks each duration before setParams stores the form. The read-only
 * panel also adds read and edit buttons, whose supplier builds an editable OutputsPanel.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.OutputType;
import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.LabeledParamTextField;
import ui.components.ParamComboBox;
import ui.components.ParamTextField;

import util.Common;
import util.Images;

/**
 * The two outputs: type, duration and, in the read-only view, the state polled through
 * READ_OUTPUT_STATUS.
 */
public class OutputsPanel extends AbstractParamPanel {

	/**
	 * Sizes the field arrays and every loop. Each output's parameters are offset by its index from
	 * the output-0 parameters.
	 */
	public static final int OUTPUTS = 2;

	final ParamTextField[] txtDuration = new ParamTextField[OUTPUTS];
	/**
	 * Filled only in the read-only view; in the editable view every element stays null.
	 */
	final JLabel[] lblState = new JLabel[OUTPUTS];

	public OutputsPanel(MAIN main, boolean editable) {
		super(new BorderLayout());

		Box box = Box.createVerticalBox();
		for (int i = 0; i < OUTPUTS; i++) {
			JPanel grid = new JPanel(new GridLayout(0, 2, 5, 6));
			grid.setBorder(Common.createDefaultBorder(String.format("Wyjście %d", i + 1)));

			grid.add(new JLabel("Typ wyjścia:", SwingConstants.RIGHT));
			// the read-only view offers every type, so any value read can be shown
			Vector<OutputType> types = editable ? OutputType.outputValues()
					: new Vector<OutputType>(Arrays.asList(OutputType.values()));
			ParamComboBox<OutputType> cmbType = new ParamComboBox<OutputType>(types, Parameter.offset(Parameter.OUTPUT_0_TYPE, i));
			cmbType.setEnabled(editable);
			if (!editable)
				Common.removeButtonFromCmb(cmbType);
			grid.add(cmbType);

			grid.add(new JLabel("Czas załączenia:", SwingConstants.RIGHT));
			LabeledParamTextField duration = new LabeledParamTextField(Parameter.offset(Parameter.OUTPUT_0_DURATION_MS, i), editable);
			txtDuration[i] = duration.getParamTextField();
			grid.add(duration);

			if (!editable) {
				grid.add(new JLabel("Stan:", SwingConstants.RIGHT));
				grid.add(lblState[i] = new JLabel());
			}
			box.add(grid);
		}
		JPanel north = new JPanel(new FlowLayout());
		north.add(box);
		add(north, BorderLayout.NORTH);

		if (!editable) {
			// Fills the state labels once at construction.
			update(false);
			addReadEditButtons(main, TaskId.READ_OUTPUT_SETTINGS, Parameter.OUTPUT_0_TYPE, "Zmiana ustawień wyjść",
					() -> new OutputsPanel(main, true));
		}
		Common.setEditableForAllTextFields(editable, this);
	}

	/** Shows the state images; ParamControl calls it when a parameter task ends. */
	@Override
	public void update(boolean valid) {
		super.update(valid);
		// The editable view has no state labels, so only the inherited update runs.
		if (lblState[0] == null)
			return;
		final List<ImageIcon> images = Images.getOutputsImageList();
		for (int i = 0; i < OUTPUTS; i++) {
			final JLabel label = lblState[i];
			Parameter p = Parameter.offset(Parameter.SYS_OUTPUT_0_STATE_BITS, i);
			// the list holds the off, on and unknown images
			final int state = !p.valid ? 2 : (p.getValue() & 1) != 0 ? 1 : 0;
			Common.runOnEDT(new Runnable() {
				public void run() {
					label.setText(new String[] { "Wyłączone", "Załączone", "Brak danych" }[state]);
					// Without the image list, the state is shown as text alone.
					if (images != null)
						label.setIcon(images.get(state));
				}
			});
		}
	}

	/** Checks the durations before storing them. */
	@Override
	public void setParamsValues() throws Exception {
		for (int i = 0; i < OUTPUTS; i++) {
			try {
				// A negative value is routed into the same catch, so "-5" and "abc" give the same
				// message naming output i + 1.
				if (Long.parseLong(txtDuration[i].getText().trim()) < 0)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				throw new Exception("Czas załączenia wyjścia " + (i + 1) + " powinien być liczbą nieujemną");
			}
		}
		super.setParams();
	}
}
