/*
 * Loads a firmware file into the shared UpgradeInfo and then sends it to the device on a
 * background thread. The upgrade enters the bootloader, runs the info and reset tasks, sends one
 * UPGRADE_PAGE task per page and finally exits the bootloader. Status polling is switched off for
 * the whole run and restored afterwards. Progress and the final message reach Swing through
 * Common.runOnEDT, and both buttons stay disabled from the click until the thread finishes.
 */
package ui;

import ctrl.MAIN;
import ctrl.UpgradeInfo;
import ctrl.tasks.ComUpgradeTask;
import ctrl.tasks.TaskId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import ui.components.AbstractParamPanel;

import util.Common;

/**
 * Firmware upgrade: a file is chosen and sent page by page to the device's bootloader.
 */
public class UpgradePanel extends AbstractParamPanel {

	/**
	 * Gives access to upgradeInfo and to the online mode that the upgrade switches off.
	 */
	final MAIN main;

	JLabel lblFile = new JLabel("Nie wybrano pliku");
	JLabel lblSize = new JLabel("Rozmiar: ---");
	JLabel lblPages = new JLabel("Liczba stron: ---");
	JButton btnChoose = new JButton("Wybierz plik...");
	JButton btnUpgrade = new JButton("Aktualizuj oprogramowanie");
	JProgressBar progressBar = new JProgressBar();

	public UpgradePanel(MAIN main) {
		super(new BorderLayout());
		this.main = main;

		JPanel box = new JPanel(new GridLayout(0, 1, 0, MAIN.vertGap));
		box.setBorder(Common.createDefaultBorder("Aktualizacja oprogramowania"));

		JPanel fileRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileRow.add(btnChoose);
		fileRow.add(lblFile);
		box.add(fileRow);
		box.add(lblSize);
		box.add(lblPages);

		JPanel upgradeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		upgradeRow.add(btnUpgrade);
		box.add(upgradeRow);

		progressBar.setStringPainted(true);
		progressBar.setString("");
		box.add(progressBar);

		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		top.add(box, BorderLayout.NORTH);
		add(top, BorderLayout.NORTH);

		btnChoose.addActionListener(e -> chooseFile());
		btnUpgrade.addActionListener(e -> upgradeClicked());
	}

	void chooseFile() {
		JFileChooser fc = new JFileChooser();
		// The chooser opens in the program's working directory and lists .bin files through the
		// filter.
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileHidingEnabled(true);
		fc.setDialogTitle("Wybierz plik z oprogramowaniem");
		fc.setFileFilter(new Common.CustomFileFilter("bin", " (*.bin)"));
		if (fc.showOpenDialog(MAIN.frame) != JFileChooser.APPROVE_OPTION)
			return;
		setFile(fc.getSelectedFile());
	}

