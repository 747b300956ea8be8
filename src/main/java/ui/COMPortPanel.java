/*
 * Swing panel for choosing the link to a device (serial port with baud rate, or TCP port), opening
 * and closing it, and showing its state as coloured text; with the send panel enabled, a second
 * row adds a command field, console freeze and clear, and debug toggles. Every button and checkbox
 * is driven by a PortAction instance whose actionPerformed picks its branch by comparing itself to
 * the named action fields, then calls update. update and switchChannel pass their widget work to
 * Common.runOnEDT, and COMCallBack lets other threads queue an update through
 * SwingUtilities.invokeLater. The static sendPanelEnabled is shared by all instances and rewritten
 * by each constructor.
 */
package ui;

import static ctrl.MAIN.DEBUG_PACKETS;
import static ctrl.MAIN.DEBUG_PARAM_TASKS;
import static ctrl.MAIN.DEBUG_TASKS;
import static ctrl.MAIN.fullControl;
import static ctrl.MAIN.isConnected;
import static ctrl.MAIN.onlyProgramming;
import static ui.MainPanel.console;
import static util.Common.colorGreenBackground;
import static util.Common.colorOrange;
import static util.Common.colorRed;
import static util.Common.colorRedBackground;
import static util.Common.colorYellowBackground;
import static util.XPrintF.xprintfn;

import ctrl.ComTransport;
import ctrl.MAIN;
import ctrl.MAIN.Channel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jssc.SerialPortList;

import ui.components.TasksButton;

import util.CallBack;
import util.Common;
import util.Settings;

/**
 * Selects COM Port and shows connection status and can send commands.
 */
public class COMPortPanel extends JPanel {

	/**
	 * Source of the channel, transports, online mode and open/close operations that the actions
	 * delegate to.
	 */
	final MAIN main;

	// should this panel contain send Panel
	public static boolean sendPanelEnabled = fullControl;

	/**
	 * Filled by portScan; when no serial port is found it holds the single placeholder entry
	 * "brak", which update checks to decide whether Open is enabled.
	 */
	String[] portNames;
	/**
	 * btnSend, btnClear, btnEnable, btnFreeze, btnTasks and the checkboxes are created only when
	 * the send panel is enabled and stay null otherwise, so code that touches them checks for null
	 * first.
	 */
	JButton btnRescan, btnOpen, btnClose, btnSend, btnClear, btnEnable;
	TasksButton btnTasks;
	JToggleButton btnFreeze;
	JCheckBox chkShowAll, chkComWatch, chkDebugCom;

	/**
	 * Toggled by actionFreeze and reset to false by actionClear; update turns it into the freeze
	 * button's text and colour.
	 */
	boolean consoleFreeze = false;
	/**
	 * Background captured right after btnFreeze is created, so update can restore it when the
	 * console is unfrozen.
	 */
	Color freezeDefaultColor;
	int selectedTransport;

	JComboBox<MAIN.Channel> cmbChannel;
	JComboBox<String> cmbPort;
	JComboBox<Integer> cmbBaud;
	JTextField txtState, txtCommand;

	/**
	 * Foreground of lblBaud before switchChannel can grey it, used to restore the label on the
	 * serial channel.
	 */
	Color defLabelColor;

	/**
	 * One shared class serves every control; the instance itself, not its name, selects the
	 * behaviour, so the three checkbox actions can have empty names.
	 */
	public PortAction

	actionRescan = new PortAction("Odśwież COMy"), actionOpen = new PortAction("Otwórz"),
			actionClose = new PortAction("Zamknij"), actionSend = new PortAction("Wyślij Komendę"),
			actionFreeze = new PortAction("Zatrzymaj Konsolę"), actionClear = new PortAction("Wyczyść Konsolę"),

			actionShowAll = new PortAction(""), actionAutoComm = new PortAction(""), // auto com
			actionDebugCom = new PortAction(""), actionEnableCommands = new PortAction("E") // reenable com state machine
	;

