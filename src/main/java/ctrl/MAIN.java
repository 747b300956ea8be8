/*
 * Boots the configurator and then holds the global state of the application. Startup parses
 * command-line arguments, loads settings and sets feature flags from the stored device name. It
 * then builds the database, parameter control, parser, packet sender and communication engine, and
 * then the Swing frame. Finally it starts the sender and engine threads and opens the serial port
 * or the TCP server. The one instance is published through a static field, and the static getters
 * reach the engine, database and parameter control through it. The channel methods and the
 * connection callbacks share the transport fields and the comOk and isConnected flags, and they
 * clear the task queue or requeue a basic status read when the link changes.
 */
package ctrl;

import codes.CodesIO;
import codes.Device;
import codes.GARTDefaultDevice;

import ctrl.tasks.ComTask;
import ctrl.tasks.Packet;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

import rep.Database;
import rep.ParamControl;

import ui.MainPanel;
import ui.components.ConsolePane;

import util.Common;
import util.Images;
import util.Settings;
import util.Time;
import util.XPrintF;
import util.logger.Logger;

public class MAIN
{
	public static final int MIN_FW_VERSION = 217;
	public static final int MAX_FW_VERSION = 217;

	// Ta opcja WŁĄCZA GENEROWANIE 5 ZDARZEŃ - jednego każdego typu
	public static final boolean GENERATE_5_EVENT_CODES = false;
	// Ta opcja WŁĄCZA GENEROWANIE 50 ZDARZEŃ każdego typu
	public static final boolean GENERATE_50_EVENT_CODES = false;
	public final static String VERSION_NUMBER = "2.17";

	public enum Channel {
		TCP, SERIAL
	}

	/**
	 * In this code, fullControl lets startup open TCP instead of serial, adds the baud rate to the
	 * title, and is required by chTCP; without it TCPServer.run returns at once.
	 */
	public static boolean fullControl = false; // MAIN OPCJA
	public static boolean onlyProgramming = false;

	public static boolean displayQueuedTasks = true; // MAIN OPCJA
	public static boolean DEBUG_TASKS = false;

	public static boolean hasDialer = true; // AUTO Set on START
	public static boolean isCA = false; // AUTO Set on START
	public static boolean isRF = false; // AUTO Set on START
	public static String VER; // AUTO Set on START
	public static String TITLE; // AUTO Set on START
	public static boolean logging = false; // MAIN OPCJA
	public static String logFileName = "log.txt"; // MAIN OPCJA

	public static final int startingPanelIndex = 0; // MAIN OPCJA

	public static final boolean showUpdateTime = false; // MAIN OPCJA

	// Filtr do obsługi tylko terminali ST-GNSvEC
	private static final List<String> VALID_NAMES = Arrays.asList(new String[] { "ST-GNSvEC" });

	public static final int STR_DEV_NAME_LEN = 20;
	public static final int PHONE_NUMBER_BUF_SIZE = 15;
	public static final int DOMAIN_ADDRESS_LEN = 25;
	public static final int REMOTE_NAME_LEN = 20;
	public static final int APN_STR_LEN = 20;
	public static final long PSW_STR_LEN = 32;

	public static final int TCP_PORT = 6502;

	public static final int TERMINAL_ADDRESS = 9;
	public static final int DEVICE_ADDRESS = 5;

	public static final int vertGap = 6;
	public static final int vertGap2 = vertGap / 2;

	/**
	 * Worked out once when the class is initialized, from the preferred height of a default combo
	 * box minus 8, so loading MAIN already creates a Swing component.
	 */
	public static int dimH = (int) (new JComboBox<String>().getPreferredSize().getHeight() - 8);

	public static boolean DEBUG_UI_UPDATE = false;

	public static boolean DEBUG_PACKETS = false;

	public static boolean DEBUG_PARAM_TASKS = false;

	public static boolean DEBUG_CODES_TASKS = false;

	public static boolean DEBUG_PARAM_READ = false;

	public static boolean DEBUG_PARAM_WRITE = false;

