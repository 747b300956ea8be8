/*
 * Moves a device's configuration between the connected device and a serialized .stgns file. Each
 * button click is handled on a new background thread, which disables all four buttons, runs the
 * matching request and then re-enables them. Saving reads event codes and a parameter list from
 * the device and serializes them into a SettingsAndCodesContainer, together with the firmware
 * revision and device name. Writing deserializes such a container with a restricted set of
 * classes, checks the firmware revision and device name, then writes the matching parameters and
 * codes and verifies them. The chosen path is kept in filePath, which changeFileRequest sets and
 * writeToDeviceRequest reads, while every label change is posted to the Swing event thread.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.ComCodesTask;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rep.Command;
import rep.ParamKeyValue;
import rep.Parameter;

import ui.components.AbstractParamPanel;

import util.Common;

/**
 * The panel is also the only listener for its four buttons, so every click goes through
 * actionPerformed.
 */
public class SettingsAutoUpdatePanel extends AbstractParamPanel implements ActionListener
{
		private JButton saveToFileButton;
		private JButton writeToDeviceButton;
		private JButton changeFileButton;
		private JButton restoreDefaultButton;
		private JLabel filePathLabel;
		private JLabel stateLabel;
		/**
		 * Starts as the same placeholder that filePathLabel shows, so writing before a file is
		 * chosen fails the existence check with a file error, unless a file of that name exists in
		 * the working directory.
		 */
		private String filePath = "--";
		List<Integer> incomingMatrix;
	 
