package testutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ctrl.MAIN;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rep.Parameter;
import ui.components.ParamTextField;
import util.Settings;

/**
 * Runs the program as a user does: socat makes a pseudo-terminal pair, the device stand-in holds
 * one end and MAIN.main opens the other as its serial port. Option and file dialogs are answered
 * from the queues below (empty: the first option, or cancel) and their messages kept.
 */
public class Rig {

	public final File dir;
	public final String port;
	private Process socat, device;
	/**
	 * waitMessage reads this list under its lock, as a synchronized list needs when iterated.
	 */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/** Passwords typed into the next password prompts; null cancels. */
	public final ConcurrentLinkedQueue<String> passwords = new ConcurrentLinkedQueue<>();
	/** Files chosen in the next file dialogs. */
	public final ConcurrentLinkedQueue<File> files = new ConcurrentLinkedQueue<>();
	/** Index of the option chosen in the next option dialogs that offer several. */
	public final ConcurrentLinkedQueue<Integer> options = new ConcurrentLinkedQueue<>();

	public Rig() throws IOException {
		dir = Files.createTempDirectory("rig").toFile();
		// a name the serial port list shows (jssc scans /dev), one for each test JVM
		port = "/dev/ttyUSB" + (100 + ProcessHandle.current().pid() % 900);
		// raw and echo=0 pass bytes through unchanged and never echo them back. The link= names
		// are symlinks to the pty pair.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + dir + "/dev")
				.redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start();
		// Neither end is opened until both links exist.
		waitFor(() -> new File(dir, "dev").exists() && new File(port).exists(), 5000, "socat pty pair");
		// The hook ends the processes and removes the link even when a test never calls close.
		Runtime.getRuntime().addShutdownHook(new Thread(this::close));
		Thread watcher = new Thread(this::watchDialogs, "dialog watcher");
		// A daemon thread does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Starts the stand-in, then the program on its port, and waits until the link is up. */
	public static Rig start(String... deviceArgs) throws Exception {
		Rig rig = new Rig();
		rig.startDevice(deviceArgs);
		rig.startProgram();
		rig.waitConnected();
		return rig;
	}

	public void startDevice(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), "stubs.DeviceStub", dir + "/dev"));
		cmd.addAll(Arrays.asList(args));
		// Appending keeps the output of earlier runs across stop and start.
		device = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "device.log"))).start();
	}

	public void stopDevice() throws InterruptedException {
		device.destroy();
		// Waiting lets the process end before a new one is started.
		device.waitFor();
	}

	/** The stand-in's output so far. */
	public String deviceLog() throws IOException {
		return new String(Files.readAllBytes(new File(dir, "device.log").toPath()));
	}

	/** Starts the program as MAIN.main does, with its settings file naming this rig's port. */
	public void startProgram() throws Exception {
		// This replaces the settings file with one holding only comPort, so every other setting
		// takes its default.
		Files.write(new File(Settings.FILE_NAME).toPath(), ("comPort=" + port + "\n").getBytes());
		MAIN.main(new String[0]);
		waitFor(() -> MAIN.get() != null && MAIN.frame != null && MAIN.frame.isShowing(), 20000, "main window");
	}

	public void waitConnected() {
		waitFor(() -> MAIN.get().isConnected() && MAIN.get().paramControl.allValid, 20000, "connection to the stand-in");
	}

	public static void waitFor(BooleanSupplier condition, long ms, String what) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so a condition already true passes
			// even with ms of 0.
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a dialog message containing text. */
	public String waitMessage(String text, long ms) {
		AtomicReference<String> found = new AtomicReference<>();
		waitFor(() -> {
			// Iterating a synchronized list needs its lock. The last matching message wins.
			synchronized (messages) {
				for (String m : messages)
					if (m.contains(text))
						found.set(m);
			}
			return found.get() != null;
		}, ms, "message \"" + text + "\" among " + messages);
		return found.get();
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// invokeAndWait throws when called on the event thread, so this must be called from
		// another thread. Exceptions from c are rethrown here.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** The first showing component of the type that passes the test, in any window. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows()) {
			T t = find(w, type, test);
			if (t != null)
				return t;
		}
		return null;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			// The search is depth first. A matching container is returned before its children are
			// searched.
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
		assertTrue(b != null, "no button " + text);
		return b;
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for a showing dialog with the title. */
	public static JDialog dialog(String title, long ms) {
		AtomicReference<JDialog> found = new AtomicReference<>();
		waitFor(() -> {
			// When several dialogs match, the last one found wins.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found.set((JDialog) w);
			return found.get() != null;
		}, ms, "dialog " + title);
		return found.get();
	}

	/** Waits until no dialog with the title is showing. */
	public static void dialogClosed(String title, long ms) {
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return false;
			return true;
		}, ms, "dialog " + title + " to close");
	}

	/** Brings the tab of the panel on screen, as a click on its title does. */
	public static void showTab(Component panel) throws Exception {
		onEdt(() -> {
			MAIN.get().mainPanel.tabs.setSelectedComponent(panel);
			return null;
		});
	}

	/** The field bound to the parameter. */
	public static ParamTextField field(Container root, Parameter p) {
		return find(root, ParamTextField.class, f -> f.getParameter() == p);
	}

	public static void setText(JTextField field, String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	/**
	 * A dialog is answered on the second look, so that one opened off the event thread has begun
	 * to wait for its answer.
	 */
	private void watchDialogs() {
		Set<Window> seen = new HashSet<>();
		while (true) {
			try {
				Thread.sleep(100);
				// Windows are inspected and answered on the event thread, as Swing requires.
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						// A dialog that is hidden is forgotten, so it is answered again the next
						// time it shows.
						if (!(w instanceof JDialog) || !w.isShowing())
							seen.remove(w);
						else if (!seen.add(w))
							answer((JDialog) w);
					}
				});
			} catch (Exception e) {
				// Any exception, an interrupt included, stops the watcher for good.
				return;
			}
		}
	}

	private void answer(JDialog d) {
		JFileChooser chooser = find(d, JFileChooser.class, x -> true);
		if (chooser != null) {
			File f = files.poll();
			if (f == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(f);
				chooser.approveSelection();
			}
			return;
		}
		JOptionPane pane = find(d, JOptionPane.class, x -> true);
		// A value other than UNINITIALIZED_VALUE means the pane has already been answered.
		if (pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE)
			return;
		Object m = pane.getMessage();
		// Array messages, such as a prompt together with its field, are kept as one string.
		messages.add(m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m));
		JPasswordField pf = find(pane, JPasswordField.class, x -> true);
		if (pf != null) {
			String p = passwords.poll();
			if (p != null)
				pf.setText(p);
			// Setting the value ends the pane's wait with that answer.
			pane.setValue(p == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
			return;
		}
		Object[] opts = pane.getOptions();
		Integer choice = options.poll();
		// With options, the choice is an index into them. Without options, it is the result code
		// itself, OK by default.
		if (opts != null)
			pane.setValue(opts[choice == null ? 0 : choice]);
		else
			pane.setValue(choice == null ? JOptionPane.OK_OPTION : choice);
	}

	public void close() {
		if (device != null)
			device.destroy();
		if (socat != null)
			socat.destroy();
		// This removes the symlink in case socat left it behind.
		new File(port).delete();
	}
}
