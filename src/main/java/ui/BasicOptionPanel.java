/*
 * Builds the basic-settings tab of a device configuration window: a read-only grid of identity and
 * status parameters, a power section, and a password button. Display fields are bound to Parameter
 * entries, and some override setText or update() to show a derived string instead of the raw
 * value. update(boolean) recomputes the password and capacity strings that those overrides return.
 * Saving the configuration to a file runs on a worker thread that queues a full parameter read on
 * the communication engine and polls its state before writing the file. The nested BasicPowerPanel
 * is built read-only for this tab and editable for the power edit dialog; it maps three P_POWERUP
 * bits onto checkboxes.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Command;
import rep.Database;
import rep.ParamControl;
import rep.ParamIO;
import rep.Parameter;

import ui.components.AbstractParamPanel;
import ui.components.ColoredCheckBox;
import ui.components.GenericParamEditDialog;
import ui.components.LabeledParamTextField;
import ui.components.ParamTextField;
import ui.components.PasswordEditDialog;
import ui.components.SubPanel;

import util.Common;
import util.Time;

public class BasicOptionPanel extends AbstractParamPanel
{
    /**
     * Kept so that the password action and changeAlarmDelayClicked can queue tasks on
     * main.comEngine.
     */
    final MAIN main;

    /**
     * One action class serves every button by comparing itself with the action fields; only
     * actionChangePassword has a branch, so other instances do nothing when fired.
     */
    public class ButtonAction extends AbstractAction {
        public ButtonAction(String name) { super(name); }
        public void actionPerformed(ActionEvent e) {
            if (this==actionChangePassword) {
                // Without a connection the dialog could not reach the device, so the user gets an
                // error and nothing is queued.
                if (!MAIN.get().isConnected()) {
                    JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PasswordEditDialog dialog = new PasswordEditDialog(main);
                dialog.setVisible(true);
                // Queued once setVisible returns, so the status read follows the password dialog
                // and refreshes PSWD_HASH_1, from which passwordState is derived.
                main.comEngine.queueTask(TaskId.READ_BASIC_STATUS);
            }
        }
    }
    public ButtonAction actionChangePassword = new ButtonAction("Zmień hasło");

    public static final long TEMP_NO_SENSOR = Integer.MAX_VALUE;

    private JButton saveConfigToFileButton;

    String versionStr;
    String freeRecStr;
    String dateTimeStr;
    String timeSinceResetStr;
    String capacityStr;
    String passwordState;

    public BasicOptionPanel(final MAIN main)
    {
        super(new BorderLayout());
        this.main = main;

        // Two columns with any number of rows: each label on the left is followed by its field on
        // the right, so labels and fields must be added in pairs to stay aligned.
        JPanel info = new JPanel(new GridLayout(0, 2, 5, 6));
        info.setBorder(Common.createDefaultBorder(
            "Parametry podstawowe"));

        info.add(new JLabel("Nazwa urządzenia:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.DEVICE_NAME)));

        info.add(new JLabel("Numer seryjny:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.DEVICE_ID)));

        info.add(new JLabel("Wersja firmware:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.SYS_FIRMWARE_REVISION)
        {
            // The device reports the revision as an integer in hundredths, so 123 is shown as
            // "1.23"; the comma replace keeps a dot in locales whose decimal separator is a comma,
            // and any text that does not parse as a long shows "--".
            public void setText(String text) {
                try {
                    super.setText(String.format("%.2f", Long.parseLong(text)/(double)100).replace(',','.'));
                } catch (Exception e) {
                    super.setText("--");
                }
            }
        }));

        info.add(new JLabel("Data i czas:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.RTC_SEC)
        {
            @Override
            public void setText(String text) {
                try {
                    int value = Integer.valueOf(text);
                    super.setText(Time.secToLocalTimeDate(value));
                } catch (Exception e) {
                    super.setText("");
                }
            }
        }));

        info.add(new JLabel("Czas od resetu:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.TIMER_S) {
            @Override
            public void setText(String text) {
                try {
                    int value = Integer.valueOf(text);
                    super.setText(Time.secToDMS(value));
                } catch (Exception e) {
                    super.setText("");
                }
            }
        }));

        info.add(new JLabel("Hasło:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.PSWD_HASH_1) {
            // Returns passwordState instead of anything derived from the hash itself; the string
            // is null until update(boolean) has run once.
            @Override
            public String update() {
                return passwordState;
            }
        }));

        info.add(new JLabel("Numer własny:", SwingConstants.RIGHT));
        info.add(new SubPanel(new ParamTextField(Parameter.MODEM_PHONE_ID)));

        // The extra rows are added only in full-control mode, so the grid then has more rows,
        // including a second, unformatted RTC_SEC field.
        if (MAIN.fullControl) {

            info.add(new JLabel("RTC sekundy:", SwingConstants.RIGHT));
            info.add(new SubPanel(new ParamTextField(Parameter.RTC_SEC)));

            info.add(new JLabel("Indeks ost. zdarzenia:", SwingConstants.RIGHT));
            info.add(new SubPanel(new ParamTextField(Parameter.DB_NEXT_IDX)));

            info.add(new JLabel("Adres ost. zdarzenia:", SwingConstants.RIGHT));
            info.add(new SubPanel(new ParamTextField(Parameter.DB_FREE_RECORD)));

            info.add(new JLabel("Początek rejestratora:", SwingConstants.RIGHT));
            info.add(new SubPanel(new ParamTextField(Parameter.DB_START)));

            info.add(new JLabel("Koniec rejestratora:", SwingConstants.RIGHT));
            info.add(new SubPanel(new ParamTextField(Parameter.DB_END)));

            info.add(new JLabel("Pojemność rejestratora:", SwingConstants.RIGHT));
            // Bound to DB_START only to have a parameter; the text comes from capacityStr, which
            // update(boolean) fills from Database.capacity().
            info.add(new SubPanel(new ParamTextField(Parameter.DB_START) {
                @Override
                public String update() {
                    return capacityStr;
                }
            }));
        }

        // Applied after all rows are added so that every text field in the grid, including those
        // of the full-control rows, becomes read-only.
        Common.setEditableForAllTextFields(false, info);


        Box box = Box.createVerticalBox();
        JButton getAllParamsValuesButton = new JButton("listParamValues");
        JPanel bottom = new JPanel(new FlowLayout());
        JButton saveConfigToDeviceButton = new JButton("Załaduj ustawienia z pliku");
        saveConfigToFileButton = new JButton("Zapisz ustawienia do pliku");
        JButton defaultConfigButton = new JButton("Przywróc ustawienia domyślne");

        getAllParamsValuesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                Parameter.DEVICE_ID.value = 0x5000L;
                MAIN.getComEngine().queueTask(TaskId.WRITE_ALARM_LINES_CONFIG);
            }
        });

        saveConfigToDeviceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(MAIN.frame,
                        "Czy na pewno chcesz zapisać do urządzenia konfigurację z pliku?",
                        "Zapis konfiguracji z pliku", JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION)
                    return;

                if (ParamIO.loadParamsFromFile()) {
                    final ParamControl.Job job = MAIN.getParamControl().getSaveAllJob();
                    JobDialog dialog = new JobDialog("Zapis konfiguracji do urządzenia", job);
                    dialog.setVisible(true);
                    MAIN.getParamControl().startJob(job, dialog);
                }
            }
        });

        defaultConfigButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(MAIN.frame,
                        "Czy na pewno chcesz przywrócić ustawienia fabryczne?",
                        "Przywracanie ustawień fabrycznych", JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION)
                    return;

                Parameter.setNumParam(Parameter.MODEM_COMMAND, Command.ResetSettingsToFactoryDefaults);
                MAIN.getComEngine().queueTask(TaskId.WRITE_MODEM_COMMAND);
                MAIN.getComEngine().queueTask(TaskId.MODEM_EXECUTE_COMMAND);
            }
        });

        saveConfigToFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs on a separate thread because saveConfigToFile sleeps and polls for seconds;
                // doing that on the event thread would freeze the window.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveConfigToFile();
                    }
                }).start();
            }
        });

        // Only the password row is placed in the bottom box, which goes to the south edge of this
        // panel.
        bottom.add(new JLabel("Hasło: "));
        bottom.add(new JButton(actionChangePassword));
        box.add(bottom);

        JPanel west = new JPanel(new BorderLayout());


        west.add(info, BorderLayout.NORTH);

        add(west, BorderLayout.WEST);

        JPanel power = new JPanel(new BorderLayout());

        // Passing false builds the read-only variant with live measurements and the read and
        // change buttons.
        power.add(new BasicPowerPanel(false), BorderLayout.WEST);

        JPanel center = new JPanel(new BorderLayout());

        center.add(power, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);

        add(box, BorderLayout.SOUTH);
    }

    /**
     * Disables the save button for the whole operation and re-enables it on each exit path, so a
     * second save cannot start while one is running. Button state changes go through invokeLater
     * because this method runs off the event thread.
     */
    private void saveConfigToFile() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                saveConfigToFileButton.setEnabled(false);
            }
        });

        // One task object is reused for every queue attempt, so its state reflects whichever
        // attempt was accepted.
        ComParamTask task = new ComParamTask(TaskId.READ_PARAMS_ALL, true);
        // Up to five attempts one second apart: a task still IDLE after queueTask was not taken,
        // so the loop waits and retries; it stops as soon as the state leaves IDLE.
        for (int i=0; i<5; ++i) {
            MAIN.get().comEngine.queueTask(task);
            if (task.getState() != ComTask.State.IDLE)
                break;
            msleep(1000);
        }
        // Still IDLE after five attempts means the read never started, so the user is told to
        // retry and the method returns without touching the file.
        if (task.getState() == ComTask.State.IDLE) {
            JOptionPane.showMessageDialog(null, "Nie udało się pobrać ustawień z urządzenia\nspróbuj ponownie za chwilę",
                    "Błąd", JOptionPane.ERROR_MESSAGE);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    saveConfigToFileButton.setEnabled(true);
                }
            });
            return;
        }

        // Polls every 100 ms while the task is QUEUED or SENT, up to the task's own timeout; any
        // other state ends the wait early.
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis()-startTime < task.getTimeout()) {
            msleep(100);
            if (task.getState() != ComTask.State.SENT && task.getState() != ComTask.State.QUEUED)
                break;
        }
        // Only RESP_OK counts as success; a timeout, a state still SENT or QUEUED, or any failure
        // state leads to the error message and no file is written.
        if (task.getState() != ComTask.State.RESP_OK) {
            JOptionPane.showMessageDialog(null, "Nie udało się pobrać ustawień z urządzenia\nspróbuj ponownie za chwilę",
                    "Błąd", JOptionPane.ERROR_MESSAGE);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    saveConfigToFileButton.setEnabled(true);
                }
            });
            return;
        }

        // Reached only after a successful full read, so the file is written from the parameter
        // values just read from the device.
        ParamIO.saveParamsToFile();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                saveConfigToFileButton.setEnabled(true);
            }
        });
    }

    /**
     * Sleeps for the given number of milliseconds; an interrupt only prints a stack trace and the
     * caller goes on as if the full time had passed.
     */
    private void msleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void changeAlarmDelayClicked() {
        // The dialog returns null on cancel; parseInt then throws and the catch below leaves the
        // setting unchanged.
        String val = JOptionPane.showInputDialog(null, "Powtarzanie alarmu awarii akumulatora", "Wprowadź wartość", JOptionPane.PLAIN_MESSAGE);
        try {
            long value = Integer.parseInt(val);
            // The range is in minutes: 1 to 240.
            if (value < 1 || value > 240) {
                JOptionPane.showMessageDialog(null, "Podaj wartośc z zakresu 1 min - 240 min",
                        "Błąd", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Converted to seconds for POWER_NO_ACC_ALARM_DELAY_S, so 5 minutes is stored as 300;
            // this matches the 60 to 14400 second range checked in BasicPowerPanel.
            value *= 60;
            Parameter.POWER_NO_ACC_ALARM_DELAY_S.setNumParam(value);
            // The config write is queued before SAVE_SETTINGS, so the save task comes after the
            // new value.
            main.comEngine.queueTask(TaskId.WRITE_MODEM_CONFIG);
            main.comEngine.queueTask(TaskId.SAVE_SETTINGS);
        } catch (Exception e) {
        }
    }

    public void update(boolean valid)
    {
        // Formats the record pointer as eight hex digits, for example 4096 becomes "0x00001000".
        freeRecStr = String.format("0x%08x", Parameter.DB_FREE_RECORD.value);
        capacityStr = String.format("%d rekordów", Database.capacity());
        // The device marks a set password with the string "1" in PSWD_HASH_1; any other string
        // counts as not set.
        passwordState = Parameter.PSWD_HASH_1.string.equals("1") ? "USTAWIONE" : "NIEUSTAWIONE";
    }

    /**
     * Power settings section, used in two forms: read-only in the basic tab, with live voltage,
     * current and temperature plus read and change buttons, and editable inside the edit dialog
     * without those measurements or buttons.
     */
    public class BasicPowerPanel extends AbstractParamPanel
    {
        /**
         * References to the inner text fields of the labeled editors, kept so that setParamsValues
         * can read and check what the user typed.
         */
        private ParamTextField accLowState;
        private ParamTextField accHighState;
        private ParamTextField powerLowBatAlarmDelay;
        private ParamTextField powerBatAlarmInterval;
        private ParamTextField powerNoAccAlarmDelay;
        private ParamTextField powerBatTestPeriod;



        /**
         * Each checkbox mirrors one bit of P_POWERUP: bit 0 for the low battery alarm, bit 1 for
         * the power loss alarm and bit 2 for the periodic test.
         */
        public JCheckBox startUpLowBattery;
        public JCheckBox startUpAlarmAC;
        public JCheckBox startUpTest;



        public BasicPowerPanel(boolean editable)
        {
            super(new BorderLayout());

            setBorder(BorderFactory.createTitledBorder("Zasilanie"));

            JPanel powerPanel = new JPanel();
            powerPanel.setLayout(new GridLayout(0,2,5,6));



            // Measurements are shown only in the read-only form, because they cannot be set.
            if (!editable)
            {
            powerPanel.add(new JLabel("Napięcie akumulatora: ", SwingConstants.RIGHT));
            powerPanel.add(new LabeledParamTextField(Parameter.POWER_VOLTAGE_M_V, editable));

            powerPanel.add(new JLabel("Prąd ładowarki: ", SwingConstants.RIGHT));
            powerPanel.add(new LabeledParamTextField(Parameter.POWER_CURRENT_M_A, editable));

            }

            JLabel label = new JLabel("Niski stan akumulatora",SwingConstants.RIGHT);
            label.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
            powerPanel.add(label);
            LabeledParamTextField accLowStateLPTF = new LabeledParamTextField(Parameter.ADC_LVL_BAT_LO_M_V, editable);
            accLowState = accLowStateLPTF.getParamTextField();
            powerPanel.add(accLowStateLPTF);

            powerPanel.add(new JLabel("Wysoki stan akumulatora: ", SwingConstants.RIGHT));
            LabeledParamTextField accHighStateLPTF = new LabeledParamTextField(Parameter.ADC_LVL_BAT_HI_M_V, editable);
            accHighState = accHighStateLPTF.getParamTextField();
            powerPanel.add(accHighStateLPTF);

            powerPanel.add(new JLabel("Opóźnienie alarmu awarii akumulatora: ", SwingConstants.RIGHT));
            LabeledParamTextField powerLowBatAlarmDelayLPTF = new LabeledParamTextField(Parameter.POWER_LOW_BAT_ALARM_DELAY, editable);
            powerLowBatAlarmDelay = powerLowBatAlarmDelayLPTF.getParamTextField();
            powerPanel.add(powerLowBatAlarmDelayLPTF);

            powerPanel.add(new JLabel("Powtarzanie alarmu awarii akumulatora:", SwingConstants.RIGHT));
            LabeledParamTextField powerBatAlarmIntervalLPTF = new LabeledParamTextField(Parameter.BATTERY_ALARM_INTERVAL, editable);
            powerBatAlarmInterval = powerBatAlarmIntervalLPTF.getParamTextField();
            powerPanel.add(powerBatAlarmIntervalLPTF);

            powerPanel.add(new JLabel("Opóźnienie alarmu zasilania:", SwingConstants.RIGHT));
            LabeledParamTextField powerNoAccAlarmDelayLPTF = new LabeledParamTextField(Parameter.POWER_NO_ACC_ALARM_DELAY_S, editable);
            powerNoAccAlarmDelay = powerNoAccAlarmDelayLPTF.getParamTextField();
            powerPanel.add(powerNoAccAlarmDelayLPTF);

            powerPanel.add(new JLabel("Czas pomiędzy testami akumulatora:", SwingConstants.RIGHT));
            LabeledParamTextField powerBatTestPeriodM = new LabeledParamTextField(Parameter.POWER_BAT_TEST_PERIOD_M, editable);
            powerBatTestPeriod = powerBatTestPeriodM.getParamTextField();
            powerPanel.add(powerBatTestPeriodM);



            if (!editable)
            {
            powerPanel.add(new JLabel("Temperatura: ", SwingConstants.RIGHT));
            powerPanel.add(new LabeledParamTextField(Parameter.POWER_TEMP_0, editable));

            }

            powerPanel.add(new JLabel("Sygnalizacje po resecie systemu: ", SwingConstants.RIGHT));
            powerPanel.add(new JLabel("", SwingConstants.RIGHT));

            powerPanel.add(new JLabel("Alarm niskiego stanu baterii ", SwingConstants.RIGHT));

            // Every refresh of the checkbox also resets its tick from bit 0 of P_POWERUP,
            // inverted, so the read-only view follows the device state. The update is sent through
            // Common.runOnEDT because updateColor may be called off the event thread.
            startUpLowBattery = new ColoredCheckBox(Parameter.P_POWERUP, "")
            {
                @Override
                public void updateColor() {
                    super.updateColor();
                    Runnable r = new Runnable() {
                        public void run() {
                            boolean state = (Parameter.P_POWERUP.value & (1L<<0)) != 0;
                            startUpLowBattery.setSelected(!state);
                        }
                    };

                    Common.runOnEDT(r);

                }
            };


            JPanel lowBatteryPanel = new JPanel(new BorderLayout());
            JPanel lowBatteryCheckPanel = new JPanel(new BorderLayout());
            lowBatteryCheckPanel.add(startUpLowBattery, BorderLayout.SOUTH);

            lowBatteryPanel.add(lowBatteryCheckPanel, BorderLayout.WEST);

            powerPanel.add(lowBatteryPanel);

            // Enabled only in the editable form, so in the basic tab the checkboxes only show
            // state.
            startUpLowBattery.setEnabled(editable);


            powerPanel.add(new JLabel("Alarm braku zasilania ", SwingConstants.RIGHT));

            // Same pattern as the low battery checkbox, using bit 1 of P_POWERUP.
            startUpAlarmAC = new ColoredCheckBox(Parameter.P_POWERUP, "")
            {
                @Override
                public void updateColor() {
                    super.updateColor();
                    Runnable r = new Runnable() {
                        public void run() {
                            boolean state = (Parameter.P_POWERUP.value & (1L<<1)) != 0;

                            startUpAlarmAC.setSelected(!state);
                        }
                    };

                    Common.runOnEDT(r);

                }
            };
            JPanel alarmACPanel = new JPanel(new BorderLayout());
            JPanel alarmACCheckPanel = new JPanel(new BorderLayout());
            alarmACCheckPanel.add(startUpAlarmAC, BorderLayout.SOUTH);

            alarmACPanel.add(alarmACCheckPanel, BorderLayout.WEST);

            powerPanel.add(alarmACPanel);
            startUpAlarmAC.setEnabled(editable);


            powerPanel.add(new JLabel("Test okresowy ", SwingConstants.RIGHT));

            // Same pattern, using bit 2. For example, P_POWERUP equal to 5 (binary 101) leaves the
            // low battery and periodic test boxes unticked and the power loss box ticked.
            startUpTest = new ColoredCheckBox(Parameter.P_POWERUP, "")
            {
                @Override
                public void updateColor() {
                    super.updateColor();
                    Runnable r = new Runnable() {
                        public void run() {
                            boolean state = (Parameter.P_POWERUP.value & (1L<<2)) != 0;

                            startUpTest.setSelected(!state);
                        }
                    };

                    Common.runOnEDT(r);

                }
            };
            JPanel testPanel = new JPanel(new BorderLayout());
            JPanel testCheckPanel = new JPanel(new BorderLayout());
            testCheckPanel.add(startUpTest, BorderLayout.SOUTH);

            testPanel.add(testCheckPanel, BorderLayout.WEST);

            powerPanel.add(testPanel);
            startUpTest.setEnabled(editable);

            // The editable form sets the checkboxes from the current P_POWERUP once at
            // construction, so the dialog opens with the values last read.
            if (editable)
            {
                updateOptionParamCheckBoxPower(startUpLowBattery,0);
                updateOptionParamCheckBoxPower(startUpAlarmAC,1);
                updateOptionParamCheckBoxPower(startUpTest,2);
            }


            add(powerPanel, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout());
            JButton readButton = new JButton("Odczytaj ustawienia");
            JButton changeSettingsButton = new JButton("Zmień ustawienia");

            readButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!MAIN.get().isConnected()) {
                        JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // The read runs inside the please-wait dialog; any exception from
                    // Common.executeTask, such as a failed exchange, is turned into an error
                    // message instead of propagating.
                    Runnable r = new Runnable(){
                        public void run(){
                            try
                            {
                                Common.executeTask(new ComParamTask(TaskId.READ_BASIC_POWER_SETTINGS));
                                System.err.println("P_POWERUP: " + Parameter.P_POWERUP.value);
                                System.err.println("POWER_BAT_TEST_PERIOD_M: " + Parameter.POWER_BAT_TEST_PERIOD_M.value);
                            }
                            catch(Exception e)
                            {
                                JOptionPane.showMessageDialog(MAIN.frame, "Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień", "Błąd",
                                        JOptionPane.ERROR_MESSAGE);
                            }

                        }
                    };

                    PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(r, MAIN.frame);
                    pleaseWaitDialog.setText("Odczyt ustawień, proszę czekać");
                    pleaseWaitDialog.setVisible(true);
                }
            });

            changeSettingsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!MAIN.get().isConnected()) {
                        JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // A new editable panel is built for each dialog, so its fields and checkboxes
                    // start from the current parameter values and not from an earlier edit.
                    GenericParamEditDialog editDialog = new GenericParamEditDialog(MAIN.get(), "Zmiana ustawień zasilania", new BasicPowerPanel(true));
                    editDialog.setVisible(true);
                }
            });

            buttonPanel.add(readButton);
            buttonPanel.add(changeSettingsButton);

            // The read and change buttons exist only in the read-only form; the editable form
            // inside the dialog has none.
            if (!editable)
                add(buttonPanel, BorderLayout.SOUTH);


            // Runs last so that it covers every text field built above, including the measurement
            // fields of the read-only form.
            Common.setEditableForAllTextFields(editable, this);
        }

        @Override
        public void setParams() {

            super.setParams();
        }

        @Override
        public void setParamsValues() throws Exception {
            try {

                long value = Long.parseLong(accLowState.getText());
                if (value < 11000 || value > 14000)
                    throw new Exception("Niski stan akumulatora powinien zawierać się w zakresie 11000mV - 14000mV");
                value = Long.parseLong(accHighState.getText());
                if (value < 11000 || value > 14000)
                    throw new Exception("Wysoki stan akumulatora powinien zawierać się w zakresie 11000mV - 14000mV");
                value = Long.parseLong(powerLowBatAlarmDelay.getText());
                if (value < 1 || value > 65535)
                    throw new Exception("Opóźnienie awarii akumulatora powinno zawierać się w zakresie 1s - 65535s");
                value = Long.parseLong(powerBatAlarmInterval.getText());
                if (value < 1 || value > 1440)
                    throw new Exception("Powtarzanie alarmu awarii akumulatora powinno zawierać się w zakresie 1min - 1440min");
                value = Long.parseLong(powerNoAccAlarmDelay.getText());
                // The delay is in seconds, so 60 to 14400 is the 1 to 240 minutes named in the
                // message and used by changeAlarmDelayClicked.
                if (value < 60 || value > 14400)
                    throw new Exception("Opóźnienie alarmu zasilania powinno zawierać się w zakresie 1min - 240min");

                // Each bound is checked alone above, so this extra check rejects pairs such as
                // 13000 low and 12000 high, although both lie within 11000 to 14000.
                if(Long.parseLong(accLowState.getText()) > Long.parseLong(accHighState.getText()))
                {
                    throw new Exception("Niski stan akumulatora nie może być większy niż wysoki stan akumulatora");
                }

                value = Long.parseLong(powerBatTestPeriod.getText());
                // Zero is allowed; the message says that 0 turns the battery tests off.
                if (value < 0 || value > 0xFFFF) {
                    throw new Exception("Czas pomiędzy testami baterii powinien zawierać się w zakresie 0 - 65535min. Ustawienie 0 oznacza wyłączenie testów baterii.");
                }



            } catch (NumberFormatException e) {
                throw new Exception("Wprowadzane wartości powinny być liczbami");
            }
            setOptionParamCheckBoxPower(startUpLowBattery,0);
            setOptionParamCheckBoxPower(startUpAlarmAC,1);
            setOptionParamCheckBoxPower(startUpTest,2);
            super.setParams();
        }

        // A set bit in P_POWERUP disables the signal, so the checkbox shows the inverted bit
        public void updateOptionParamCheckBoxPower(JCheckBox chk, int optionBitIdx)
        {
            // The bit is read before the null check, so a null checkbox returns with nothing
            // changed.
            long stateType = Parameter.P_POWERUP.value;

            boolean state = (stateType & (1L << optionBitIdx)) != 0;
            if (chk == null)
                return;

            chk.setSelected(!state);
        }

        /**
         * Writes the checkbox back into P_POWERUP with the inverted sense: ticked clears the bit,
         * unticked sets it. For example, with P_POWERUP at 0 and startUpTest unticked (bit 2), the
         * value becomes 4; other bits are kept.
         */
        public void setOptionParamCheckBoxPower(JCheckBox chk, int optionBitIdx)
        {
            if (chk == null)
                return;


            if(chk.isSelected())
            {
                Parameter.P_POWERUP.value &= ~(1L << optionBitIdx);
            }
            else
            {
                Parameter.P_POWERUP.value |= 1L << optionBitIdx;

            }

        }

    }
}