	public static boolean DEBUG_PARAM_DECODE = false;

	public static boolean DEBUG_PARAM_CONTROL = false;

	// Informuje o statusie komunikacji (aktualizacja ComPanel)
	public static AtomicBoolean isConnected = new AtomicBoolean(false);

	public static final boolean AUTO_CONNECT = true;

	/**
	 * When true, connectionLost also drops comOk, invalidates parameters, clears the queue and
	 * queues a basic status read.
	 */
	public boolean disableOnComLost = true;

	private boolean onlineMode = true;

	public boolean autoUpgrade = true;

	public boolean authorization = false;

	// Hasło
	public String password = null;
	public static int passwordRetryCount = 0;
	public static final int PASSWORD_MAX_RETRY = 1;

	public boolean getOnlineMode() {
		return onlineMode;
	}

	/**
	 * Listeners get no value with the signal and must read getOnlineMode themselves.
	 */
	public void setOnlineMode(boolean onlineMode) {
		this.onlineMode = onlineMode;
		monitor.signal();
	}

	public boolean AUTO_READ_RECORDS = true;
	public boolean AUTO_STATUS_TASKS = true;
	public boolean AUTO_LOAD_TASKS = false;

	public Channel channel = Channel.SERIAL;
	/**
	 * Field initializers run in order while channel still holds SERIAL, so this is always 54502
	 * and showAll is always false here; switchChannel later changes neither.
	 */
	public final int INTERCOM_PORT = 54502 + (channel == Channel.TCP ? 1 : 0);
	public boolean showAll = channel == Channel.TCP;

	// Powiadamia słuchaczy o zmianie opcji
	public class OptionMonitor implements Common.Observable {

		List<Common.Listener> listeners = new ArrayList<Common.Listener>();

		/**
		 * Always returns null, so callers get no handle and must pass the same listener to
		 * removeListener.
		 */
		@Override
		public Object addListener(Common.Listener listener) {
			listeners.add(listener);
			return null;
		}

		@Override
		public void removeListener(Common.Listener listener) {
			listeners.remove(listener);
		}

		/**
		 * Calls every listener in order of registration, passing the monitor as the source and
		 * null for both other arguments.
		 */
		public void signal() {
			for (Common.Listener l : listeners)
				l.stateChanged(this, null, null);
		}

	};

	private OptionMonitor monitor = new OptionMonitor();

	public OptionMonitor getMonitor() {
		return monitor;
	}

	public boolean running = true;
	/**
	 * Set only by setMainInstance during start; get and the static getters below return null or
	 * throw NullPointerException if called before that.
	 */
	public static MAIN mainInstance = null;

	public static Device device;
	public static JFrame frame;

	public CodesIO codes;

	public UpgradeInfo upgradeInfo = new UpgradeInfo(this);
	/**
	 * transport holds the serial link opened by openCOM; tcpTransport is replaced by TCPServer for
	 * each client it accepts.
	 */
	public TransportLayer transport, tcpTransport;
	public InputParser parser, tcpParser;
	public PacketSender packetSender;
	public ComEngine comEngine;

	public TCPServer tcpServer;

	public Database database;
	public boolean comOk = false;
	public int comErrorCount;

