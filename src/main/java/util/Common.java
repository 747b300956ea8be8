package util;

import ctrl.MAIN;
import ctrl.tasks.ComCodesTask;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import rep.ParamKeyValue;
import rep.Parameter;

public class Common {

	public static final Color colorGreen = new Color(0, 150, 0);
	public static final Color colorRed = Color.RED;
	public static final Color colorOrange = new Color(255, 120, 0);
	public static final Color colorCyan = new Color(0, 150, 150);
	public static final Color colorTCPIn = new Color(0, 0, 200);
	public static final Color colorGreenBackground = new Color(180, 255, 180);
	public static final Color colorRedBackground = new Color(255, 180, 180);
	public static final Color colorYellowBackground = new Color(255, 255, 160);

	public interface Listener {
		/**
		 * What arg1 and arg2 hold is up to each Observable.
		 */
		public void stateChanged(Object source, Object arg1, Object arg2);
	}

	public interface Observable {
		public Object addListener(Listener listener);

		public void removeListener(Listener listener);
	}

	/** Shows directories and files ending in "." + ext. */
	public static class CustomFileFilter extends FileFilter {
		private final String ext, description;

		public CustomFileFilter(String ext, String description) {
			this.ext = ext;
			this.description = description;
		}

		@Override
		public boolean accept(File f) {
			// endsWith is case-sensitive. With ext "csv", a file named "a.CSV" is hidden.
			return f.isDirectory() || f.getName().endsWith("." + ext);
		}

		@Override
		public String getDescription() {
			return description;
		}

		public String getDefaultExt() {
			return ext;
		}
	}

	/** Runs r at once on the event thread, otherwise queues it there. */
	public static void runOnEDT(Runnable r) {
		// On the event thread, r has finished when this returns. From any other thread, this
		// returns before r runs.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public static void msleep(long ms) {
		try {
			// An interrupt ends the sleep early, and the caller gets no sign of it.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Queues the task, waits until it ends and throws unless it ended RESP_OK. */
	public static void executeTask(ComTask task) throws Exception {
		MAIN.get().comEngine.queueTask(task);
		// A task still IDLE right after queueing is reported as no connection, without waiting for
		// it.
		if (task.getState() == ComTask.State.IDLE)
			throw new Exception("Brak połączenia z urządzeniem");
		// This blocks the caller until the task ends. PasswordEditDialog calls it inside a wait
		// dialog's Runnable.
		task.waitForEnd();
		if (task.getState() != ComTask.State.RESP_OK)
			throw new Exception("Błąd komunikacji z urządzeniem (" + task.getName() + ")");
	}

	/** Runs the parameter task; without a link it tells the user so and throws. */
	public static void executeComParamTask(TaskId id) throws Exception {
		if (!MAIN.get().isConnected()) {
			JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
			throw new Exception("Brak połączenia z urządzeniem");
		}
		executeTask(new ComParamTask(id));
	}

	/** Reads the parameters from the device and returns their values. */
	public static ArrayList<ParamKeyValue> readParamList(ArrayList<Parameter> params) throws Exception {
		// The task gets its own copy of the list, so params stays as it was for the loop below.
		executeTask(new ComParamTask(new ArrayList<>(params), false));
		ArrayList<ParamKeyValue> values = new ArrayList<>();
		// The values are built only after the task has ended, so they hold what was read.
		for (Parameter p : params)
			values.add(new ParamKeyValue(p));
		return values;
	}

	/** Sets the parameters to the given values and writes them to the device. */
	public static void writeParamList(ArrayList<ParamKeyValue> values) throws Exception {
		ArrayList<Parameter> params = new ArrayList<>();
		for (ParamKeyValue pkv : values) {
			// Each value is stored into its parameter before the write task is queued.
			pkv.store();
			params.add(pkv.getParameter());
		}
		executeTask(new ComParamTask(params, true));
	}

	/** Reads the parameters back; true when every one holds the given value. */
	public static boolean verifyParameters(ArrayList<ParamKeyValue> values) throws Exception {
		ArrayList<Parameter> params = new ArrayList<>();
		for (ParamKeyValue pkv : values)
			params.add(pkv.getParameter());
		executeTask(new ComParamTask(params, false));
		// Each expected pair is compared with a fresh pair built from the read-back parameter. The
		// first mismatch gives false.
		for (ParamKeyValue pkv : values)
			if (!pkv.equals(new ParamKeyValue(pkv.getParameter())))
				return false;
		return true;
	}

	/** Writes the codes block, trying up to tries times. */
	public static void executeWriteCodesTask(List<Integer> block, int tries) throws Exception {
		// The block is parsed once, before any try, so every try sends the same codes.
		MAIN.get().codes.parseCodesBlock(block);
		// With tries of 0 or less, this exception is thrown and nothing is written.
		Exception last = new Exception("Brak prób zapisu kodów");
		for (int i = 0; i < tries; i++) {
			try {
				// Each try builds a new task.
				executeTask(ComCodesTask.buildCodesTasks(TaskId.WRITE_CODES));
				return;
			} catch (Exception e) {
				last = e;
			}
		}
		// Only the last failure is rethrown.
		throw last;
	}

	/** Asks for a password; null when cancelled. */
	public static String passwordDialog(String prompt) {
		JPasswordField field = new JPasswordField(20);
		int result = JOptionPane.showConfirmDialog(MAIN.frame, new Object[] { prompt, field }, "Hasło",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
			return null;
		// OK with an empty field gives "", which is not the same as null for cancel.
		return new String(field.getPassword());
	}

	public static Border createDefaultBorder(String title) {
		return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(3, 5, 3, 5));
	}

	/** An empty border with negative insets, pulling the content outwards. */
	public static Border NegativeBorder(int v, int h) {
		// NegativeBorder(2, 4) gives insets of -2 at top and bottom and -4 at left and right.
		return BorderFactory.createEmptyBorder(-v, -h, -v, -h);
	}

	/** A label that takes up the free width of a box. */
	public static Component newBoxFiller(String text) {
		JLabel filler = new JLabel(text);
		// The huge maximum lets BoxLayout give this label all the spare space, while its preferred
		// size stays that of the text.
		filler.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		return filler;
	}

	/** Removes the arrow button, so a read-only combo shows only its value. */
	public static void removeButtonFromCmb(JComboBox<?> combo) {
		// getComponents returns an array, so removing components during the loop skips nothing.
		for (Component c : combo.getComponents())
			if (c instanceof JButton)
				combo.remove(c);
	}

	public static void setEditableForAllTextFields(boolean editable, Container container) {
		for (Component c : container.getComponents()) {
			// JTextComponent is itself a Container, so this test must come first. The children of
			// a text component are not visited.
			if (c instanceof JTextComponent)
				((JTextComponent) c).setEditable(editable);
			else if (c instanceof Container)
				setEditableForAllTextFields(editable, (Container) c);
		}
	}
}
