/*
 * Builds a Swing panel that shows a device's alarm input line settings and lets the user read and
 * edit them. InputPanel wraps a read-only InputLinesPanel and adds two buttons. The read button
 * runs a communication task behind a wait dialog. The edit button opens a dialog holding a new,
 * editable InputLinesPanel. InputLinesPanel creates one InputSection per line and, when MAIN.isCA
 * is set, adds the delay, timed-line and trigger-level panels. Its setParamsValues checks every
 * entry first and only then writes the values into the shared Parameter constants, packing
 * per-line flags into bit masks.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import rep.LineType;
import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.ColoredCheckBox;
import ui.components.GenericParamEditDialog;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;
import ui.components.TextField;

import util.Common;

public class InputPanel extends AbstractParamPanel {

	final MAIN main;
	public TriggerLevelsPanel triggerLevels;
	TextField resTxt;
	JToggleButton btnCont;

	/**
	 * The line count is 4 on dialer builds and 8 otherwise; it sizes inputSec, and index i of each
	 * section becomes bit i of the masks built in setParamsValues.
	 */
	public static final int alarmLines = MAIN.hasDialer ? 4 : 8;

	InputLinesPanel linesPanel;

	public class ButtonAction extends AbstractAction {

		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// One action class serves both buttons; the instance is told apart by identity against
			// the outer actionRead and actionEditSettings fields.
			if (this == actionRead) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							// A failed read does not propagate; it is reported to the user in an
							// error message dialog.
							Common.executeTask(new ComParamTask(TaskId.READ_INPUT_SETTINGS));
						} catch (Exception e) {
							JOptionPane.showMessageDialog(MAIN.frame,
									"Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień", "Błąd",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				};
				PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(r, MAIN.frame);
				pleaseWaitDialog.setText("Odczyt ustawień, proszę czekać");
				pleaseWaitDialog.setVisible(true);

			} else if (this == actionEditSettings) {
				// Editing is refused while the device is not connected, so the dialog never opens
				// over settings that cannot be written back.
				if (!MAIN.get().isConnected()) {
					JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// If the line settings were not read, they are read first. The dialog is then
					// opened no matter whether that read succeeded.
					if (!Parameter.ADC_LINE_0_TYPE.valid)
						actionRead.actionPerformed(null);
					// The dialog gets its own editable InputLinesPanel, separate from the
					// read-only linesPanel shown in this panel.
					GenericParamEditDialog dialog = new GenericParamEditDialog(main, "Zmiana ustawień linii alarmowych",
							new InputLinesPanel(true));
					dialog.setVisible(true);
				}
			}
		}
	}

	public class TamperPanel extends JPanel {

		public TamperPanel() {
			super(new BorderLayout());

			setBorder(BorderFactory.createTitledBorder("Linia sabotażu"));

			Box tamperBox = Box.createHorizontalBox();
			tamperBox.add(new JLabel(" Stan linii sabotażu:", SwingConstants.RIGHT));
			tamperBox.add(Box.createHorizontalStrut(25));

			// Maps the raw SYS_TAMPER text to a label: "0" shows as a shorted line, "1" as an open
			// line, and any other value as "---".
			ParamTextField tamperTextField = new ParamTextField(Parameter.SYS_TAMPER) {
				public void setText(String text) {
					if (text.equals("0"))
						super.setText("Linia zwarta");
					else if (text.equals("1"))
						super.setText("Linia rozwarta");
					else
						super.setText("---");
				}
			};
			// Caps the width at 160 pixels so the horizontal box does not stretch the field across
			// the panel.
			tamperTextField.setMaximumSize(new Dimension(160, tamperTextField.getPreferredSize().height));
			tamperBox.setBorder(new EmptyBorder(10, 10, 10, 10));
			tamperBox.add(tamperTextField);

			add(tamperBox, BorderLayout.CENTER);
		}
	}

	public class InputLinesPanel extends AbstractParamPanel {

		/**
		 * Entry i describes input line i+1 in user messages and bit i in the quiet and blocked
		 * masks.
		 */
		InputSection[] inputSec;

		TextField txtArmDelay;
		TextField txtDisarmDelay;
		TextField txtTimedSens;

		JCheckBox counterResetAlarmCheckBox;

		ParamTextField timedInputSens;

		ParamTextField armingDelayTextField;
		ParamTextField disarmingDelayTextField;

		public InputLinesPanel(boolean editable) {
			setLayout(new BorderLayout());

			Box mainvBox = Box.createVerticalBox();

			Box westBox;
			mainvBox.add(westBox = Box.createHorizontalBox(), BorderLayout.WEST);

			Box inputAndTamperVBox = Box.createVerticalBox();

			Box vBox = Box.createVerticalBox();
			inputAndTamperVBox.add(vBox);

			Box hBox;

			westBox.add(inputAndTamperVBox);

			vBox.setBorder(Common.createDefaultBorder("Linie wejściowe"));

			inputSec = new InputSection[alarmLines];
			for (int i = 0; i < alarmLines; i++) {
				vBox.add(inputSec[i] = new InputSection(i, editable));

			}

			JPanel northTamperPanel = new JPanel(new BorderLayout());
			northTamperPanel.add(new TamperPanel(), BorderLayout.NORTH);
			// The tamper state appears only in the read-only view, not in the edit dialog.
			if (!editable) {
				inputAndTamperVBox.add(northTamperPanel);
			}


			inputSec[0].getCmbMode().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (LineType.isArmingLine((LineType) inputSec[0].getCmbMode().getSelectedItem())) {
						inputSec[2].addTrackingLines();
					} else {
						inputSec[2].removeTrackingLines();
					}

				}
			});

			westBox.add(Box.createVerticalStrut(5));

			JPanel delaysPanel = new JPanel(new GridLayout(1, 0, 5, 6));
			// The delay fields are created even when the panel is not shown, so the field
			// references stay non-null; their validation in setParamsValues is gated on the same
			// MAIN.isCA flag.
			if (MAIN.isCA)
				mainvBox.add(delaysPanel);
			delaysPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Dotyczy jedynie trybu z uzbrajaniem (linia 1 ustawiona jako uzbrajająca)"),
					BorderFactory.createEmptyBorder(3, 5, 3, 0)));

			delaysPanel.add(hBox = Box.createHorizontalBox());
			hBox.add(new JLabel("Czas uzbrajania (czas na wyjście): ", SwingConstants.RIGHT));

			JPanel armingDelayPanel = new JPanel(new BorderLayout());
			LabeledParamTextField armingDelayLPTF = new LabeledParamTextField(Parameter.SYS_ARMING_DELAY_S, editable);
			armingDelayPanel.add(armingDelayLPTF, BorderLayout.WEST);

			armingDelayTextField = armingDelayLPTF.getParamTextField();

			armingDelayPanel.setPreferredSize(new Dimension(0, 20));
			hBox.add(armingDelayPanel);

			delaysPanel.add(hBox = Box.createHorizontalBox());
			hBox.add(new JLabel("Opóźnienie linii 2 na rozbrojenie (czas na wejście): ", SwingConstants.RIGHT));

			JPanel disarmingDelayPanel = new JPanel(new BorderLayout());
			LabeledParamTextField disarmingDelayLPTF = new LabeledParamTextField(Parameter.SYS_DISARMING_DELAY_S,
					editable);
			disarmingDelayPanel.add(disarmingDelayLPTF, BorderLayout.WEST);

			disarmingDelayTextField = disarmingDelayLPTF.getParamTextField();

			hBox.add(disarmingDelayPanel);

			westBox.add(Box.createVerticalStrut(5));

			JPanel timeLinesPanel = new JPanel(new GridLayout(1, 0, 5, 6));
			if (MAIN.isCA)
				mainvBox.add(timeLinesPanel);
			timeLinesPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Dotyczy jedynie wejść czasowych"),
					BorderFactory.createEmptyBorder(3, 5, 3, 0)));

			timeLinesPanel.add(hBox = Box.createHorizontalBox());
			hBox.add(new JLabel("Czas aktywacji linii czasowych: ", SwingConstants.RIGHT));
			JPanel timedInputsSensPanel = new JPanel(new BorderLayout());
			LabeledParamTextField timedInputSensLPTF = new LabeledParamTextField(Parameter.ADC_TIMED_INPUTS_SENS_DS,
					editable);
			timedInputsSensPanel.add(timedInputSensLPTF, BorderLayout.WEST);
			timedInputSens = timedInputSensLPTF.getParamTextField();
			hBox.add(timedInputsSensPanel);

			timeLinesPanel.add(hBox = Box.createHorizontalBox());
			hBox.add(new JLabel("Reset licznika generuje alarm powrotu:"));
			// The box is checked when bit 0 of EVENT_ON_RESET_LINE is clear, so the bit is the
			// inverse of the shown state. The selection is applied through Common.runOnEDT.
			hBox.add(counterResetAlarmCheckBox = new ColoredCheckBox(Parameter.EVENT_ON_RESET_LINE, "") {
				public void updateColor() {
					super.updateColor();

					// a cleared bit 0 means the reset alarm is enabled
					boolean isSelected = ((Parameter.EVENT_ON_RESET_LINE.getValue() & 0x1) == 0);

					Runnable r = new Runnable() {
						public void run() {
							counterResetAlarmCheckBox.setSelected(isSelected);
						}
					};

					Common.runOnEDT(r);
				}
			});
			counterResetAlarmCheckBox.setEnabled(editable);

			
			if (MAIN.isCA)
				mainvBox.add(triggerLevels = new TriggerLevelsPanel(main, editable));
			
			add(mainvBox);

			// Applies the editable flag to every text field in this panel at once, after all
			// fields have been added.
			Common.setEditableForAllTextFields(editable, this);
		}

		@Override
		public void update(boolean valid) {
			super.update(valid);

			// Re-derives the inverted checkbox state after the base update, using the same rule as
			// updateColor.
			boolean isSelected = ((Parameter.EVENT_ON_RESET_LINE.getValue() & 0x1) == 0);

			Runnable r = new Runnable() {
				public void run() {
					counterResetAlarmCheckBox.setSelected(isSelected);
				}
			};

			Common.runOnEDT(r);

		}

		/**
		 * Left empty; values are saved through setParamsValues, which calls the base setParams
		 * only after validation passes.
		 */
		public void setParams() {
		};

		/**
		 * Checks every line before any parameter is written, and throws at the first bad entry
		 * with a message naming the line. For example, a timed line with "30" fails the 60–172800
		 * s range, while a normal line with "0,5" becomes 0.5 and passes the 0.01–300 s range.
		 */
		public void setParamsValues() throws Exception {
			for (int i = 0; i < inputSec.length; i++) {
				double value;
				int lineType = ((LineType) inputSec[i].getCmbMode().getSelectedItem()).code;
				try {
					value = Double.parseDouble(inputSec[i].getTxtSensText().replace(',', '.'));
					if (lineType == LineType.Timed_NO.code || lineType == LineType.Timed_NC.code
							|| lineType == LineType.Timed_1EOL_NC.code || lineType == LineType.Timed_1EOL_NO.code
							|| lineType == LineType.Timed_2EOL_NC.code || lineType == LineType.Timed_2EOL_NO.code) {
						if (value < 60 || value > 172800)
							throw new Exception("Czas linii wejściowej " + (i + 1)
									+ " powinien zawierać się w zakresie 60s - 172800s");
					} else {
						if (value < 0.01 || value > 300)
							throw new Exception("Czułośc linii wejściowej " + (i + 1)
									+ " powinna zawierać się w zakresie 0,01s - 300s");
					}
				} catch (NumberFormatException e) {
					if (lineType == LineType.Timed_NO.code || lineType == LineType.Timed_NC.code
							|| lineType == LineType.Timed_1EOL_NC.code || lineType == LineType.Timed_1EOL_NO.code
							|| lineType == LineType.Timed_2EOL_NC.code || lineType == LineType.Timed_2EOL_NO.code)
						throw new Exception("Czas linii " + (i + 1) + " powinien być liczbą");
					else
						throw new Exception("Czułość linii " + (i + 1) + " powinna być liczbą");
				}
			}
			
			// Timed-line activation accepts a decimal comma, but both delays use Integer.parseInt,
			// so "1,5" is reported as not a number. The arming delay must be 1–180 s and the
			// disarming delay 1–120 s.
			if (MAIN.isCA) {
				double value;
				try {
					value = Double.parseDouble(timedInputSens.getText().replace(',', '.'));
					if (value < 0.01 || value > 300)
						throw new Exception(
								"Czas aktywacji linii czasowych powinien zawierać się w zakresie 0,01s - 300s");
				} catch (NumberFormatException e) {
					throw new Exception("Czas aktywacji linii czasowych powinien być liczbą");
				}
				
				try {
					int delay = Integer.parseInt(armingDelayTextField.getText());
					if (delay < 1 || delay > 180) {
						throw new Exception("Czas na wyjście powinien zawierać się w zakresie 1s - 180s");
					}
				} catch (NumberFormatException e) {
					throw new Exception("Czas na wyjście powinien być liczbą");
				}

				try {
					int delay = Integer.parseInt(disarmingDelayTextField.getText());
					if (delay < 1 || delay > 120) {
						throw new Exception("Opóźnienie linii 2 na rozbrojenie (czas na wejście) powinno zawierać się w zakresie 1s - 120s");
					}
				} catch (NumberFormatException e) {
					throw new Exception("Opóźnienie linii 2 na rozbrojenie (czas na wejście) powinno być liczbą");
				}

			}


			// Writes the values of the panel's parameter fields now that every check above has
			// passed.
			super.setParams();


			long quietLines = 0;
			for (int i = 0; i < inputSec.length; i++)
				if (inputSec[i].isQuiet()) {
					quietLines |= (1L << i);
				}
			Parameter.QUIET_LINES.setNumParam(quietLines);


			// keep the upper bits, rebuild the bits of the 8 input lines
			long blockedLines = Parameter.BLOCKED_LINES.getValue();
			blockedLines &= ~((1L << 8) - 1);

			for (int i = 0; i < inputSec.length; i++)
				if (inputSec[i].isBlocking()) {
					blockedLines |= (1L << i);
				}
			Parameter.BLOCKED_LINES.setValue(blockedLines);

			// The bit is inverted: a checked box clears bit 0 and an unchecked box sets it. Only
			// bit 0 is touched and the other bits are kept.
			if (counterResetAlarmCheckBox.isSelected())
				Parameter.EVENT_ON_RESET_LINE.value &= ~(0x1);
			else
				Parameter.EVENT_ON_RESET_LINE.value |= 0x1;

		}
	}

	/**
	 * Field initializers run before the rest of the constructor body, so both actions exist before
	 * the buttons are built.
	 */
	public ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
	public ButtonAction actionEditSettings = new ButtonAction("Zmień ustawienia");

	public InputPanel(MAIN main, boolean editable) {
		super(new BorderLayout());
		this.main = main;

		// Builds the panel shown here once; the editable flag decides whether its fields accept
		// input.
		linesPanel = new InputLinesPanel(editable);

		linesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(linesPanel, BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout());
		btnPanel.add(new JButton(this.actionRead));
		btnPanel.add(new JButton(this.actionEditSettings));
		add(btnPanel, BorderLayout.SOUTH);
	}
}