	void setFile(File file) {
		try {
			// If loading throws, the labels and the progress bar are left as they were.
			main.upgradeInfo.load(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się odczytać pliku " + file.getAbsolutePath(), "Błąd",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		lblFile.setText(file.getName());
		showFileInfo();
		// Clears the progress of an earlier run so that it is not taken for progress of the new
		// file.
		progressBar.setValue(0);
		progressBar.setString("");
	}

	private void showFileInfo() {
		UpgradeInfo info = main.upgradeInfo;
		lblSize.setText("Rozmiar: " + info.getSize() + " B");
		lblPages.setText("Liczba stron: " + info.getPageCount() + " (po " + info.getPageSize() + " B)");
	}

	void upgradeClicked() {
		if (!main.upgradeInfo.isLoaded()) {
			JOptionPane.showMessageDialog(MAIN.frame, "Nie wybrano pliku z oprogramowaniem", "Błąd",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!checkConnected())
			return;
		// The buttons stay disabled until the thread's final runOnEDT block enables them again, so
		// no second upgrade or file change can start during a run.
		btnChoose.setEnabled(false);
		btnUpgrade.setEnabled(false);
		// The device tasks block, so the upgrade runs off the event thread and progress() hands
		// each update back to it.
		new Thread(this::upgrade, "Upgrade").start();
	}

	private void progress(final int value, final int max, final String text) {
		// Called from the upgrade thread, so the bar is only touched on the event thread.
		Common.runOnEDT(() -> {
			progressBar.setMaximum(max);
			progressBar.setValue(value);
			progressBar.setString(text);
		});
	}

	/** Runs the upgrade tasks in order and stops at the first that fails. */
	private void upgrade() {
		UpgradeInfo info = main.upgradeInfo;
		// While in the bootloader the device answers the status polling with Error.
		boolean online = main.getOnlineMode();
		main.setOnlineMode(false);
		boolean inBootloader = false;
		String error = null;
		try {
			progress(0, info.getPageCount(), "Uruchamianie bootloadera");
			Common.executeTask(new ComUpgradeTask(TaskId.ENTER_BOOTLOADER));
			// Set only after entering succeeded, so a failure while entering sends no
			// EXIT_BOOTLOADER.
			inBootloader = true;
			Common.executeTask(new ComUpgradeTask(TaskId.UPGRADE_INFO));
			Common.executeTask(new ComUpgradeTask(TaskId.RESET_UPGRADE));
			// The page count is taken after start(), and the labels are redrawn with it.
			info.start();
			final int pages = info.getPageCount();
			Common.runOnEDT(this::showFileInfo);
			if (pages == 0)
				throw new Exception("Plik nie zawiera żadnej strony");
			// A maximum of 0 or less applies no limit; with a maximum of 64, a 70-page file fails
			// before any page is sent.
			if (info.getMaxPages() > 0 && pages > info.getMaxPages())
				throw new Exception("Liczba stron pliku (" + pages + ") przekracza największą, jaką przyjmuje urządzenie ("
						+ info.getMaxPages() + ")");
			for (int i = 0; i < pages; i++) {
				progress(i, pages, "Strona " + (i + 1) + " z " + pages);
				try {
					Common.executeTask(new ComUpgradeTask(TaskId.UPGRADE_PAGE));
				} catch (Exception e) {
					// Replaces the task's message with a page number counted from 1, so a failure
					// at i = 4 reports page 5.
					throw new Exception("Urządzenie nie przyjęło strony " + (i + 1) + " z " + pages);
				}
			}
			progress(pages, pages, "Ponowne uruchamianie urządzenia");
			// Cleared before the exit task, so if EXIT_BOOTLOADER itself throws, the catch does
			// not try it a second time.
			inBootloader = false;
			Common.executeTask(new ComUpgradeTask(TaskId.EXIT_BOOTLOADER));
		} catch (Exception e) {
			error = e.getMessage();
			// The bar is left at info.getPage() to show how far the upload got.
			progress(info.getPage(), info.getPageCount(), "Błąd");
			// Leaves the bootloader, so the device restarts and the link comes back.
			if (inBootloader) {
				try {
					// A failure of this exit is ignored, so the first error stays the one
					// reported.
					Common.executeTask(new ComUpgradeTask(TaskId.EXIT_BOOTLOADER));
				} catch (Exception e1) {
				}
			}
		} finally {
			// Restores the mode saved at the start, whether the run succeeded or failed.
			main.setOnlineMode(online);
		}

		// A final copy for the lambda; null means every task succeeded.
		final String message = error;
		Common.runOnEDT(() -> {
			btnChoose.setEnabled(true);
			btnUpgrade.setEnabled(true);
			if (message == null) {
				progressBar.setString("Zakończono");
				JOptionPane.showMessageDialog(MAIN.frame, "Aktualizacja oprogramowania zakończona pomyślnie", "Firmware",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(MAIN.frame, "Aktualizacja oprogramowania nie powiodła się:\n" + message,
						"Błąd", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
