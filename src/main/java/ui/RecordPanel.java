/*
 * Swing panel that lists the event records held by the database in a table and drives work on
 * them: reading out the device, clearing, saving to and loading from a .streg file, and, in
 * full-control mode, generating test alarms through queued modem tasks and switching the sort
 * order. Saving serializes the device name, the list of binary records and five Parameter values.
 * Loading checks the type of every object, admits only a small set of classes during
 * deserialization, and only then clears the database, restores the parameters and rebuilds the
 * records. The panel shares state with other code through the static Parameter values,
 * Database.indexSort and the MAIN singleton.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rep.Command;
import rep.Database;
import rep.Parameter;
import rep.Record;

import ui.components.AbstractParamPanel;

import util.Common;
import util.Settings;
import util.XPrintF;

@SuppressWarnings("serial")
public class RecordPanel extends AbstractParamPanel
{
	/**
	 * Used to reach comEngine when queueing modem tasks and mainPanel when reloading the table
	 * after a file load.
	 */
	final MAIN main;

	public boolean reading;

	public JButton btnReadRecords;
	
	JComboBox<String> cmbSort;
	
	public RecordTable recordTable = new RecordTable();
	
	private JButton saveToFileButton;
	private JButton readFromFileButton;
	
	/**
	 * One class serves all four button actions; actionPerformed finds the button by comparing this
	 * with the public action fields, so an instance not stored in one of those fields does
	 * nothing.
	 */
	public class ButtonAction extends AbstractAction {
		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if(this == actionAddAlarm) {
				XPrintF.xprintfn("ADD ALARM");

				// The command code is stored first and written to the device by
				// WRITE_MODEM_COMMAND, so the execute task queued after it runs the command just
				// set.
				Parameter.setNumParam(Parameter.MODEM_COMMAND, Command.CommandAddAlarm);
				main.comEngine.queueTask(TaskId.WRITE_MODEM_COMMAND);
				main.comEngine.queueTask(TaskId.MODEM_EXECUTE_COMMAND);
			}
			else if(this == actionAdd100Alarms) {
				Parameter.setNumParam(Parameter.MODEM_COMMAND, Command.CommandAdd10Alarms);
				main.comEngine.queueTask(TaskId.WRITE_MODEM_COMMAND);
				
				XPrintF.xprintfn("ADD 100 ALARMS");
				// Queues ten executions after a single command write; each execution runs the
				// command written above.
				for(int i = 0; i < 10; i++) {
					main.comEngine.queueTask(TaskId.MODEM_EXECUTE_COMMAND);
				}
			}
			else if(this == actionRead) {
				enableReadout();
			}
			else if(this == actionClear) {
				// The table is reloaded after clearing so that it no longer shows rows for records
				// that were removed.
				Database.clear();
				recordTable.reload();
			}
		}
	}
	
	public ButtonAction actionAddAlarm = new ButtonAction("Generuj alarm");
	public ButtonAction actionAdd100Alarms = new ButtonAction("Generuj 100 alarmów");
	public ButtonAction actionRead = new ButtonAction("Odczytaj rejestrator");		
	public ButtonAction actionClear = new ButtonAction("Wyczyść tablicę");
	
	public void disableReadout() {
		MAIN.getDatabase().stopReadout();
	}
	
	public void enableReadout() {
		// Readout needs either the serial connection flag or an open TCP transport; tcpTransport
		// is checked for null before isOpen is called on it.
		boolean isTCPConnected = false;
		if(MAIN.get().tcpTransport != null) {
			isTCPConnected = MAIN.get().tcpTransport.isOpen();
		}
		if(!MAIN.isConnected.get() && !isTCPConnected) {
			JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z nadajnikiem", "Błąd", JOptionPane.ERROR_MESSAGE);
			return;
		}
		MAIN.getDatabase().startReadout();
		RecordPleaseWaitDialog rpwd = new RecordPleaseWaitDialog(MAIN.frame);
		rpwd.setVisible(true);
	}
	
	public RecordPanel(final MAIN main) {
		this.main = main;
		setLayout(new BorderLayout());

		add(new JScrollPane(recordTable), BorderLayout.CENTER);
		// Without full control, three columns are hidden from view by header name;
		// JTable.getColumn throws IllegalArgumentException if a name does not match.
		if(!MAIN.fullControl) {
			recordTable.removeColumn(recordTable.getColumn("Adres"));
			recordTable.removeColumn(recordTable.getColumn("CRC"));
			recordTable.removeColumn(recordTable.getColumn("Czas UTC"));
		}
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		
		btnReadRecords = new JButton(actionRead);

		buttonPanel.setLayout(new FlowLayout());
		
		if(MAIN.fullControl) {
			buttonPanel.add(new JButton(actionAddAlarm));
		}

		if(MAIN.fullControl) {
			buttonPanel.add(new JButton(actionAdd100Alarms));
		}
		buttonPanel.add(btnReadRecords);
		buttonPanel.add(new JButton(actionClear));
		
		buttonPanel.add(saveToFileButton = new JButton("Zapisz do pliku"));
		buttonPanel.add(readFromFileButton = new JButton("Wczytaj z pliku"));
		
		saveToFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveClicked();
			}});
		
		readFromFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				readClicked();
			}});
		
		if(MAIN.fullControl) {
			// The combo exists only in full-control mode, so cmbSort stays null otherwise; index 0
			// stands for index order (indexSort true) and index 1 for address order.
			buttonPanel.add(cmbSort = new JComboBox<>(Arrays.asList("  Porządek indeksów", "  Porządek adresów").toArray(new String[] {})));
			// The selection is set before the listener is added, so this initial choice does not
			// trigger a reload.
			cmbSort.setSelectedIndex(Database.indexSort ? 0 : 1);
			cmbSort.setEditable(false);
			cmbSort.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean curIdxSort = Database.indexSort;
					boolean newIdxSort = cmbSort.getSelectedIndex() == 0;
					// The table reloads only when the order actually changes; picking the current
					// entry again does nothing.
					if(curIdxSort != newIdxSort) {
						Database.indexSort = newIdxSort;
						recordTable.reload();
					}
				}});
		}
	}
	
	protected void saveClicked() {
		List<long[]> list = MAIN.get().database.getAllRecordsBin();
		// An empty list is refused here, and readClicked rejects files with an empty list as
		// invalid.
		if(list.size() == 0) {
			JOptionPane.showMessageDialog(MAIN.frame, "Nie odczytano zdarzeń - lista jest pusta", "Błąd", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileHidingEnabled(true);
		fc.setDialogTitle("Zapis zawartości rejestratora");
	
		Common.CustomFileFilter filter = new Common.CustomFileFilter("streg", " (*.streg)");
		fc.setFileFilter(filter);
	
		int res = fc.showSaveDialog(MAIN.frame);
		if(res != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = fc.getSelectedFile();
		// The default extension of the filter is appended only while that custom filter is
		// selected; for example "log" becomes "log.<ext>", while a name that already ends with it
		// is kept.
		if(!file.getName().endsWith(filter.getDefaultExt()) && fc.getFileFilter() instanceof Common.CustomFileFilter) {
			file = new File(file.getAbsolutePath() + "." + filter.getDefaultExt());
		}
		
		if(file.exists()) {
			final Object[] buttons = {"Tak", "Nie"};
			// "Nie" is the default button; only the first button (index 0, equal to OK_OPTION)
			// continues, and closing the dialog returns -1 and cancels the save.
			final int result = JOptionPane.showOptionDialog(MAIN.frame,
					"Plik " + file.getAbsolutePath() + " już istnieje!\nCzy chcesz nadpisać ten plik?",
					"Nadpisać plik?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, 
				    buttons, 
				    buttons[1]);
			if(result != JOptionPane.OK_OPTION) {
				return;
			}
		}
		
		// The five values are kept in a fixed order; readClicked restores them by the same indices
		// and rejects arrays of any other length.
		long[] vitialSettings = new long[5];
		vitialSettings[0] = Parameter.DB_NEXT_IDX.value;
		vitialSettings[1] = Parameter.DB_FREE_RECORD.value;
		vitialSettings[2] = Parameter.DB_START.value;
		vitialSettings[3] = Parameter.DB_END.value;
		vitialSettings[4] = Parameter.SYS_FIRMWARE_REVISION.value;
	
		// File layout: device name, list of binary records, database pointers and firmware revision
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(Settings.deviceName);
			oos.writeObject(list);
			oos.writeObject(vitialSettings);
			oos.flush();
		} 
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(MAIN.frame, "Błąd podczas zapisu pliku", "Błąd", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// Close errors are ignored; the data has already been flushed.
			try {
				if(oos != null) {
					oos.close();
				}
			} 
			catch (IOException e) {}
		}		
	}

	protected void readClicked() {
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileHidingEnabled(true);
		fc.setDialogTitle("Podaj plik z zawartością rejestratora");
		
		Common.CustomFileFilter filter = new Common.CustomFileFilter("streg", " (*.streg)");
		fc.setFileFilter(filter);
		
		int res = fc.showOpenDialog(MAIN.frame);
		if(res != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = fc.getSelectedFile();
		// The chosen name must end with the literal ".streg"; otherwise the load stops before the
		// file is opened.
		if(!file.getName().endsWith(".streg")) {
			JOptionPane.showMessageDialog(MAIN.frame, "Proszę wybrać plik z rozszerzeniem *.streg", "Błąd", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(!file.exists()) {
			JOptionPane.showMessageDialog(MAIN.frame, "Plik o podanej ścieżce nie istnieje", "Błąd", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			// The FileInputStream is kept in its own variable so that finally can still close it
			// if the ObjectInputStream constructor fails while reading the stream header.
			ois = openRecordStream(fis = new FileInputStream(file));
			Object deviceName = ois.readObject();
			Object records = ois.readObject();
			Object settingsObj = ois.readObject();
			
			// Type problems are raised as ClassNotFoundException so that they reach the shared
			// catch and show the "not a valid file" message.
			if(!(deviceName instanceof String)) throw new ClassNotFoundException();
			if(!(records instanceof List<?>)) throw new ClassNotFoundException();
			if(!(settingsObj instanceof long[])) throw new ClassNotFoundException();

			List<?> list = (List<?>)records;
			if(list.size() == 0) throw new ClassNotFoundException();
			
			for(Object element : list) {
				if(!(element instanceof long[])) throw new ClassNotFoundException();
			}
			
			// A file saved for another device is refused with a message naming that device, and
			// the current data stays unchanged.
			if(!((String)deviceName).equals(Settings.deviceName)) {
				JOptionPane.showMessageDialog(MAIN.frame, "Wybrany plik jest zapisem rejestratora urządzenia " + deviceName, "Błąd", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			long[] vitialSettings = (long[])settingsObj;
			if(vitialSettings == null || vitialSettings.length != 5) throw new ClassNotFoundException();
			
			// The database is cleared only after every check has passed, so a file that is
			// rejected leaves the loaded records as they were.
			Database.clear();
			
			Parameter.DB_NEXT_IDX.value = vitialSettings[0];
			Parameter.DB_FREE_RECORD.value = vitialSettings[1];
			Parameter.DB_START.value = vitialSettings[2];
			Parameter.DB_END.value = vitialSettings[3];
			Parameter.SYS_FIRMWARE_REVISION.value = vitialSettings[4];
			
			for(Object element : list) {
				long[] bin = (long[])element;
				MAIN.get().database.add(Record.newRecord(bin));
			}
			main.mainPanel.recordPanel.recordTable.reload();
		}		
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException | ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(MAIN.frame, "Wybrany plik nie jest poprawnym plikiem danych rejestratora", "Błąd", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// Closing the ObjectInputStream also closes the underlying file stream, which is why
			// fis is closed on its own only when ois was never created.
			if(ois != null) {
				try {
					ois.close();
				} 
				catch (IOException e) {}
			}
			else if(fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Limits deserialization to String, long[], long[][], Object[] and Collection types from
	 * java.util; any other class, and every proxy class, is rejected with ClassNotFoundException,
	 * which readClicked reports as an invalid file.
	 */
	private static ObjectInputStream openRecordStream(FileInputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// super.resolveClass loads the class named in the stream first, and that class is
				// then checked against the allowed set.
				Class<?> c = super.resolveClass(desc);
				if(c == String.class || c == long[].class || c == long[][].class || c == Object[].class) {
					return c;
				}
				if(c.getName().startsWith("java.util.") && Collection.class.isAssignableFrom(c)) {
					return c;
				}
				throw new ClassNotFoundException(desc.getName());
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new ClassNotFoundException(Arrays.toString(interfaces));
			}
		};
	}
	
	public void setEnableReadingRecordsFromFile(boolean enable) {
		// Button state and tooltip are changed through Common.runOnEDT, so callers on other
		// threads may use this method.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				readFromFileButton.setEnabled(enable);
				if(enable) {
					readFromFileButton.setToolTipText(null);
				}
				else {
					// When disabled, the tooltip tells the user to close either the TCP connection
					// or the COM port, depending on the channel selected in comPanel.
					readFromFileButton.setToolTipText("Aby wczytać zamknij " + (MAIN.get().mainPanel.comPanel.isTCPChannel() ? "połączenie TCP" : "port COM"));
				}
			}
		};
		Common.runOnEDT(r);
	}

	@Override
	public void setParams() {
		
	}

	@Override
	public void update(boolean valid) {
		super.update(valid);
	}
}
