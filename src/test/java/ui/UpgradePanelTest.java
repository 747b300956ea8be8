/*
 * Runs firmware upgrades from the upgrade tab against a device started with 256-byte pages and at
 * most four pages, using zero-filled files of a chosen size. Listeners on the bootloader exit, the
 * vital-settings read and the basic-status read append "ID STATE" strings to a shared synchronized
 * list. upgrade() clears that list before each run and then uses the order of its entries to
 * confirm that the program reconnected. One test expects a three-page file to go through, and the
 * Basic tab to fill again afterwards. The other expects a five-page file to be refused before any
 * page is sent.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import ctrl.MAIN;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.Parameter;

import testutil.Rig;

class UpgradePanelTest {

	static Rig rig;
	static UpgradePanel panel;
	// ends of the bootloader exit and of the settings reads, in order
	static final List<String> ends = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start("--page-size", "256", "--max-pages", "4");
		panel = MAIN.get().mainPanel.upgradePanel;
		// The listeners may be called off the test thread, which is why the list they fill is
		// synchronized.
		ComTask.addGlobalListener(TaskId.EXIT_BOOTLOADER, (s, id, state) -> ends.add(id + " " + state));
		ComTask.addGlobalListener(TaskId.READ_VITIAL_SETTINGS, (s, id, state) -> ends.add(id + " " + state));
		ComTask.addGlobalListener(TaskId.READ_BASIC_STATUS, (s, id, state) -> ends.add(id + " " + state));
		Rig.showTab(panel);
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/** Chooses a file of the given size in the panel and runs the upgrade; returns its final message. */
	String upgrade(int size, String expected) throws Exception {
		File file = new File(rig.dir, "fw" + size + ".bin");
		// Only the size matters here: it sets the page count, so the bytes are all zero.
		Files.write(file.toPath(), new byte[size]);
		rig.files.add(file);
		Rig.click(Rig.button(panel, "Wybierz plik..."));
		Rig.waitFor(() -> panel.lblFile.getText().equals(file.getName()), 5000, "file chosen");
		// Cleared just before the click, so entries from the earlier connection cannot satisfy the
		// reconnection wait.
		ends.clear();
		Rig.click(Rig.button(panel, "Aktualizuj oprogramowanie"));
		// Next comes a check that an OK bootloader exit was followed by an OK settings read.
		// lastIndexOf takes the latest read and indexOf the first exit. The contains test keeps
		// indexOf's -1 from passing when no exit was seen.
		String message = rig.waitMessage(expected, 20000);
		// the device restarts, and the program reconnects and reads its settings again
		Rig.waitFor(() -> ends.lastIndexOf("READ_VITIAL_SETTINGS RESP_OK") > ends.indexOf("EXIT_BOOTLOADER RESP_OK")
				&& ends.contains("EXIT_BOOTLOADER RESP_OK"), 10000, "reconnection after " + ends);
		return message;
	}

	@Test
	void upgradeSendsAllPages() throws Exception {
		// 758 bytes at 256 per page need 3 pages: 256 + 256 + 246.
		upgrade(3 * 256 - 10, "zakończona pomyślnie");
		assertEquals("Rozmiar: 758 B", panel.lblSize.getText());
		assertEquals("Liczba stron: 3 (po 256 B)", panel.lblPages.getText());
		// The bar ends full, at 3 of 3 pages.
		assertEquals(3, panel.progressBar.getValue());
		assertEquals(3, panel.progressBar.getMaximum());
		// The device's log must report the same three pages.
		assertTrue(rig.deviceLog().contains("leaving the bootloader, 3 pages received; restarting"));

		// the Basic tab fills again from the restarted device
		ends.clear();
		Rig.showTab(MAIN.get().mainPanel.basicOptionPanel);
		Rig.waitFor(() -> ends.contains("READ_BASIC_STATUS RESP_OK"), 5000, "basic status after " + ends);
		// A valid timer value shows that status was read from the restarted device.
		assertTrue(MAIN.get().isConnected() && Parameter.TIMER_S.valid);
	}

	@Test
	void tooLargeFileIsRefusedBeforeAnyPage() throws Exception {
		// 1025 bytes need 5 pages, one more than the limit of 4.
		String message = upgrade(4 * 256 + 1, "nie powiodła się");
		assertTrue(message.contains("Liczba stron pliku (5) przekracza największą, jaką przyjmuje urządzenie (4)"), message);
		// Zero pages received shows the refusal came before any page was sent.
		assertTrue(rig.deviceLog().contains("leaving the bootloader, 0 pages received"));
	}
}