	public MainPanel mainPanel;
	public ParamControl paramControl;
	public ConsolePane console;
	/**
	 * Packs four bytes little-endian, b0 lowest: (1,2,3,4) gives 0x04030201. b3 is widened to long
	 * before the shift, so the result is never negative.
	 */
	public static long makeLEWord(int b0, int b1, int b2, int b3) {
		return ((long) b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	public void setMainInstance() {
		mainInstance = this;
	}

	public static MAIN get() {
		return mainInstance;
	}

	/**
	 * Startup runs through SwingUtilities.invokeLater, which the authorize dialog also uses, so that
	 * start and the Swing frame are built on the event thread.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MAIN().start(args);
			}
		});

	}

	public static ComEngine getComEngine() {
		return mainInstance.comEngine;
	}

	public static Database getDatabase() {
		return mainInstance.database;
	}

	public static ParamControl getParamControl() {
		return mainInstance.paramControl;
	}
	
	/**
	 * True only when both conditions hold; TCP without fullControl gives false.
	 */
	public boolean chTCP() {
		if (channel == Channel.TCP && fullControl ) return true;
		else	return false;
	}
	public void start(final String[] args) {
		Logger.getInstance().log("Start programu", Color.GREEN);
		// Bad arguments only print a message, and startup continues.
		parseCommandLine(args);
		setMainInstance();
		Settings.load();

		// Funkcjonalności ustalane na podstawie nazwy urządzenia z Settings
		isCA = false;
		// Each flag is reset first and then set by substring tests, so more than one can match; a
		// name containing "CR" sets both isCA and isRF.
		hasDialer = false;
		isRF = false;
		if (Settings.deviceName.contains("ST-GDS") || Settings.deviceName.contains("ST-GDC")) {
			hasDialer = true;
		}
		if (Settings.deviceName.contains("CA") || Settings.deviceName.contains("CR")) {
			isCA = true;
		}

		if (Settings.deviceName.contains("RF") || Settings.deviceName.contains("CR") || Settings.deviceName.contains("CF")) {
			isRF = true;
		}

		device = new GARTDefaultDevice().createDevice();
		VER = Settings.deviceName;
		TITLE = "ST-KONFIGURATOR " + VERSION_NUMBER + " " + VER;
		Images.loadOutputsImagesList();
		// Without the output images the program ends with exit status 0 before any window is
		// built.
		if (Images.getOutputsImageList() == null) {
			System.err.println("unable to load outputs images");
			System.exit(0);
		}

		// These objects all take this instance and are created before the frame exists; their
		// threads are started only after the panels are built.
		database = new Database(this);
		paramControl = new ParamControl(this);
		parser = new InputParser(this, -1);
		packetSender = new PacketSender(this);
		comEngine = new ComEngine(this);

		Thread.UncaughtExceptionHandler h = new Handler();
		Thread.setDefaultUncaughtExceptionHandler(h);

		// If this look and feel cannot be loaded, the exception is ignored and Swing keeps its
		// default.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		// These keys go into the UIManager defaults before any file chooser exists, so every
		// chooser created later shows these labels.
		UIManager.put("FileChooser.lookInLabelText", "Szukaj w:");
		UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku:");
		UIManager.put("FileChooser.filesOfTypeLabelText", "Typ pliku:");
		UIManager.put("FileChooser.cancelButtonText", "Anuluj");
		UIManager.put("FileChooser.openButtonText", "Otwórz");
		UIManager.put("FileChooser.saveButtonText", "Zapisz");
		UIManager.put("FileChooser.saveInLabelText", "Zapisz w:");

		if (onlyProgramming) {
			// Replaces every font default that is a FontUIResource with 20-point bold Arial,
			// through setUIFont.
			setUIFont(new FontUIResource("Arial", Font.BOLD, 20));
		}

		// for tool tip
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		frame = new JFrame(TITLE);
		// The window listener runs quit first, and the EXIT_ON_CLOSE action then ends the process.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent we) {
				quit();
			}
		});

		frame.setIconImages(Images.loadIconList());

		frame.setLayout(new BorderLayout());

		// The console is created here and shared: MainPanel shows it, and XPrintF is given it a
		// few steps later.
		frame.add(new JScrollPane(mainPanel = new MainPanel(this, console = new ConsolePane())), BorderLayout.CENTER);

		frame.pack();
		// Centres the packed frame: half the screen size minus half the frame size on each axis.
		frame.setLocation(dim.width / 2 - frame.getSize().width / 2, dim.height / 2 - frame.getSize().height / 2);
		frame.setVisible(true);
		mainPanel.tabs.setSelectedIndex(MAIN.startingPanelIndex);

		XPrintF.setStaticConsole(console);
		if (MAIN.logging)
			XPrintF.openStaticWriter();

		codes = new CodesIO(device);

