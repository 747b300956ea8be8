/*
 * Builds a Swing panel that shows the settings of REMOTE_CNT keeloq remotes, one RemotePanel row
 * per remote. Each row binds a name field, two button-function combo boxes and a serial field to
 * parameters picked by the row index. All rows feed their components into the shared SubBox sb,
 * which the outer constructor then uses to align the columns. A read-only instance also gets four
 * buttons: one reads the settings, one erases the remotes, one starts learn mode, and one opens an
 * editable copy of this panel in a GenericParamEditDialog. Each device action checks the
 * connection first and then runs its task inside a PleaseWaitDialog.
 */
package ui;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rep.Command;
import rep.Parameter;
import rep.PilotFunctionType;

import ui.components.AbstractParamPanel;
import ui.components.GenericParamEditDialog;
import ui.components.Label;
import ui.components.LabeledParamTextField;
import ui.components.ParamComboBox;
import ui.components.ParamTextField;
import ui.components.SubBox;

import util.Common;

public class RemotesPanel extends AbstractParamPanel {
    final MAIN                  main;
    final boolean               editable;
    /**
     * Sets both the size of remotePanel and the loop bound in the constructor, so changing it
     * changes how many rows are built.
     */
    public static final int     REMOTE_CNT=6;
    RemotePanel                 remotePanel[] = new RemotePanel[REMOTE_CNT];
    private JButton             readButton,editButton,eraseButton,learnButton;
    public ButtonAction actionActLearn = new ButtonAction("Act Learn");
    Label                       lbl;

    public class ButtonAction extends AbstractAction {
        int idxTog;
        public ButtonAction(String name) {
            super(name);
        }
        public void actionPerformed(java.awt.event.ActionEvent ev) {
        }
    }
    static List<JLabel> llist=new ArrayList<JLabel>();
    /**
     * Shared by the outer panel and every row; each RemotePanel constructor points it at itself
     * before adding that row's components.
     */
    SubBox sb=new SubBox(this);
    
    /**
     * One row of the list. It also keeps its own editable flag, which hides the outer field and is
     * what the combo boxes' getInsets overrides read.
     */
    public class RemotePanel extends AbstractParamPanel {
        JCheckBox               enabled;
        boolean                 editable;
        int                     remoteIdx;
        ParamTextField            txtName;
        ParamTextField            txtSerial,txtActive,txtActiveCode;
        public void setParams() {
            super.setParams(); 
        }
        public void update(boolean valid) {
            super.update(valid); 
        }
        
        /**
         * ri is the zero-based remote index. It is used both to offset the parameter names and to
         * build the visible number and mnemonic.
         */
        public RemotePanel(int ri,boolean ed) {
            super(new FlowLayout());
            remoteIdx=ri;
            editable=ed;
            
            this.setBorder(Common.NegativeBorder(5, 5));
            Box box;
            this.add(box=Box.createHorizontalBox());
            // Must come before sb.add below so that this row's components are registered against
            // this row, not the one built before it.
            sb.setParent(this);
            final ParamComboBox<PilotFunctionType> pcb1,pcb2;
            // Passing remote 0's parameter name with ri to Parameter.offset is what binds each row
            // to its own remote's entry; the same pattern is used for FUN_1, NAME and SERIAL_NO.
            pcb1=new ParamComboBox<PilotFunctionType>(PilotFunctionType.pilotFunctionValues(),Parameter.offset("KEELOQ_REMOTE_0_FUN_0",ri)) {
                public Insets getInsets() {
                    // Read-only combos get a 5-pixel left inset, while editable ones get none.
                    if(!editable)
                        return new Insets(0,5,0,0);
                    else
                        return new Insets(0,0,0,0);
                }
            };
            pcb2=new ParamComboBox<PilotFunctionType>(PilotFunctionType.pilotFunctionValues(),Parameter.offset("KEELOQ_REMOTE_0_FUN_1",ri)) {
                public Insets getInsets() {
                    if(!editable)
                        return new Insets(0,5,0,0);
                    else
                        return new Insets(0,0,0,0);
                }
            };
            // The combos follow the row's editable flag, but the text fields are handled
            // separately at the end of the constructor.
            pcb1.setEnabled(editable);
            pcb2.setEnabled(editable);
            if(editable) {
                // When not in the MAIN.isCA mode, the three arm-state functions are dropped from
                // both combos in edit mode. The removal only happens when editing, so read-only
                // rows can still show a value that is stored on the device.
                if(!MAIN.isCA) {
                    pcb1.removeItem(PilotFunctionType.ALLWAYS_ARM);
                    pcb2.removeItem(PilotFunctionType.ALLWAYS_ARM);
                    pcb1.removeItem(PilotFunctionType.ALLWAYS_DISARM);
                    pcb2.removeItem(PilotFunctionType.ALLWAYS_DISARM);
                    pcb1.removeItem(PilotFunctionType.CHANGE_ARM_STATE);
                    pcb2.removeItem(PilotFunctionType.CHANGE_ARM_STATE);
                }
                // UNKNOWN is removed only in edit mode, so it cannot be picked as a new value.
                pcb1.removeItem(PilotFunctionType.UNKNOWN);
                pcb2.removeItem(PilotFunctionType.UNKNOWN);
            } else {
                Common.removeButtonFromCmb(pcb1);
                Common.removeButtonFromCmb(pcb2);
            }
            
            JLabel l;
            // Components are passed to sb in label/field pairs, eight per row. Each field is also
            // placed in the row's box through box.add, which returns the component it added.
            sb.add(l=new JLabel(String.format("%d:  nazwa:",ri+1)),
                    box.add(txtName=new ParamTextField(Parameter.offset("KEELOQ_REMOTE_0_NAME",ri))),
                    new JLabel(" przycisk 1:"),
                    box.add(pcb1),
                    new JLabel(" przycisk 2:"),
                    box.add(pcb2),
                    new JLabel(" serial:"),
                    box.add(txtSerial=new ParamTextField(Parameter.offset("KEELOQ_REMOTE_0_SERIAL_NO",ri)))
                    );
            // setDocument swaps the field's model, so it has to run before any text is loaded into
            // txtName.
            txtName.setDocument(new LabeledParamTextField.LimitedDocument(20));
            // The serial is never user-editable, even in an editable row.
            txtSerial.setEnabled(false);
            // mnemonic is the remote's number key ('1' + index)
            l.setDisplayedMnemonic('1'+ri);
            // Lets the digit mnemonic move focus to the name field. For example, ri=2 gives key
            // '3' for the third row.
            l.setLabelFor(txtName);
            
            if(!editable)
                Common.setEditableForAllTextFields(false, this);
        }
    }
    
