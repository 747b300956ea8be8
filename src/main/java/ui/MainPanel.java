/*
 * Builds the main window content: a vertical split with the settings tabs on top (or only the
 * auto-update panel in programming-only mode) and the console plus COM port panel below. The
 * constructor creates the panels, adds the ones the MAIN flags allow as tabs, and registers
 * ParamGroups with main.paramControl that tie panels to task ids. A daemon RefreshTask walks the
 * component tree on the EDT every 100 ms, refreshing parameter widgets and making the static log
 * writer follow the debug panel's log toggle. Switching tabs queues a vital-settings read unless
 * the newly shown panel's group has its own non-IDLE status task.
 */
package ui;

import static ctrl.tasks.TaskId.*;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rep.ParamGroup;

import ui.components.AbstractParamPanel;
import ui.components.CodesTablePanelInfo;
import ui.components.ColoredCheckBox;
import ui.components.ConsolePane;
import ui.components.ParamComboBox;
import ui.components.ParamTextField;

import util.Common;
import util.XPrintF;

public class MainPanel extends JPanel {
	
	public JSplitPane		split;
	
	public JTabbedPane		tabs;
	public COMPortPanel		comPanel;

	public BasicOptionPanel   basicOptionPanel;
	public RecordPanel		  recordPanel;
	public InputPanel		  inputPanel;
	public OutputsPanel		  outputsPanel;
	public PowerPanel		  powerPanel;
	public ModemSettingsPanel modemSettingsPanel;
	public ModemStatusPanel   modemStatusPanel;
	public PhonesSettingsPanel phonesSettingsPanel;
	public CodesTablePanel	  codesPanel;
	public PasswordPanel 	  passwordPanel;
	public JScrollPane        cScroll;
	public TCPPanel			  tcpPanel;
	public DebugPanel		  debugPanel;
	public UpgradePanel		  upgradePanel;
	public TestPanel		  testPanel;
	public RemotesPanel		  remotesPanel;
	public SelfNumberPanel 	  selfNumberPanel;
	public DialerPanel		  dialerPanel;
	public SettingsAutoUpdatePanel settingsAutoUpdatePanel;
	
	final MAIN main; 
	JPanel bottomPanel;

	/**
	 * Returns null when no tab is selected or the selected tab is not an AbstractParamPanel, such
	 * as a panel without parameters.
	 */
	public AbstractParamPanel activePanel() {
		Component c = tabs.getSelectedComponent();
		if(c!=null && c instanceof AbstractParamPanel)
			return (AbstractParamPanel)c;
		else {
			return null;
		}
	}
	
	RefreshTask refresh;
	
	/**
	 * Schedules itself in its constructor on its own daemon Timer, so it starts at construction
	 * and does not keep the JVM alive; quit() cancels that timer.
	 */
	static class RefreshTask extends TimerTask {
		
		MainPanel mainPanel;
		Timer timer = new Timer("Timer", true);
		final Container con;
		
		/**
		 * Runs on the timer thread and hands the walk to the Swing event thread, so the update and
		 * updateColor calls reached from here are made on the EDT.
		 */
		@Override public void run() {
			Common.runOnEDT(new Runnable() {
				@Override public void run() {
					updateAll(con);
				}
			});
		}
		
		public RefreshTask(Container con, MainPanel mp) {
			mainPanel = mp;
			this.con = con;
			timer.schedule(this,100 ,100);
		}
		
		/**
		 * Runs once per tick on the EDT. While logging is on, the writer is flushed every tick and
		 * closed once the log button is deselected. While logging is off, the writer is opened as
		 * soon as the button is selected.
		 */
		public void updateAll(Container con) {
			
			if(mainPanel!=null) {
				boolean logEn = mainPanel.debugPanel.tbtLog.isSelected();
				if(MAIN.logging) {
					XPrintF.flushStaticWriter();
					if(!logEn) {
						XPrintF.closeStaticWriter();
						MAIN.logging = false;
					}
				}
				else {		
					if(logEn) {
						XPrintF.openStaticWriter();
						MAIN.logging = true;
					}
				}
			}
			
			// Check order matters: a component matched as a parameter widget or coloured box is
			// updated and never searched further, even if it is itself a Container; only unmatched
			// Containers are recursed into.
			for(Component com : con.getComponents()) 
			{						
				if(com instanceof ParamTextField) {
					((ParamTextField)com).update(true);
				}
				else if(com instanceof ParamComboBox) {
					((ParamComboBox<?>)com).update(true);
				}
				else if(com instanceof ColoredCheckBox) {
					((ColoredCheckBox)com).updateColor();
				}
				else if(com instanceof CodesTablePanelInfo) {
					((CodesTablePanelInfo)com).updateColor();
				}
				else if(com instanceof Container) {
					updateAll((Container) com);
				}																
			}
			
		}
		
	}
	
