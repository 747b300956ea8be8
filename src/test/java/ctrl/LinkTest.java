/*
 * Runs the whole program once for the class on a serial link to a device process that the Rig
 * starts. The tests share that one program, its window and its link. They drive the program from
 * outside and observe it only through Swing components, MAIN fields and parameter values.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Rig.button;
import static testutil.Rig.find;
import static testutil.Rig.onEdt;
import static testutil.Rig.waitFor;

import java.awt.Container;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rep.Parameter;
import testutil.Rig;
import ui.COMPortPanel;
import ui.components.ParamTextField;
import util.Settings;

/** The program started as MAIN.main does, on a serial link to the stand-in. */
class LinkTest {

	static Rig rig;

	@BeforeAll
	static void start() throws Exception {
		rig = Rig.start();
	}

	@AfterAll
	static void stop() {
		rig.close();
	}

	/** The port panel's state field. */
	static String state() {
		// Takes the first text field found depth-first in the port panel as the state field.
		return find(MAIN.get().mainPanel.comPanel, JTextField.class, f -> true).getText();
	}

	static boolean shows(String text) {
		// True when any text field anywhere in the main window holds exactly this text.
		return find(MAIN.frame, JTextField.class, f -> text.equals(f.getText())) != null;
	}

	@Test
	void windowHasTheTabs() throws Exception {
		JTabbedPane tabs = MAIN.get().mainPanel.tabs;
		// Tab titles are read on the event thread, as Swing requires.
		List<String> titles = onEdt(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				l.add(tabs.getTitleAt(i));
			return l;
		});
		assertEquals(List.of("Podstawowe", "Ustawienia numeru własnego", "Rejestrator", "Wejścia", "Wyjścia", "Telefony",
				"Ustawienia modemu", "Stan modemu", "Kody zdarzeń", "Automatyczne wgrywanie ustawień", "Firmware"), titles);
		// The title is MAIN.TITLE, three spaces, then the port in brackets.
		assertEquals(MAIN.TITLE + "   [" + rig.port + "]", MAIN.frame.getTitle());
	}

	@Test
	void boundFieldsAreRefreshedOnTheEventThread() throws Exception {
		AtomicInteger onEdt = new AtomicInteger(), offEdt = new AtomicInteger();
		// Counts each refresh by the thread it ran on, instead of updating the field.
		ParamTextField field = new ParamTextField(Parameter.DEVICE_ID) {
			public void update(boolean valid) {
				(SwingUtilities.isEventDispatchThread() ? onEdt : offEdt).incrementAndGet();
			}
		};
		// The field is added next to the "Zmień hasło" button so that it sits in the showing
		// window. The test waits for three refreshes, then removes it and expects none to have run
		// off the event thread.
		Container row = button(MAIN.frame, "Zmień hasło").getParent();
		onEdt(() -> row.add(field));
		waitFor(() -> onEdt.get() + offEdt.get() >= 3, 2000, "three refreshes");
		onEdt(() -> {
			row.remove(field);
			return null;
		});
		assertEquals(0, offEdt.get());
	}

	@Test
	void portPanelWithoutSendAreaUpdatesAfterOneWithIt() throws Exception {
		// A panel without a send area is built, then one with it, and then the first is updated;
		// the test passes if nothing throws.
		COMPortPanel plain = onEdt(() -> new COMPortPanel(MAIN.get(), false));
		try {
			onEdt(() -> new COMPortPanel(MAIN.get(), true));
			onEdt(() -> {
				plain.update();
				return null;
			});
		} finally {
			// Puts the static flag back to false so later tests see the panel as usual.
			COMPortPanel.sendPanelEnabled = false;
		}
	}

	@Test
	void connectsShowsStatusLosesAndRecovers() throws Exception {
		// The link counts as fully up only when the state field, the device name from the
		// settings, "2.17" and "NIEUSTAWIONE" are all on screen.
		waitFor(() -> "Połączenie aktywne".equals(state()) && shows(Settings.deviceName) && shows("2.17") && shows("NIEUSTAWIONE"), 5000, "basic parameters");
		Properties saved = new Properties();
		// By this point the settings file must record the port in use.
		saved.load(new FileInputStream(Settings.FILE_NAME));
		assertEquals(rig.port, saved.getProperty("comPort"));

		long uptime = Parameter.TIMER_S.value;
		// A rising TIMER_S value shows that the status is still being polled.
		waitFor(() -> Parameter.TIMER_S.value > uptime, 5000, "status polling");

		// Stopping the device must drop the link, mark the parameters invalid and turn the state
		// back to "Otwarty port" plus the port name.
		rig.stopDevice();
		waitFor(() -> !MAIN.get().isConnected() && !MAIN.get().paramControl.allValid, 15000, "link lost");
		waitFor(() -> ("Otwarty port " + rig.port).equals(state()), 5000, "state falling back");
		assertTrue(!Parameter.DEVICE_NAME.valid);

		// Restarting the device must reconnect without any user action.
		rig.startDevice();
		rig.waitConnected();
		waitFor(() -> shows(Settings.deviceName), 5000, "device name again");

		// The clicks are queued on the event thread, so the state is awaited after each one.
		Rig.click(button(MAIN.frame, "Zamknij"));
		waitFor(() -> "Port COM zamknięty".equals(state()), 5000, "port closed");
		Rig.click(button(MAIN.frame, "Otwórz"));
		rig.waitConnected();
		waitFor(() -> "Połączenie aktywne".equals(state()), 5000, "port open again");
	}
}