    public RemotesPanel(MAIN m,boolean ed) {
        super(new BorderLayout());
        main=m;
        editable=ed;
        Box hbox;
        this.add(hbox=Box.createHorizontalBox(),BorderLayout.NORTH);
        hbox.add(Common.newBoxFiller(""));
        JPanel remotesListPanel;
        // A single-column grid with 5 px horizontal and 6 px vertical gaps, so rows stack one per
        // remote.
        hbox.add(remotesListPanel=new JPanel(new GridLayout(0, 1, 5, 6)));
        
        hbox.add(Common.newBoxFiller(""));
        remotesListPanel.setBorder(Common.createDefaultBorder("Piloty Keeloq"));
        for(int i=0;i<REMOTE_CNT;++i)
            remotesListPanel.add(remotePanel[i]=new RemotePanel(i,editable));
        // column widths shared by all remote rows
        sb.minW(90).syncW(1).minW(30).syncW(3).syncW(5).minW(70).syncW(7).minW(40).syncW(9).minW(150).syncW(11);
        
        final JPanel remotesSettingsPanel=new JPanel(new GridLayout(0,5,10,10));
        JPanel settingsNorth=new JPanel(new BorderLayout());
        settingsNorth.add(remotesSettingsPanel,BorderLayout.NORTH);
        JPanel settingsWest=new JPanel(new BorderLayout());
        settingsWest.add(settingsNorth,BorderLayout.WEST);
        JPanel settingsCenter=new JPanel(new FlowLayout());
        settingsCenter.add(settingsWest);
        this.add(settingsCenter,BorderLayout.CENTER);
        // Only the read-only panel has buttons. The editable copy made by editButtonClicked has
        // none, so its button fields stay null and setButtonsEnabled is never reached from it.
        if(!editable) {
            JPanel buttons=new JPanel();
            buttons.setLayout(new FlowLayout());
            buttons.add(readButton=new JButton("Odczytaj ustawienia"));
            buttons.add(editButton=new JButton("Edytuj ustawienia"));
            buttons.add(eraseButton=new JButton("Kasuj piloty"));
            buttons.add(learnButton=new JButton("Wejść w tryb nauki pilotów"));
            this.add(buttons,BorderLayout.SOUTH);
            readButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Both enable changes go through invokeLater, so they run in the order they
                    // were posted, and the buttons end up enabled again once the handler has
                    // finished.
                    setButtonsEnabled(false);
                    readButtonClicked();
                    setButtonsEnabled(true);
                }
            });
            editButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setButtonsEnabled(false);
                    editButtonClicked();
                    setButtonsEnabled(true);
                }
            });
            
            learnButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setButtonsEnabled(false);
                    learnButtonClicked();
                    setButtonsEnabled(true);
                }
            });
            
            eraseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setButtonsEnabled(false);
                    eraseButtonClicked();
                    setButtonsEnabled(true);
                }
            });
        }
    }

    /**
     * Sends the erase-all command in two steps: the command code is stored in MODEM_COMMAND, then
     * written to the device, then executed. If the write is skipped, the execute step would run
     * whatever command the device last received.
     */
    private void eraseButtonClicked() {
        System.err.println("erase button clicked");
        // Without a connection the user gets an error dialog and no task or wait dialog is
        // created.
        if(!MAIN.get().isConnected()) {
            JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
                return;
        }
        Runnable r=new Runnable() {
            public void run() {
                // Any exception from either task ends the sequence and shows one error dialog, so
                // a failed write also skips the execute step.
                try {
                    Parameter.setNumParam(Parameter.MODEM_COMMAND,Command.REMOTES_ERASE_ALL); // kasuj piloty 
                    Common.executeTask(new ComParamTask(TaskId.WRITE_MODEM_COMMAND));
                    Common.executeTask(new ComTask(TaskId.MODEM_EXECUTE_COMMAND));
                } catch(Exception e) {
                    JOptionPane.showMessageDialog(MAIN.frame,
                        "Wystąpił błąd komunikacji z urządzeniem podczas usuwania pilotów",
                        "Błąd",JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // The runnable is handed to PleaseWaitDialog, which runs it while showing the wait text.
        PleaseWaitDialog pleaseWaitDialog=new PleaseWaitDialog(r,MAIN.frame);
        pleaseWaitDialog.setText("Usuwanie pilotów, proszę czekać");
        pleaseWaitDialog.setVisible(true);
    }

    /**
     * Same write-then-execute sequence as eraseButtonClicked, but with REMOTES_ACT_LEARN as the
     * command code.
     */
    private void learnButtonClicked() {
        System.err.println("learn clicked");
        if(!MAIN.get().isConnected()) {
            JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
                return;
        }
        Runnable r=new Runnable() {
            public void run() {
                try {
                    System.err.println("ucze");
                    Parameter.setNumParam(Parameter.MODEM_COMMAND,Command.REMOTES_ACT_LEARN); // learn
                    Common.executeTask(new ComParamTask(TaskId.WRITE_MODEM_COMMAND));
                    Common.executeTask(new ComTask(TaskId.MODEM_EXECUTE_COMMAND));
                } catch(Exception e) {
                    JOptionPane.showMessageDialog(MAIN.frame,
                        "Wystąpił błąd komunikacji z urządzeniem podczas nauki pilotów",
                        "Błąd",JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        PleaseWaitDialog pleaseWaitDialog=new PleaseWaitDialog(r,MAIN.frame);
        pleaseWaitDialog.setText("Tryb nauki pilotów");
        pleaseWaitDialog.setVisible(true);
    }

    /**
     * Toggles all four buttons together on the event thread. It assumes the buttons exist, which
     * is true only in a non-editable panel.
     */
    private void setButtonsEnabled(final boolean enabled) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                readButton.setEnabled(enabled);
                editButton.setEnabled(enabled);
                eraseButton.setEnabled(enabled);
                learnButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Opens a fresh editable RemotesPanel rather than switching this one, so the read-only view
     * stays unchanged while the dialog is open.
     */
    private void editButtonClicked() {
        System.err.println("edit clicked");
        if(!MAIN.get().isConnected()) {
            JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
            return;
        }
        GenericParamEditDialog dialog=new GenericParamEditDialog(main,"Zmiana ustawień pilotów",new RemotesPanel(main,true));
        dialog.setVisible(true);
    }

    /**
     * Only reads from the device with READ_REMOTES_SETTINGS; nothing is written.
     */
    private void readButtonClicked() {
        System.err.println("read clicked");
        if(!MAIN.get().isConnected()) {
            JOptionPane.showMessageDialog(MAIN.frame, "Brak połączenia z urządzeniem", "Błąd", JOptionPane.ERROR_MESSAGE);
                return;
        }
        Runnable r=new Runnable() {
                public void run() {
                    try {
                        Common.executeTask(new ComParamTask(TaskId.READ_REMOTES_SETTINGS));
                    } catch(Exception e) {
                        JOptionPane.showMessageDialog(MAIN.frame,
                            "Wystąpił błąd komunikacji z urządzeniem podczas odczytywania ustawień",
                            "Błąd",JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            PleaseWaitDialog pleaseWaitDialog=new PleaseWaitDialog(r,MAIN.frame);
            pleaseWaitDialog.setText("Odczyt ustawień, proszę czekać");
            pleaseWaitDialog.setVisible(true);
    }

    /**
     * First runs the base setParams, then saves through paramControl using the panel stored at
     * main.mainPanel.remotesPanel, not necessarily this instance.
     */
    public void setParams() {
        super.setParams();
        main.paramControl.saveParameters(main.mainPanel.remotesPanel);
    }
    
    /**
     * Same base step as setParams but without the save call, so values are set locally and nothing
     * is stored.
     */
    public void setParamsValues() throws Exception {
        super.setParams();
    }
    
    /**
     * Passes the valid flag to the base update first, then queues a runnable through
     * Common.runOnEDT.
     */
    public void update(boolean valid) {
        super.update(valid);
        Runnable r=new Runnable() {
            public void run() {
                for(int i=0;i<REMOTE_CNT;++i) {
                }
            }
        };
        Common.runOnEDT(r);
    }
}