		// Both worker threads start only once the panels exist; quit later wakes them through
		// their locks.
		new Thread(packetSender).start();
		new Thread(comEngine).start();

		// Without fullControl the serial port is always opened; with it, the saved startWithSerial
		// choice picks serial or TCP on the saved port.
		if (!fullControl) {
			mainPanel.comPanel.open();
		} else {
			if (Settings.startWithSerial)
				mainPanel.comPanel.open();
			else
				mainPanel.comPanel.startTCP(Settings.tcpPort);
		}
	}

	/**
	 * A serial link counts only when its transport is open and the isConnected flag is set; a TCP
	 * link counts whenever its transport is open. Any exception gives false.
	 */
	public boolean isConnected() {
		try {
			if (transport != null && transport.isOpen() && isConnected.get() == true)
				return true;

			if (tcpTransport != null && tcpTransport.isOpen())
				return true;
		} catch (Exception e) {
			// nic
		}

		return false;
	}

	private void parseCommandLine(final String[] args) {
		CmdLineParser parser = new CmdLineParser(this);
		try {
			parser.parseArgument(args);
		} catch (final CmdLineException e) {
			System.err.println("Invalid arguments");
		}
	}

	static class Handler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(final Thread t, final Throwable e) {
			System.err.println("Throwable: " + e.getMessage());
			System.err.println(t.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Clears running first, closes every open transport and the server, and then calls notifyAll
	 * on the sender output lock and the engine input lock. This wakes any thread waiting on them
	 * before the frame is disposed and the log writer is closed.
	 */
	public void quit() {
		running = false;
		mainPanel.quit();

		if (transport != null) {
			transport.close();
		}
		if (tcpTransport != null) {
			tcpTransport.close();
		}
		if (tcpServer != null) {
			tcpServer.stop();
		}

		synchronized (packetSender.outputLock) {
			packetSender.outputLock.notifyAll();
		}

		synchronized (comEngine.inputLock) {
			comEngine.inputLock.notifyAll();
		}

		frame.setVisible(false);
		frame.dispose();
		XPrintF.closeStaticWriter();
	}

	/**
	 * Every channel opening turns off reading records from file before the engine starts
	 * communication.
	 */
	public void channelOpened() {
		// Przy każdym otwarciu kanału blokada odczytu rejestru z pliku
		get().mainPanel.recordPanel.setEnableReadingRecordsFromFile(false);
		XPrintF.xprintfn(Common.colorGreen, "initCommunication()");
		comEngine.startCom();
	}

	/**
	 * Counts timeouts of tasks whose name contains "READ" and is reset to 0 by
	 * resetTaskTimeOutCounter.
	 */
	private AtomicInteger readTaskTimeoutCounter = new AtomicInteger(0);

	private Dialog dialog;

	public void resetTaskTimeOutCounter() {
		readTaskTimeoutCounter.set(0);
	}

	/**
	 * Each timeout is treated as a lost connection and is followed by a basic status read that
	 * probes the link again.
	 */
	public void taskTimeout(final ComTask comTask) {
		XPrintF.xprintfn("Task timeout!");

		if (comTask.getName().contains("READ"))
			readTaskTimeoutCounter.incrementAndGet();

		connectionLost(false);
		comEngine.queueTask(TaskId.READ_BASIC_STATUS);
	}

	/**
	 * Marks the link down and refreshes the panel. The queue is cleared and the parameters
	 * invalidated only when disableOnComLost is set.
	 */
	public void connectionLost(final boolean report) {
		isConnected.set(false);

		mainPanel.comPanel.update();

		if (disableOnComLost) {
			comOk = false;
			comEngine.fastCommunication = false;

			paramControl.invalidate();
			comEngine.clearQueue();

			comEngine.queueTask(TaskId.READ_BASIC_STATUS);
		}
	}

	public void connectionRecovered() {
		comOk = true;
		isConnected.getAndSet(true);

		mainPanel.comPanel.update();
	}

	/**
	 * Acts on the dialog most recently made by showDialog, and throws NullPointerException if none
	 * was shown.
	 */
	public void closeDialog() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	/**
	 * A modal dialog blocks the caller until closeDialog runs. Only the last dialog is kept in the
	 * field, so a second call before the first closes replaces that reference.
	 */
	public void showDialog(String s) {
		dialog = new Dialog(frame, "Błąd", true);
		dialog.setLocation(300, 300);
		dialog.setLayout(new FlowLayout());

		Button b = new Button("OK");
		b.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				closeDialog();
			}
		});

		dialog.add(new Label(s));
		dialog.add(b);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				closeDialog();
			}
		});

		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * A BootOk packet means the device restarted, so state is reset and the block below runs. That
	 * block runs while comOk is false or the parameters are not all valid. It queues a read of the
	 * vital settings, stores a changed serial port or baud rate in Settings, and sets comOk so
	 * later calls skip it until something clears comOk again.
	 */
	public void connectionOk(final long devId, final long setVer, final long firmware, final Packet.Type type) {
		if (type == Packet.Type.BootOk) {
			XPrintF.xprintfn(Color.RED, "Device reset detected");
			comOk = false;
			comEngine.fastCommunication = false;
			comEngine.clearQueue();
		}

		if (!comOk || !paramControl.allValid) {
			// setVer is shown both as 8 digits and as a date, counted in seconds from 1970 by
			// Time.sec2TimeDate.
			XPrintF.xprintfn(Common.colorGreen,
					"\nCommunication OK:  [devId:%08x firmware:%d setVer:%08d(" + Time.sec2TimeDate(setVer, 1970) + ")]",
					devId, firmware, setVer);

			get().comEngine.queueTask(TaskId.READ_VITIAL_SETTINGS);

			// Only a serial transport has a port and baud rate to save; for TCP nothing is stored.
			if (transport instanceof ComTransport) {
				ComTransport comTransport = (ComTransport) transport;

				if (Settings.comBaudRate != comTransport.comBaud || !Settings.comPort.equals(comTransport.comPort)) {
					Settings.comBaudRate = comTransport.comBaud;
					Settings.comPort = comTransport.comPort;
					Settings.startWithSerial = true;

					if (Settings.save())
						XPrintF.xprintfn("COM settings saved");
					else
						XPrintF.xprintfn("COM settings not  saved");
				}
			}

			comOk = true;
		}
	}

	/**
	 * Closes the current channel first, then creates a fresh parser and serial transport, runs the
	 * transport on its own thread and saves serial as the startup channel.
	 */
	public void openCOM(String com, final int baud) {
		closeChannel();

		XPrintF.xprintfn("Opening " + com + ", baud " + baud);

		transport = new ComTransport(this, com, baud, parser = new InputParser(this, -1),
				mainPanel.comPanel.new COMCallBack());

		new Thread(transport).start();

		if (fullControl)
			frame.setTitle(TITLE + "   [" + com + ", baud " + baud + "]");
		else
			frame.setTitle(TITLE + "   [" + com + "]");
			
		Settings.startWithSerial = true;
		Settings.save();
	}

	/**
	 * The channel field alone decides whether the TCP side or the serial side is closed.
	 */
	public void closeChannel() {
		comOk = false;
		comEngine.fastCommunication = false;

		paramControl.invalidate();
		comEngine.clearQueue();

		if (channel == Channel.TCP)
			closeTCP();
		else
			closeCOM();

		mainPanel.comPanel.update();

		frame.setTitle(TITLE);
	}

	public void closeTCP() {
		if (tcpTransport != null)
			tcpTransport.close();

		if (tcpServer != null)
			tcpServer.stop();

		mainPanel.comPanel.update();
	}

	public void closeCOM() {
		isConnected.set(false);

		if (transport != null)
			transport.close();
	}

	/**
	 * After closing the old channel and pausing 100 ms, starts a server thread; the console is
	 * assigned after construction, and TCPServer.run polls until it is set.
	 */
	public void openTCP(final int port) {
		closeChannel();

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}

		tcpServer = new TCPServer(this, port);
		tcpServer.console = mainPanel.tcpPanel.console;
		new Thread(tcpServer).start();

		frame.setTitle(TITLE + "   [TCP " + port + "]");

		// Zapisz otwarcie portu TCP do Settings
		Settings.startWithSerial = false;
		Settings.tcpPort = port;
		Settings.save();
	}

	/**
	 * The old channel is closed while channel still names it, so the right side is shut before the
	 * switch.
	 */
	public void switchChannel(final Channel newChannel) {
		XPrintF.xprintfn("Switching channel to " + newChannel.name());
		closeChannel();
		channel = newChannel;
	}

	public static void queueTask(final ComTask task) {
		get().comEngine.queueTask(task);
	}

	public static void queueTask(final TaskId taskId) {
		get().comEngine.queueTask(taskId);
	}

	/**
	 * Runs asynchronously through SwingUtilities.invokeLater. The password is asked for only once and
	 * then reused for every later authorization. Cancelling the dialog closes the serial port and
	 * ends the attempt.
	 */
	public void authorize(final Long devId, final Long setVer, final Long firmware, final Packet.Type type) {
		authorization = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (password == null) {
					password = Common.passwordDialog("Wpisz hasło");
					passwordRetryCount = 0;

					if (password == null) {
						authorization = false;
						closeCOM();
						mainPanel.comPanel.update();
						return;
					}
				}

				// The password packet is queued before the status read, so the engine sends it
				// first.
				ComTask authTask = new ComTask(TaskId.PASSWORD);
				authTask.addOutPacket(Packet.getPasswordPacket(password));
				comEngine.queueTask(authTask);

				// connectionOk runs only when all three values were supplied.
				if (devId != null && setVer != null && firmware != null)
					connectionOk(devId, setVer, firmware, type);

				comEngine.queueTask(TaskId.READ_BASIC_STATUS);
				authorization = false;
			}
		});
	}
	
	/**
	 * Marks the link recovered and then checks the name. An unknown name shows an error and exits.
	 * A valid name that differs from the stored one, ignoring case, is saved and the program
	 * exits; when the program runs from an .exe file, it relaunches that file first.
	 */
	public static void verifyDeviceName(String name) {
		get().connectionRecovered();
		if (!isValidDeviceName(name)) {
			JOptionPane.showMessageDialog(null, "Podłączono nieznaną wersję urządzenia\nTerminal zostanie zamknięty",
					"Zamykanie terminala", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		if (!Settings.deviceName.equalsIgnoreCase(name)) {
			Settings.deviceName = name;
			Settings.save();

			// The location of the running code tells whether the program was started from an .exe
			// file.
			File file = new File(MAIN.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			String command = file.getAbsolutePath();
			if (command.endsWith(".exe")) {
				JOptionPane.showMessageDialog(null,
						"Terminal zostanie zamknięty z powodu zmiany nadajnika.\n"
								+ "Jeśli terminal nie uruchomi się ponownie uruchom go jeszcze raz",
						"Restart terminala", JOptionPane.INFORMATION_MESSAGE);
				Runtime rt = Runtime.getRuntime();
				try {
					rt.exec(command);
				} catch (Exception ex) {
				}
			} else {
				JOptionPane.showMessageDialog(null,
						"Terminal zostanie zamknięty z powodu zmiany nadajnika.\nUruchom terminal jeszcze raz",
						"Zamykanie terminala", JOptionPane.INFORMATION_MESSAGE);
			}
			System.exit(0);
		}
	}
	
	/**
	 * Walks every UIManager default and replaces only the values that are FontUIResource, leaving
	 * explicitly set fonts alone.
	 */
	public static void setUIFont(final FontUIResource f) {
		final Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object value = UIManager.get(key);
			if (value != null && value instanceof FontUIResource)
				UIManager.put(key, f);
		}
	}

	/**
	 * An exact, case-sensitive match against VALID_NAMES; null matches nothing and gives false.
	 */
	public static boolean isValidDeviceName(String name) {
		for (String validName : VALID_NAMES)
			if (validName.equals(name))
				return true;

		return false;
	}

}
