/*
 * Checks the password prompt against a device started with the password "1234". With no password
 * queued, the first prompt is cancelled and the port ends up closed. After "Otwórz", a wrong
 * password and then the right one are typed. That makes three "Wpisz hasło" prompts in all.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.Rig.button;
import static testutil.Rig.find;
import static testutil.Rig.waitFor;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import testutil.Rig;

/** A stand-in with a password: cancelling the prompt closes the port, a wrong one is asked again. */
class PasswordTest {

	static Rig rig;

	@AfterAll
	static void stop() {
		rig.close();
	}

	@Test
	void asksForThePassword() throws Exception {
		// The rig is built by hand because Rig.start waits for a connection that a cancelled
		// prompt never gives.
		rig = new Rig();
		rig.startDevice("--password", "1234");
		rig.startProgram();
		JTextField state = find(MAIN.get().mainPanel.comPanel, JTextField.class, f -> true);
		// Exactly one message means only the cancelled prompt has appeared so far.
		waitFor(() -> rig.messages.size() == 1 && "Port COM zamknięty".equals(state.getText()), 10000, "cancelled prompt");

		rig.passwords.add("4321");
		rig.passwords.add("1234");
		Rig.click(button(MAIN.frame, "Otwórz"));
		rig.waitConnected();
		assertEquals(3, rig.messages.stream().filter(m -> m.contains("Wpisz hasło")).count());
	}
}