	/**
	 * Every tab must implement this, since addTabPane passes each panel its tab index.
	 */
	public interface TabPanel {
		public void setTabIdx(int idx);
		public int getTabIdx();
	}
	
	public void quit() {
		if(refresh!=null && refresh.timer!=null)
			refresh.timer.cancel();			
	}

	public void addTabPane(Component c, String title) {
		addTabPane(c, title, null);
	}
	
	/**
	 * The tab is added before the type check, so a non-TabPanel component is already in the pane
	 * when the exception is thrown. A mnemonic is applied only when one is given.
	 */
	public void addTabPane(Component c, String title, Integer mnemonic) {
		tabs.addTab(title, c);
		int idx = tabs.indexOfComponent(c);
		if(c instanceof TabPanel) {
			((TabPanel)c).setTabIdx(idx);
			if(mnemonic!=null)
				tabs.setMnemonicAt(idx, mnemonic);
		}
		else {
			throw new IllegalArgumentException("Tab panel not implementing TabPanel interface!");
		}
	}
	
	/**
	 * Static, so it is shared by all MainPanel instances and replaced by each constructor call.
	 */
	static ConsolePane console;
	public MainPanel(final MAIN main, ConsolePane con) {
		
		this.main = main;
		setLayout(new BorderLayout());
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		split.setDividerSize(3);
		split.setResizeWeight(0);
		add(split, BorderLayout.CENTER);
		tabs = new JTabbedPane();
		
		// Created before any tab is added; the power, TCP, debug and upgrade panels further down
		// are built even without fullControl, because powerPanel is registered in a ParamGroup and
		// RefreshTask reads debugPanel's log button on every tick.
		basicOptionPanel = new BasicOptionPanel(main);
		selfNumberPanel  = new SelfNumberPanel(main, false);
		recordPanel      = new RecordPanel(main);
		inputPanel       = new InputPanel(main, false);
		outputsPanel     = new OutputsPanel(main, false);
		phonesSettingsPanel = new PhonesSettingsPanel(main, false);
		modemSettingsPanel  = new ModemSettingsPanel(main, false);
		modemStatusPanel  = new ModemStatusPanel(main, false);
		codesPanel        = new CodesTablePanel(main, false);
		
		addTabPane(basicOptionPanel, "Podstawowe", KeyEvent.VK_P);	
		addTabPane(selfNumberPanel , "Ustawienia numeru własnego");
		addTabPane(recordPanel, "Rejestrator", KeyEvent.VK_R);
		addTabPane(inputPanel, "Wejścia", KeyEvent.VK_W);
		addTabPane(outputsPanel, "Wyjścia", KeyEvent.VK_Y);
		addTabPane(phonesSettingsPanel, "Telefony", KeyEvent.VK_T);
		addTabPane(modemSettingsPanel, "Ustawienia modemu", KeyEvent.VK_M);
		addTabPane(modemStatusPanel, "Stan modemu", KeyEvent.VK_N);
		addTabPane(codesPanel, "Kody zdarzeń", KeyEvent.VK_Z);
		
		// Always created, because in programming-only mode it becomes the split's top component
		// instead of a tab.
		settingsAutoUpdatePanel = new SettingsAutoUpdatePanel();
		if(!MAIN.onlyProgramming)
			addTabPane(settingsAutoUpdatePanel, "Automatyczne wgrywanie ustawień", KeyEvent.VK_0);
		
		if(MAIN.hasDialer) {
			dialerPanel = new DialerPanel(main,false);
			addTabPane(dialerPanel, "Ustawienia Dialera");
		}
		
		if(MAIN.isRF) {
			addTabPane(remotesPanel = new RemotesPanel(main, false), "Piloty", KeyEvent.VK_Q);
		}

		powerPanel = new PowerPanel(main,false);
		tcpPanel = new TCPPanel(main,false);
		debugPanel = new DebugPanel(main,false);
		upgradePanel = new UpgradePanel(main);
		
		if(MAIN.fullControl) {
			addTabPane(powerPanel, "Zasilanie", KeyEvent.VK_S);
			addTabPane(tcpPanel, "Kontrola zdalna", KeyEvent.VK_K);
			addTabPane(debugPanel, "Debugowanie", KeyEvent.VK_D);
		}
		addTabPane(upgradePanel, "Firmware", KeyEvent.VK_F);
		
		// Each group links a name and panel to task ids; all groups here pass a read task, IDLE
		// and the same read task, except Codes, which passes only READ_CODES and WRITE_CODES.
		main.paramControl.add(Arrays.asList(
				new ParamGroup( "Basic"      , basicOptionPanel, 
						READ_BASIC_STATUS, IDLE, READ_BASIC_STATUS),
				new ParamGroup( "SelfNum"    , selfNumberPanel,
						READ_OWN_NUMBER_STATUS, IDLE, READ_OWN_NUMBER_STATUS),
				new ParamGroup( "Inputs"     , inputPanel,
						READ_INPUT_STATUS, IDLE, READ_INPUT_STATUS),
				new ParamGroup( "Outputs"    , outputsPanel,
						READ_OUTPUT_STATUS, IDLE, READ_OUTPUT_STATUS),
				new ParamGroup( "ModemStatus", modemStatusPanel,
						READ_MODEM_STATUS, IDLE, READ_MODEM_STATUS),
				new ParamGroup( "Codes"      , codesPanel,
						READ_CODES, WRITE_CODES),
				new ParamGroup( "Power"      , powerPanel,
						READ_POWER_STATUS, IDLE, READ_POWER_STATUS)
		));
		
		if(MAIN.hasDialer) {
			main.paramControl.add(Arrays.asList(
					new ParamGroup( "Dialer", dialerPanel,
							TaskId.READ_DIALER_STATUS, TaskId.IDLE, TaskId.READ_DIALER_STATUS)
			));
		}
		// For example, switching to the Firmware tab matches no group and always queues the read,
		// while a tab whose group status task is IDLE also falls through and queues it.
		tabs.addChangeListener( new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// the active panel has its own status task, so no vital settings read is needed
				for(ParamGroup pg : MAIN.get().paramControl.groups) 
				{
					if(activePanel() == pg.getPanel()) {
						if(pg.getStatusTask().getId()!=IDLE) {
							return;
						}
					}
				}
				readVitialSettingsNeeded();
			}
		});
		
		// paramControl is notified of every READ_PARAMS_ALL task, not just those queued from this
		// panel.
		ComTask.addGlobalListener(READ_PARAMS_ALL, main.paramControl);
		
		main.paramControl.printGroups();
		
		console = con;
		// The vertical scrollbar always shows; preferred height 100, capped at 1024x250.
		cScroll = new JScrollPane(console,
               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		cScroll.setPreferredSize(new Dimension(0, 100));
		cScroll.setMaximumSize(new Dimension(1024,250));
		
		if(!MAIN.fullControl) {
			cScroll.setVisible(false);
			console.setVisible(false);
		}
		
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(cScroll, BorderLayout.CENTER);
		bottomPanel.add(comPanel = new COMPortPanel(main, MAIN.fullControl), BorderLayout.SOUTH);
		if(MAIN.fullControl) {
			// Installed only with fullControl. A double-click toggles the console and swaps in a
			// new COMPortPanel whose second argument matches the new console visibility, packing
			// once after removal and again after the add.
			bottomPanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent e) {
					Runnable r = new Runnable() {
						public void run() {
							if ( e.getClickCount() == 2 ){
								if(console.isVisible()) {
									cScroll.setVisible(false);
									console.setVisible(false);
									bottomPanel.remove(comPanel);
									MAIN.frame.pack();
									bottomPanel.add(comPanel = new COMPortPanel(MainPanel.this.main, false), BorderLayout.SOUTH);
								}
								else {
									cScroll.setVisible(true);
									console.setVisible(true);
									bottomPanel.remove(comPanel);
									MAIN.frame.pack();
									bottomPanel.add(comPanel = new COMPortPanel(MainPanel.this.main, true), BorderLayout.SOUTH);
								}
								MAIN.frame.revalidate();
								MAIN.frame.repaint();
								MAIN.frame.pack();
							}
						}
					};
					Common.runOnEDT(r);
				}
			});
		}

		// The tabs component is not placed in the split in this mode, which lets the auto-update
		// panel, never added as a tab here, take the top slot.
		if(MAIN.onlyProgramming) {
			split.setTopComponent(settingsAutoUpdatePanel);
			settingsAutoUpdatePanel.setPreferredSize(new Dimension(1300, 400));
		}
		else		
			split.setTopComponent(tabs);
		
		split.setBottomComponent(bottomPanel);
		
		split.setResizeWeight(0);		
		split.setOpaque(true);
		// RefreshTask is built last so its first walk sees every panel; the direct run() posts an
		// immediate update instead of waiting for the first 100 ms tick.
		tabs.setSelectedIndex(0);
		refresh = new RefreshTask(this, this);
		refresh.run();

		// Without fullControl and with neither RF nor dialer, no preferred size is set and the
		// layout decides.
		if(MAIN.fullControl) {
			if(MAIN.hasDialer)
				setPreferredSize(new Dimension(1300,700));
			else
				setPreferredSize(new Dimension(1200,700));
		}
		else {
			if(MAIN.isRF)
				setPreferredSize(new Dimension(1100,547));
			if(MAIN.hasDialer)
				setPreferredSize(new Dimension(1100,547));
		}
	}

	/**
	 * Queues the read on the shared comEngine and returns without waiting; called from the tab
	 * change listener.
	 */
	protected void readVitialSettingsNeeded() {
		MAIN.get().comEngine.queueTask(new ComParamTask(TaskId.READ_VITIAL_SETTINGS));
	}
	
}