		public SettingsAutoUpdatePanel()
		{
		    super.setLayout(new BorderLayout());
		     JPanel buttonsPanel = new JPanel(new FlowLayout());
		     // The write and choose-file buttons are always shown. Save-to-file and factory reset
		     // are added only when MAIN.onlyProgramming is false, yet all four get listeners and
		     // are toggled by setButtonsEnabled.
		     buttonsPanel.add(writeToDeviceButton = new JButton("Zapisz konfigurację do nadajnika"));
		     saveToFileButton = new JButton("Pobierz do pliku");
		     if(!MAIN.onlyProgramming) buttonsPanel.add(saveToFileButton);
		     buttonsPanel.add(changeFileButton = new JButton("Wybierz plik ustawień"));
		     restoreDefaultButton = new JButton("Przywróć domyślne ustawienia nadajnika");
		     if(!MAIN.onlyProgramming) buttonsPanel.add(restoreDefaultButton);
		     writeToDeviceButton.addActionListener(this);
		     saveToFileButton.addActionListener(this);
		     changeFileButton.addActionListener(this);
		     restoreDefaultButton.addActionListener(this);
		     add(buttonsPanel, BorderLayout.SOUTH);
		     
		     JPanel infoPanel = new JPanel(new BorderLayout());
		     infoPanel.setBorder(BorderFactory.createTitledBorder("Informacje"));
		     // Two single-column grids with 15px gaps keep each caption on the left aligned, row
		     // by row, with its value label on the right.
		     JPanel leftColumn = new JPanel(new GridLayout(0, 1, 15, 15));
		     JPanel rightColumn = new JPanel(new GridLayout(0, 1, 15, 15));
		     leftColumn.add(new JLabel("Plik ustawień:"));
		     leftColumn.add(new JLabel("Stan:"));
		     rightColumn.add(filePathLabel = new JLabel("--"));
		     rightColumn.add(stateLabel = new JLabel("--"));
		     infoPanel.add(leftColumn, BorderLayout.WEST);
		     infoPanel.add(rightColumn, BorderLayout.EAST);
		     // With no constraint given, the strut goes to BorderLayout's CENTER and keeps the two
		     // columns 25px apart.
		     infoPanel.add(Box.createHorizontalStrut(25));
		     JPanel packedPanel = new JPanel(new BorderLayout());
		     // Wrapping the box in a WEST-anchored panel keeps it at its preferred width instead
		     // of stretching it across the NORTH area.
		     packedPanel.add(infoPanel, BorderLayout.WEST);
		     add(packedPanel, BorderLayout.NORTH);
		}
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			// Requests run off the event thread because they do blocking device I/O and sleeps.
			// Each source is compared with every button, and the buttons are distinct, so only one
			// request runs per click.
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					// Requests that return early, such as on a failed connection check, still
					// reach the re-enable step, because they return normally.
					setButtonsEnabled(false);
					if(e.getSource() == writeToDeviceButton) writeToDeviceRequest();
					if(e.getSource() == saveToFileButton) 
			        {
						saveToFileRequest();
			        }
			        if(e.getSource() == changeFileButton) changeFileRequest();
			        if(e.getSource() == restoreDefaultButton) restoreDefaultRequest();
			        setButtonsEnabled(true);
				}
			}).start();
		}
		/**
		 * The field is set at once on the calling thread, but the label is updated through
		 * invokeLater, because Swing components are meant to be touched only on the event thread.
		 */
		private void setFilePath(final String text)
		{
			filePath = text;
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() {
					filePathLabel.setText(text);
				}
			});
		}
		private void setStatusLabel(final String text, final Color color)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() {
					stateLabel.setText(text);
					stateLabel.setForeground(color);
				}
			});
		}
		private void setButtonsEnabled(final boolean enabled)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() {
					writeToDeviceButton.setEnabled(enabled);
					saveToFileButton.setEnabled(enabled);
					changeFileButton.setEnabled(enabled);
					restoreDefaultButton.setEnabled(enabled);
				}
			});
		}
		private void restoreDefaultRequest()
		{
			// A factory reset is refused over TCP. The check comes before MODEM_COMMAND is
			// changed, so the local parameter stays untouched in that case.
			if(MAIN.get().chTCP()) {
				JOptionPane.showMessageDialog(MAIN.frame, "Nie można przywrócić ustawień domyślnych przez TCP", "Błąd", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// This sets only the local value of MODEM_COMMAND; it reaches the device later through
			// the WRITE_MODEM_COMMAND task.
			Parameter.setNumParam(Parameter.MODEM_COMMAND, Command.ResetSettingsToFactoryDefaults);
			// Sequence: read the software version, pause 1 s, reset the codes in memory, write
			// them, write the modem command, pause 1 s, then execute the command. An exception at
			// any step skips the rest and reports failure.
			try 
			{
				Common.executeComParamTask(TaskId.GET_SW_VER_SETTINGS);
				Common.msleep(1000);
				// The codes are reset in memory before the WRITE_CODES task is built, so the task
				// is created from the state after the reset.
				MAIN.get().codes.resetCodesToDefault();
				ComCodesTask comCodesTask = ComCodesTask.buildCodesTasks(TaskId.WRITE_CODES);
				Common.executeTask(comCodesTask);
				Common.executeTask(new ComParamTask(TaskId.WRITE_MODEM_COMMAND));
				Common.msleep(1000);
				Common.executeTask(new ComTask(TaskId.MODEM_EXECUTE_COMMAND));
				setStatusLabel("Zakończono przywracanie ustawień domyślnych", Common.colorGreen);
			} catch (Exception e) 
			{
				e.printStackTrace();
				setStatusLabel("Nie udało się przywrócić ustawień domyślnych", Color.RED);
				JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się przywrócić ustawień domyślnych", "Błąd", JOptionPane.ERROR_MESSAGE);
			}
		}
		private void changeFileRequest()
		{
			JFileChooser fc = new JFileChooser();
			// Starts in the working directory and filters for the stgns extension. Cancelling
			// leaves filePath and its label unchanged.
			fc.setCurrentDirectory(new File(System.getProperty("user.dir"))); 	
			fc.setFileHidingEnabled(true);
			fc.setDialogTitle("Podaj plik konfiguracji");
			Common.CustomFileFilter filter = new Common.CustomFileFilter("stgns", " (*.stgns)");
			fc.setFileFilter(filter);
			int res = fc.showOpenDialog(MAIN.frame);
			if(res != JFileChooser.APPROVE_OPTION) return;
			// Only the path is stored here; the file is not opened or checked until
			// writeToDeviceRequest runs.
			setFilePath(fc.getSelectedFile().getAbsolutePath());
		}
		private void saveToFileRequest()
		{
			// Checked before the please-wait dialog appears, so a disconnected device produces
			// only this error.
			if(!MAIN.get().isConnected()) {
				JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Runs through PleaseWaitDialog. All data is read from the device before the target
			// file is asked for, so cancelling the file dialog discards what was read.
			Runnable r = new Runnable()
			{
				@Override
				public void run() {
					ObjectOutputStream oos = null;
					try
			        {
						ComCodesTask task = ComCodesTask.buildCodesTasks(TaskId.READ_CODES);
						Common.msleep(1500);
			        	Common.executeTask(task);
			            List<Integer> codesBlock = MAIN.get().codes.generateCodesBlock();
			            // A null block means the codes could not be assembled. The message of this
			            // Exception is what the generic handler below shows in its dialog.
			            if(codesBlock == null) throw new Exception("Błąd podczas pobierania kodów z terminala");
			            setStatusLabel("Pobieranie kodów ustawień z urządzenia", Common.colorGreen);
			            Common.executeComParamTask(TaskId.GET_SW_VER_SETTINGS);
			            // The revision and name come from the parameters refreshed by
			            // GET_SW_VER_SETTINGS and are stored in the file for the compatibility
			            // check made when writing.
			            final long swVer = Parameter.SYS_FIRMWARE_REVISION.value;
			            String deviceName = Parameter.DEVICE_NAME.string;
			            // The list depends on SYS_FIRMWARE_REVISION, so it must be built after the
			            // version read above.
			            ArrayList<Parameter> paramsToSave = getParametersToSave();
						ArrayList<ParamKeyValue> parameters = Common.readParamList(paramsToSave);
			            final SettingsAndCodesContainer sacc = new SettingsAndCodesContainer(swVer, parameters, codesBlock, deviceName);
			            setStatusLabel("Zapis do pliku", Common.colorGreen);
			            JFileChooser fc = new JFileChooser();
						fc.setCurrentDirectory(new File(System.getProperty("user.dir"))); 	
						fc.setFileHidingEnabled(true);
						fc.setDialogTitle("Zapis konfiguracji i kodów zdarzeń do pliku");
						Common.CustomFileFilter filter = new Common.CustomFileFilter("stgns", " (*.stgns)");
						fc.setFileFilter(filter);
						int res = fc.showSaveDialog(MAIN.frame);
						if(res != JFileChooser.APPROVE_OPTION) 
						{
							setStatusLabel("Zapis anulowany", Common.colorOrange);
							return;
						}
						File file = fc.getSelectedFile();
						// The extension is appended only when the name lacks it and a
						// CustomFileFilter is still selected. For example, with the default
						// extension stgns, "conf" becomes "conf.stgns", while "conf.stgns" stays
						// as it is.
						if(!file.getName().endsWith(filter.getDefaultExt()) && (fc.getFileFilter() instanceof Common.CustomFileFilter))
							file = new File(file.getAbsolutePath() + "." + filter.getDefaultExt());
						if(file.exists())
						{
							Object[] buttons = {"Tak", "Nie"};
							// The default choice is the second button, so confirming the dialog
							// without choosing declines the overwrite.
							int result = JOptionPane.showOptionDialog(MAIN.frame, 
									"Plik " + file.getAbsolutePath() + " już istnieje!\n" + "Czy chcesz nadpisać ten plik?", 
									"Nadpisać plik?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
							if(result != JOptionPane.YES_OPTION) 
							{
								setStatusLabel("Zapis anulowany", Common.colorOrange);
								return;
							}
						}
						// The whole container is written as one serialized object;
						// writeToDeviceRequest reads back exactly one object and requires this
						// type.
						oos = new ObjectOutputStream(new FileOutputStream(file));
						oos.writeObject(sacc);
						oos.flush();
						setStatusLabel("Zapis do pliku udany", Common.colorGreen);
			        } 
			        catch (IOException e) 
			        {
			        	// IOExceptions from writing the file land here, ahead of the generic
			        	// handler, which reports device communication errors instead.
			        	JOptionPane.showMessageDialog(MAIN.frame, "Błąd podczas zapisu do pliku", "Błąd", JOptionPane.ERROR_MESSAGE);
			        	setStatusLabel("Błąd podczas zapisu do pliku", Color.red);
			        	e.printStackTrace();
					}
			        catch (Exception e)
			        {
			        	e.printStackTrace();
			        	JOptionPane.showMessageDialog(MAIN.frame, e.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
			        	setStatusLabel("Błąd komunikacji z urządzeniem podczas pobierania danych", Color.red);
			        } finally
			        {
			        	// Errors on close are ignored; oos stays null when failure or cancellation
			        	// happened before the file was opened.
			        	try { if(oos != null) oos.close(); } catch (IOException e) { }
			        }
				}
			};
			PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(r, MAIN.frame);
			pleaseWaitDialog.setText("Odczytywanie ustawień, proszę czekać");
			pleaseWaitDialog.setVisible(true);
		}
		private void writeToDeviceRequest()
		{
			if(!MAIN.get().isConnected()) {
				JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
				return;
			}
			setStatusLabel("Zapis ustawień i kodów zdarzeń do nadajnika", Common.colorGreen);
			// filePath is read only once here, so a later changeFileRequest does not affect a
			// write already started.
			final File file = new File(filePath);
			if(!file.exists())
			{
				JOptionPane.showMessageDialog(MAIN.frame, "Plik o podanej ścieżce nie istnieje", "Błąd", JOptionPane.ERROR_MESSAGE);
				setStatusLabel("Błąd odczytu pliku", Color.red);
				return;
			}
			Runnable r = new Runnable()
			{
				@Override
				public void run() {
					ObjectInputStream ois = null;
					FileInputStream fis = null;
					try
					{
						// resolveClass rejects every class that isSettingsFileClass does not
						// allow, before it is loaded. The resulting InvalidClassException is an
						// IOException, so it is reported as an invalid settings file.
						ois = new ObjectInputStream(fis = new FileInputStream(file))
						{
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
							{
								if(!isSettingsFileClass(desc.getName())) throw new InvalidClassException(desc.getName(), "Unexpected class in settings file");
								return super.resolveClass(desc);
							}
						};
						Object obj = ois.readObject();
						// Any other top-level object is also reported as an invalid settings file.
						if(!(obj instanceof SettingsAndCodesContainer)) throw new IOException();
						SettingsAndCodesContainer sacc = (SettingsAndCodesContainer)obj;
						Common.executeComParamTask(TaskId.GET_SW_VER_SETTINGS);
						final long swVer = Parameter.SYS_FIRMWARE_REVISION.value;
						String deviceName = Parameter.DEVICE_NAME.string;
						// A missing name is replaced by a fixed word so that equals below cannot
						// throw.
						if(deviceName == null) deviceName = "nadajnika";
						// Only the file's revision is checked against
						// MIN_FW_VERSION..MAX_FW_VERSION, with 148 accepted regardless; the
						// connected revision swVer appears only in the message. For example, with
						// a range of 150..220, a file from 149 is rejected and one from 148
						// passes, provided the names match.
						boolean versionCondition = ((sacc.getSwVer() > MAIN.MAX_FW_VERSION || sacc.getSwVer() < MAIN.MIN_FW_VERSION) && sacc.getSwVer() != 148);
						if(versionCondition || !deviceName.equals(sacc.getDeviceName()))
						{
							String msg = "Podłączony nadajnik to " + deviceName + " z firmware o numerze " + swVer;
							msg += "\nplik przeznaczony jest dla " + sacc.getDeviceName() + " z firmware " + sacc.getSwVer();
							JOptionPane.showMessageDialog(MAIN.frame, msg, "Plik przeznaczony jest dla innej wersji firmware", JOptionPane.ERROR_MESSAGE);
							return;
						}
						ArrayList<Parameter> knownParams = getParametersToSave();
						if(MAIN.get().chTCP())
						{
							// przez TCP kod PIN z pliku nie jest zapisywany
							int indexToRemove = -1;
							// Over TCP the PIN_CODE entry is removed from the loaded list before
							// filtering, so it is neither written nor verified.
							for(int i = 0; i < sacc.getParams().size(); i++)
								if(sacc.getParams().get(i).getParameter() == Parameter.PIN_CODE)
									indexToRemove = i;
							if(indexToRemove != -1) sacc.getParams().remove(indexToRemove);
						}
						ArrayList<ParamKeyValue> paramsFromFile = sacc.getParams(), paramsToSave = new ArrayList<ParamKeyValue>();
						// Keeps the file entries whose parameter is known for the current firmware
						// and flags, ordered as in getParametersToSave. Entries for unknown
						// parameters are dropped, and a parameter listed twice in the file is
						// written twice.
						for(Parameter param : knownParams)
						{
							for(ParamKeyValue pkv : paramsFromFile)
							{
								if(pkv.getParameter() == param) paramsToSave.add(pkv);
							}
						}
						// Order on the device: parameters, then codes, then SAVE_SETTINGS, and
						// only after that verification.
						Common.writeParamList(paramsToSave);
						Common.executeWriteCodesTask(sacc.getCodesBlock(), 3);
						Common.executeTask(new ComTask(TaskId.SAVE_SETTINGS));
						// Verification reads back just the parameters written above.
						if(!Common.verifyParameters(paramsToSave))
						{
							JOptionPane.showMessageDialog(MAIN.frame, "Błąd komunikacji z urządzeniem - błąd wewnętrzny", "Błąd", JOptionPane.ERROR_MESSAGE);
							setStatusLabel("Błąd komunikacji z urządzeniem", Color.red);
						}
						else
						{
							setStatusLabel("Ustawienia i kody poprawnie zapisane do urządzenia", Common.colorGreen);
						}
					}
					catch (FileNotFoundException e)
					{
						// This clause must come before the IOException clause because
						// FileNotFoundException is its subclass; it covers a file removed after
						// the exists check.
						JOptionPane.showMessageDialog(MAIN.frame, "Plik o podanej ścieżce nie istnieje", "Błąd", JOptionPane.ERROR_MESSAGE);
						setStatusLabel("Błąd odczytu pliku", Color.red);
					}
					catch (IOException | ClassNotFoundException e)
					{
						// Corrupt streams, rejected classes and objects of the wrong type all end
						// here.
						JOptionPane.showMessageDialog(MAIN.frame, "Plik nie jest poprawnym plikiem ustawień", "Błąd", JOptionPane.ERROR_MESSAGE);
						setStatusLabel("Błąd odczytu pliku", Color.red);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						JOptionPane.showMessageDialog(MAIN.frame, "Błąd komunikacji z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
						setStatusLabel("Błąd komunikacji z urządzeniem", Color.red);
					}
					finally
					{
						// Closing ois also closes fis. fis is closed directly only when the
						// ObjectInputStream constructor failed, for example on a file without a
						// serialization header.
						try { if(ois != null) ois.close(); else if(fis != null) fis.close(); } catch (IOException e) { e.printStackTrace(); }
					}
				}
			};
			PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(r, MAIN.frame);
			pleaseWaitDialog.setText("Zapis ustawień, proszę czekać");
			pleaseWaitDialog.setVisible(true);
		}
		/**
		 * Decides whether a class name read from the stream may be resolved. Array prefixes are
		 * stripped first, so "[[I" becomes "I", a one-letter primitive code, and is accepted.
		 * "[Ljava.lang.Integer;" becomes "java.lang.Integer" and passes because no dot follows
		 * index 10, which allows only top-level classes of java.lang and java.util;
		 * "java.util.concurrent.X" fails. Otherwise only rep.* classes and the container itself
		 * pass.
		 */
		private static boolean isSettingsFileClass(String name)
		{
			while(name.startsWith("[")) name = name.substring(1);
			if(name.length() == 1) return true;
			if(name.startsWith("L") && name.endsWith(";")) name = name.substring(1, name.length() - 1);
			if(name.startsWith("java.lang.") || name.startsWith("java.util.")) return name.indexOf('.', 10) < 0;
			return name.startsWith("rep.") || name.equals(SettingsAndCodesContainer.class.getName());
		}
		/**
		 * The serialized content of a settings file: the firmware revision and device name taken
		 * at save time, the parameter key/values and the codes block. The constructor stores the
		 * given references, and getParams returns the same list that writeToDeviceRequest edits in
		 * place.
		 */
		public static class SettingsAndCodesContainer implements Serializable
		{
			private long swVer;
			private ArrayList<ParamKeyValue> paramKeyValueList;
			private List<Integer> codesBlock;
			private String deviceName;
			public SettingsAndCodesContainer(long swVer, ArrayList<ParamKeyValue> paramKeyValues, List<Integer> codesBlock, String deviceName)
			{
				this.swVer = swVer;
				this.paramKeyValueList = paramKeyValues;
				this.codesBlock = codesBlock;
				this.deviceName = deviceName;
			}
			public long getSwVer() {
				return swVer;
			}
			public ArrayList<ParamKeyValue> getParams() {
				return paramKeyValueList;
			}
			public List<Integer> getCodesBlock() {
				return codesBlock;
			}
			public String getDeviceName() {
				return deviceName;
			}
		}
		/**
		 * Builds the parameters exchanged with a file, in a fixed order. The same call is used for
		 * saving and for filtering on write, so both depend on the revision currently held in
		 * SYS_FIRMWARE_REVISION and on MAIN.isCA, fullControl and hasDialer.
		 */
		public static ArrayList<Parameter> getParametersToSave()
		{
			ArrayList<Parameter> reqParamList = new ArrayList<Parameter>();
			reqParamList.add(Parameter.SYS_TEST_SIGNALINFO);
			
			reqParamList.add(Parameter.MY_NUMBER_SETTINGS);
			
			reqParamList.add(Parameter.ADC_LVL_BAT_LO_M_V );
		    reqParamList.add(Parameter.ADC_LVL_BAT_HI_M_V );
		    reqParamList.add(Parameter.POWER_LOW_BAT_ALARM_DELAY);
		    reqParamList.add(Parameter.BATTERY_ALARM_INTERVAL);
		    reqParamList.add(Parameter.POWER_NO_ACC_ALARM_DELAY_S);
		    // Parameter.offset is called with indexes 0..7 from each base, giving eight line-type
		    // entries followed by eight line-delay entries.
		    for(int i=0;i<8;i++) reqParamList.add(Parameter.offset(Parameter.ADC_LINE_0_TYPE,i));
		    for(int i=0;i<8;i++) reqParamList.add(Parameter.offset(Parameter.ADC_LINE_0_DELAY_DS,i));
		    reqParamList.add(Parameter.QUIET_LINES);
		    if(MAIN.isCA)
			{
		    	reqParamList.add(Parameter.SYS_ARMING_DELAY_S);
		    	reqParamList.add(Parameter.SYS_DISARMING_DELAY_S);
	    		reqParamList.add(Parameter.ADC_TIMED_INPUTS_SENS_DS);
	    		reqParamList.add(Parameter.EVENT_ON_RESET_LINE);
	    		reqParamList.add(Parameter.ADC_LVL_EOL_RESISTORS_H_W);
			}
		    
		    reqParamList.addAll(Arrays.asList( Parameter.OUTPUT_0_TYPE, Parameter.OUTPUT_1_TYPE ));
		    reqParamList.addAll(Arrays.asList( Parameter.OUTPUT_0_DURATION_MS, Parameter.OUTPUT_1_DURATION_MS ));
		    reqParamList.add(Parameter.BLOCKED_LINES);
		    reqParamList.add(Parameter.LINE1_CLIP_BLOCKING);
		    reqParamList.add(Parameter.LINE2_CLIP_BLOCKING);
		    // The pulse duration parameters need both revision 150 or higher and isCA.
		    if(Parameter.SYS_FIRMWARE_REVISION.getValue() >= 150L && MAIN.isCA)
		    {
		    	reqParamList.addAll(Arrays.asList( Parameter.OUT_IMPULSDURATION1, Parameter.OUT_IMPULSDURATION2, Parameter.OUT_IMPULSOFFDURATION1, Parameter.OUT_IMPULSOFFDURATION2 ));
		    	
		    }
		    
		    reqParamList.addAll(Arrays.asList( Parameter.MODEM_PHONE_SMS_0, Parameter.MODEM_PHONE_SMS_1 ));
			reqParamList.addAll(Arrays.asList( Parameter.MODEM_PHONE_PROG_0, Parameter.MODEM_PHONE_PROG_1, Parameter.MODEM_PHONE_PROG_2 ));
			for(int i=0; i<10; i++) reqParamList.add(Parameter.offset(Parameter.MODEM_PHONE_USER_0, i));
			reqParamList.add(Parameter.MODEM_PHONE_TO_GROUP_MAP);
			reqParamList.add(Parameter.CLIENTACCESS);
			
			reqParamList.add(Parameter.OPTIONS_WORD);
			// The bound is strict: at revision 210 these three are left out, while at 211 they are
			// included.
			if( Parameter.SYS_FIRMWARE_REVISION.getValue() > 210L ) 
			{
			    reqParamList.add( Parameter.P_EXTTESTS );
			    reqParamList.add( Parameter.P_POWERUP );
			    reqParamList.add( Parameter.POWER_BAT_TEST_PERIOD_M );
			}
			
			// PIN_CODE is always listed, but writeToDeviceRequest removes it from the file's
			// entries when connected over TCP.
			reqParamList.addAll(Arrays.asList( Parameter.PIN_CODE ));
			reqParamList.addAll(Arrays.asList( Parameter.MODEM_UDP_SERVER_1_DOMAIN, Parameter.MODEM_UDP_SERVER_1_PORT, Parameter.MODEM_UDP_SERVER_2_DOMAIN, Parameter.MODEM_UDP_SERVER_2_PORT ));
			reqParamList.addAll(Arrays.asList( Parameter.MODEM_APN_NAME, Parameter.MODEM_APN_USER, Parameter.MODEM_APN_PWD ));
			reqParamList.addAll(Arrays.asList( Parameter.SYS_HIDDEN_TEST_INTERVAL_E, Parameter.MODEM_RETRIES_UDP, Parameter.MODEM_TIMEOUT_UDPCONFIRM_S, Parameter.MODEM_TIMEOUT_SMSCONFIRM_S, Parameter.SYS_TEST_INTERVAL_S, Parameter.MODEM_NONCON_MALF_ON_DELAY ));
			reqParamList.addAll(Arrays.asList( Parameter.MODEM_ALARM_SPAM_LIMIT_VALUE_N, Parameter.MODEM_ALARM_SPAM_LIMIT_WINDOW_M, Parameter.MODEM_ALARM_SPAM_LIMIT_BLACKOUT_M));
			reqParamList.addAll(Arrays.asList( Parameter.MODEM_CONTROL_SERVER_DOMAIN, Parameter.MODEM_CONTROL_SERVER_PORT ));
			if(MAIN.fullControl) reqParamList.addAll(Arrays.asList( Parameter.MODEM_CONNECTION_TEST_INTERVAL_S, Parameter.OUTDATED_EVENTS ));
			
			if(MAIN.hasDialer) 
			{ 
				reqParamList.add(Parameter.DIAL_CONFIRMATION_FROM_STATION);
				reqParamList.add(Parameter.DIAL_NUM1);
				reqParamList.add(Parameter.DIAL_NUM2);
				reqParamList.add(Parameter.DIAL_ACTIVE_FILT);
				reqParamList.add(Parameter.DIAL_MIN_TIME_CODE);
			    reqParamList.add(Parameter.DIAL_MAX_TIME_CODE);
			    reqParamList.add(Parameter.DIAL_TIMEOUT_TO_RESET_PROTOCOL);
			}
			
			reqParamList.add(Parameter.POWER_MAX_CURRENT_M_A);
			reqParamList.add(Parameter.POWER_CT_CNT);
			// Temperature and current are interleaved for each of the eight indexes: temperature
			// 0, current 0, temperature 1, current 1, and so on.
			for(int i=0;i<8;i++)
			{
				reqParamList.add(Parameter.offset(Parameter.POWER_CT_0_TEMP_D_C,i));
				reqParamList.add(Parameter.offset(Parameter.POWER_CT_0_CURRENT_M_A,i));
			}
			return reqParamList;
		}
}