	JLabel lblBaud;

	// call from other threads to update on edt thread
	public class COMCallBack implements CallBack {

		/**
		 * May be called from any thread; invokeLater always defers the refresh to a later turn of
		 * the event dispatch thread.
		 */
		@Override
		public void call() {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					update();
				}
			});
		}

	}

	public class PortAction extends AbstractAction {

		public PortAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Branches are tried in order and at most one runs; whichever runs, update is called
			// at the end to refresh the state display.
			if (this == actionOpen) {
				xprintfn("ACTION OPEN COM");
				if (main.channel == Channel.TCP) {
					// On TCP the port combo is editable and holds a typed port number; a
					// non-numeric entry is reported and nothing is opened.
					try {
						// Example: typing "5000" in the editable combo opens TCP port 5000, while
						// "abc" only logs the red message.
						main.openTCP(Integer.parseInt((String) cmbPort.getSelectedItem()));
					} catch (NumberFormatException e) {
						xprintfn(colorRed, "Invalid TCP port: %s", cmbPort.getSelectedItem());
					}
				} else
					main.openCOM((String) cmbPort.getSelectedItem(), ComTransport.BaudRates[cmbBaud.getSelectedIndex()]);

			} else if (this == actionClose) {

				// Done before closing on either channel, so reading records from a file is enabled
				// even if the close itself fails.
				MAIN.get().mainPanel.recordPanel.setEnableReadingRecordsFromFile(true);

				if (main.channel == Channel.TCP) {
					main.closeTCP();
				} else
					main.closeCOM();
			} else if (this == actionRescan) {
				portScan();
			} else if (this == actionSend) {

				// Without an open transport nothing is parsed or sent and only "Port closed" is
				// logged.
				if (main.transport != null) {
					String command = txtCommand.getText();

					// The two debug chains are separate: a PARAMDEBUG command sets the flag and
					// still reaches the last branch, so it is also sent as "!PARAMDEBUG=1", while
					// a PACKETDEBUG command only changes the local flag.
					if (command.equals("PARAMDEBUG=1")) {
						DEBUG_PARAM_TASKS = true;
					} else if (command.equals("PARAMDEBUG=0"))
						DEBUG_PARAM_TASKS = false;

					if (command.equals("PACKETDEBUG=1")) {
						DEBUG_PACKETS = true;
					} else if (command.equals("PACKETDEBUG=0"))
						DEBUG_PACKETS = false;

					else if (command.length() != 0) {

						// Example: "STATUS" is sent as "!STATUS", while "!STATUS" is sent
						// unchanged; an empty command is never sent.
						if (command.charAt(0) != '!') // autocomplete protocol message
							command = "!" + command;
						main.transport.writeString(command);
					}
				} else
					xprintfn(colorRed, "Port closed");
			} else if (this == actionFreeze) {
				// XOR with true flips the flag, so each click alternates freeze and unfreeze.
				consoleFreeze ^= true;
				console.freeze(consoleFreeze);
			} else if (this == actionClear) {
				console.clear();
				// Clearing also unfreezes, so new output appears right away.
				consoleFreeze = false;
				console.freeze(consoleFreeze);
			} else if (this == actionShowAll) {
				main.showAll = chkShowAll.isSelected();
				xprintfn(colorOrange, "Detailed communication log %s", main.showAll ? "enabled" : "disabled");
			} else if (this == actionAutoComm && sendPanelEnabled) {
				main.setOnlineMode(chkComWatch.isSelected());
				xprintfn(colorOrange, "Online mode: %s", main.getOnlineMode() ? "enabled" : "disabled");
			} else if (this == actionDebugCom) {
				DEBUG_TASKS = chkDebugCom.isSelected();
				xprintfn(colorOrange, "Com debug notifications %s", DEBUG_TASKS ? "enabled" : "disabled");
			} else if (this == actionEnableCommands) {
				// Marks communication as usable again and empties the command queue, which lets
				// stuck controls become usable.
				main.comOk = true;
				main.comEngine.clearQueue();
			}

			update();
		}

	}

	/**
	 * The first call comes from the constructor before btnOpen and cmbPort exist, so only
	 * portNames is set then.
	 */
	public void portScan() {
		portNames = SerialPortList.getPortNames();
		if (btnOpen != null)
			btnOpen.setEnabled(portNames.length > 0);
		if (portNames.length == 0) {
			portNames = new String[] { "brak" };
		}

		if (cmbPort != null) {
			// Replacing the model discards the old list; the saved port is then reselected by a
			// case-insensitive match, and if none matches the model's first entry stays selected.
			cmbPort.setModel(new DefaultComboBoxModel<String>(portNames));
			for (int i = 0; i < portNames.length; i++)

				if (Settings.comPort.equalsIgnoreCase(portNames[i])) {
					cmbPort.setSelectedIndex(i);
				}
			cmbPort.repaint();

		}

	}

	/**
	 * Passing false resets the shared sendPanelEnabled, so the send row is not built.
	 */
	public COMPortPanel(MAIN main) {
		this(main, false);
	}

	/**
	 * Sets the static sendPanelEnabled, so the last panel constructed decides for every instance
	 * whether actionAutoComm acts.
	 */
	public COMPortPanel(MAIN main, boolean full) {
		sendPanelEnabled = full;
		this.main = main;

		// Must run before cmbPort is created below, because that combo is built from portNames.
		portScan();
		JPanel connectionPanel;

		// With the send row, connection controls go into their own panel that becomes the top row
		// of a two-row grid; without it they are added straight to this panel.
		if (sendPanelEnabled) {
			connectionPanel = new JPanel();

		} else
			connectionPanel = this;
		connectionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		JPanel statePanel = new JPanel();
		statePanel.add(new JLabel("Stan:", SwingConstants.RIGHT));
		statePanel.add(txtState = new JTextField());

		// In programming-only mode the state field keeps its natural size.
		if (!onlyProgramming)
			txtState.setPreferredSize(new Dimension(130, 20));

		txtState.setHorizontalAlignment(SwingConstants.CENTER);
		txtState.setEditable(false);
		connectionPanel.add(statePanel);

		// panel with transport selection
		JPanel channelPanel = new JPanel();
		if (fullControl)
			channelPanel.add(new JLabel("Typ:", SwingConstants.RIGHT));
		// Created even when hidden, because the item listener and isTCPChannel read it; without
		// full control it is also disabled.
		cmbChannel = new JComboBox<>(MAIN.Channel.values());
		if (fullControl)
			channelPanel.add(cmbChannel);

		cmbChannel.setSelectedItem(main.channel);

		if (!fullControl)
			cmbChannel.setEnabled(false);

		connectionPanel.add(channelPanel);

		cmbChannel.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {

				// Item listeners also fire for the deselected item, so only the newly selected
				// value is acted on.
				if (event.getStateChange() == ItemEvent.SELECTED) {

					Channel newChannel = (Channel) event.getItem();

					if (newChannel != main.channel)
						main.switchChannel(newChannel);

					// Refreshes the widgets from main.channel rather than from the clicked item,
					// so they follow whatever channel main ends up on.
					switchChannel(main.channel);
				}

			}
		});

		JPanel portPanel = new JPanel();
		portPanel.add(new JLabel("Port:", SwingConstants.RIGHT));

		portPanel.add(cmbPort = new JComboBox<String>(portNames));
		connectionPanel.add(portPanel);

		connectionPanel.add(btnOpen = new JButton(actionOpen));
		connectionPanel.add(btnClose = new JButton(actionClose));
		if (!onlyProgramming) {
			btnOpen.setPreferredSize(new Dimension(80, btnOpen.getPreferredSize().height));
			btnClose.setPreferredSize(new Dimension(80, btnClose.getPreferredSize().height));
		}
		connectionPanel.add(Box.createHorizontalStrut(5));
		
		JPanel baudPanel = new JPanel();
		baudPanel.add(lblBaud = new JLabel("Szybkość:", SwingConstants.RIGHT));
		baudPanel.add(cmbBaud = new JComboBox<Integer>(ComTransport.BaudRates), "West");
		if (fullControl)
			connectionPanel.add(baudPanel);
		connectionPanel.add(btnRescan = new JButton(actionRescan));

		// Read here, before switchChannel below may grey the label.
		defLabelColor = lblBaud.getForeground();

		// Needs cmbPort, cmbBaud, btnRescan and lblBaud to exist, which is why it follows their
		// creation.
		switchChannel(main.channel);
		// Selects the saved baud rate by exact match; with no match the first rate stays selected.
		for (int i = 0; i < ComTransport.BaudRates.length; i++)
			if (Settings.comBaudRate == ComTransport.BaudRates[i]) {
				cmbBaud.setSelectedIndex(i);
			}

		// add send panel
		if (sendPanelEnabled) {
			setLayout(new GridLayout(2, 1));

			JPanel sendPanel = new JPanel();
			sendPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
			sendPanel.add(new JLabel("Komenda:", SwingConstants.RIGHT));
			sendPanel.add(txtCommand = new JTextField(""));
			txtCommand.setPreferredSize(new Dimension(200, 20));
			sendPanel.add(btnSend = new JButton(actionSend));

			sendPanel.add(btnFreeze = new JToggleButton(actionFreeze));
			btnFreeze.setSelected(consoleFreeze);
			freezeDefaultColor = btnFreeze.getBackground();

			btnFreeze.setPreferredSize(new Dimension(120, btnFreeze.getPreferredSize().height));

			sendPanel.add(btnClear = new JButton(actionClear));

			sendPanel.add(chkShowAll = new JCheckBox(actionShowAll));
			chkShowAll.setSelected(main.showAll);
			chkShowAll.setToolTipText("display binary packets");

			sendPanel.add(chkComWatch = new JCheckBox(actionAutoComm));
			chkComWatch.setSelected(main.getOnlineMode());
			chkComWatch.setToolTipText("enable/disable automatic communication");

			sendPanel.add(chkDebugCom = new JCheckBox(actionDebugCom));
			chkDebugCom.setSelected(DEBUG_TASKS);
			chkDebugCom.setToolTipText("display debug messages");

			sendPanel.add(btnEnable = new JButton(actionEnableCommands));
			btnEnable.setToolTipText("Force enable all buttons");

			sendPanel.add(btnTasks = new TasksButton(main));

			add(connectionPanel);
			add(sendPanel);

			// Pressing Enter in the command field runs the same send action; a null event is
			// passed because actionPerformed never reads it.
			txtCommand.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					actionSend.actionPerformed(null);

				}
			});
		}

		// Sets the initial state text and button enabling once every control exists.
		update();
	}

	/**
	 * Drives the panel like a user: selecting TCP fires the channel listener when the selection
	 * changes, then the port number is put into the combo and Open runs, which parses that
	 * selected text.
	 */
	public void startTCP(int port) {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				cmbChannel.setSelectedItem(Channel.TCP);
				cmbPort.setSelectedItem("" + port);
				actionOpen.actionPerformed(null);

			}
		};

		Common.runOnEDT(r);

	}

	/**
	 * Reads the combo's selection, not main.channel, so it reflects what the panel shows.
	 */
	public boolean isTCPChannel() {
		if (cmbChannel.getSelectedItem() == Channel.TCP)
			return true;
		else
			return false;
	}

	public void open() {
		actionOpen.actionPerformed(null);

	}

	/**
	 * The TCP layout is used only with full control; any other case, including TCP without full
	 * control, gets the serial layout.
	 */
	public void switchChannel(Channel channel) {

		Runnable r = new Runnable() {

			@Override
			public void run() {

				if (channel == Channel.TCP && fullControl) {
					cmbPort.setEditable(true);

					// Each switch to TCP resets the editable port to MAIN.TCP_PORT.
					cmbPort.setSelectedItem(String.valueOf(MAIN.TCP_PORT));

					cmbBaud.setEnabled(false);
					btnRescan.setEnabled(false);
					lblBaud.setForeground(Color.GRAY);

				} else {
					cmbPort.setEditable(false);
					cmbBaud.setEnabled(true);
					btnRescan.setEnabled(true);
					lblBaud.setForeground(defLabelColor);

					// Reselects the saved COM port; with no match the current selection is kept.
					for (int i = 0; i < portNames.length; i++)
						if (Settings.comPort.equalsIgnoreCase(portNames[i])) {
							cmbPort.setSelectedIndex(i);
						}

				}
			}
		};
		Common.runOnEDT(r);

	}

	/**
	 * Sets the state text and colour: on TCP, green when a connection is open, yellow when only
	 * the server runs, red otherwise; on serial, green when open and connected, yellow when open
	 * but not yet connected, red when closed.
	 */
	public void update() {
		Runnable r = new Runnable() {

			@Override
			public void run() {

				boolean open = false;
				if (main.chTCP()) {
					xprintfn("comportpanel update");
					boolean server = false;

					if (main.tcpTransport != null && main.tcpTransport.isOpen())
						open = true;
					else if (main.tcpServer != null && !main.tcpServer.isStopped())
						server = true;

					if (open) {
						txtState.setText("połączono przez TCP");
						txtState.setBackground(colorGreenBackground);
					} else if (server) {
						txtState.setText("Server TCP aktywny");
						txtState.setBackground(colorYellowBackground);
					} else {
						txtState.setText("Serwer TCP nieaktywny");
						txtState.setBackground(colorRedBackground);
					}
				} else {
					if (main.transport != null && main.transport.isOpen())
						open = true;

					if (open) {
						if (isConnected.get()) {
							txtState.setText("Połączenie aktywne");
							txtState.setBackground(colorGreenBackground);
						} else {
							// The serial branch casts main.transport to ComTransport to read its
							// port name.
							txtState.setText("Otwarty port " + ((ComTransport) main.transport).comPort);
							txtState.setBackground(colorYellowBackground);
						}
					} else {
						txtState.setText("Port COM zamknięty");
						txtState.setBackground(colorRedBackground);
					}
				}

				// Keeps the checkbox in step with main's online mode, which actionAutoComm and
				// other callers can change.
				if (chkComWatch != null)
					chkComWatch.setSelected(main.getOnlineMode());
				// Controls are re-enabled on every update; the send field and button depend on
				// whether the link is open, Open on a serial port having been found.
				cmbPort.setEnabled(true);

				// On TCP these two stay as switchChannel left them.
				if (main.channel == Channel.SERIAL) {
					cmbBaud.setEnabled(true);
					btnRescan.setEnabled(true);

				}
				btnClose.setEnabled(true);
				// TCP can always try to open; serial only when the scan found a port. Example: no
				// ports gives portNames = {"brak"}, so Open is disabled.
				btnOpen.setEnabled(main.channel == Channel.TCP || !portNames[0].equals("brak"));

				// The link state enables the command field and Send button, and only when they
				// exist.
				if (btnSend != null)
					btnSend.setEnabled(open);
				if (txtCommand != null)
					txtCommand.setEnabled(open);
				if (btnFreeze != null) {

					if (consoleFreeze) {

						btnFreeze.setText("Konsola zatrzymana");
						btnFreeze.setBackground(colorRedBackground);
						// The content area is not filled and the button is made opaque so the red
						// background shows; the else branch restores both.
						btnFreeze.setContentAreaFilled(false);
						btnFreeze.setOpaque(true);
					} else {
						btnFreeze.setText("Zatrzymaj konsolę");

						btnFreeze.setBackground(freezeDefaultColor);
						btnFreeze.setContentAreaFilled(true);
						btnFreeze.setOpaque(false);
					}
				}

			}
		};
		Common.runOnEDT(r);

	}

}
