/*
 * Exercises the program's link classes on their own, without a port, joined to a MAIN as the
 * program joins them. The tests cover four rules: a frame whose checksum fails is dropped; a
 * partial reply makes a read task ask for the rest; an acknowledged write goes on packet by
 * packet; and a task timeout reports a lost connection.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.Packet;
import ctrl.tasks.TaskId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rep.Parameter;

/** The rules the serial link rests on, with the program's classes joined as MAIN joins them. */
class ProtocolRulesTest {

	/**
	 * Reports itself open, does nothing in run and discards every write, so tasks can be sent with
	 * no port.
	 */
	static class OpenTransport extends TransportLayer {
		OpenTransport(MAIN main) {
			super(main, null);
		}

		public void run() {
		}

		public boolean isOpen() {
			return true;
		}

		public void close() {
		}

		public void write(byte[] data) {
		}
	}

	@Test
	void frameWithBadCrcIsDropped() {
		MAIN main = new MAIN();
		List<Packet> received = new ArrayList<>();
		// Collects each packet that the parser passes on.
		main.comEngine = new ComEngine(main) {
			public void packetReceived(Packet packet) {
				received.add(packet);
			}
		};
		InputParser parser = new InputParser(main, -1);
		List<Integer> payload = new ArrayList<>();
		Packet.addWord(payload, 0x89ABCDEFL);
		// A HelloOk frame carrying one word, built from the terminal to the device with sequence
		// 1.
		byte[] frame = new Packet(Packet.Type.HelloOk, payload, MAIN.TERMINAL_ADDRESS, MAIN.DEVICE_ADDRESS, 1).toBytes();
		for (byte b : frame)
			parser.parse(b & 0xFF);
		// Flipping the low bit of the first payload byte breaks the checksum, so the second copy
		// of the frame must be dropped.
		frame[Packet.HEADER_LEN] ^= 1;
		for (byte b : frame)
			parser.parse(b & 0xFF);
		assertEquals(1, received.size());
		assertEquals(0x89ABCDEFL, received.get(0).getWord(0));
	}

	@Test
	void partReplyMakesTheTaskAskForTheRest() {
		MAIN main = new MAIN();
		main.setMainInstance();
		main.packetSender = new PacketSender(main);
		ComParamTask task = new ComParamTask(new ArrayList<>(List.of(Parameter.RTC_SEC, Parameter.TIMER_S, Parameter.DEVICE_ID)), false);
		// Sends the first query, which puts the task in the state it needs to take a reply.
		task.sendNextPacket();

		// A part reply: the count 1, then RTC_SEC encoded with the value 1000.
		List<Integer> payload = new ArrayList<>(List.of(1));
		Parameter.RTC_SEC.value = 1000;
		Parameter.RTC_SEC.encode(payload);
		task.setLastInPacket(new Packet(Packet.Type.ParamValuesPart, payload, MAIN.TERMINAL_ADDRESS, MAIN.DEVICE_ADDRESS, 1));
		task.parseInputPacket();

		assertEquals(ComTask.State.SENT, task.getState());
		Packet query = task.getLastSentPacket();
		assertEquals(Packet.Type.ParamQuery, query.getType());
		// The new query asks only for the two parameters left: the count 2, then each ordinal
		// followed by 0.
		assertEquals(List.of(2, Parameter.TIMER_S.ordinal(), 0, Parameter.DEVICE_ID.ordinal(), 0), query.getPayload());
	}

	@Test
	void writeAcknowledgedPacketByPacketSendsEveryParameter() {
		MAIN main = new MAIN();
		main.setMainInstance();
		main.packetSender = new PacketSender(main);
		ComParamTask task = new ComParamTask(TaskId.WRITE_PARAMS_ALL, false);
		task.sendNextPacket();
		// The first packet's leading payload value is the number of parameters it carries.
		int first = task.getLastSentPacket().getPayload().get(0);

		task.setLastInPacket(new Packet(Packet.Type.Ok, new ArrayList<>(), MAIN.TERMINAL_ADDRESS, MAIN.DEVICE_ADDRESS, 1));
		task.parseInputPacket();
		assertEquals(ComTask.State.SENT, task.getState());
		// After an Ok, the next packet carries the rest: the total requested minus the first
		// packet's count.
		assertEquals(task.totalParametersRequested - first, (int) task.getLastSentPacket().getPayload().get(0));

		// A second Ok for that packet ends the task with RESP_OK, so two packets covered every
		// parameter.
		task.parseInputPacket();
		assertEquals(ComTask.State.RESP_OK, task.getState());
	}

	@Test
	void taskTimeoutEndsInConnectionLost() throws Exception {
		CountDownLatch lost = new CountDownLatch(1);
		// Counts down instead of handling a lost link, so the test can wait for it.
		MAIN main = new MAIN() {
			public void connectionLost(boolean report) {
				lost.countDown();
			}
		};
		main.setMainInstance();
		main.transport = new OpenTransport(main);
		main.packetSender = new PacketSender(main);
		main.comEngine = new ComEngine(main);
		// Authorization is set to true before the engine starts, since the engine relies on it to
		// send queued tasks.
		main.authorization = true;
		// A 100 ms timeout makes the task expire, because OpenTransport never brings a reply.
		ComTask task = new ComTask(TaskId.SAVE_SETTINGS) {
			public long getTimeout() {
				return 100;
			}
		};
		main.comEngine.queueTask(task);
		new Thread(main.comEngine).start();
		try {
			assertTrue(lost.await(5, TimeUnit.SECONDS));
			testutil.Rig.waitFor(() -> task.getState() == ComTask.State.RESP_ERROR, 1000, "task to end");
		} finally {
			// Clears running in every case so the engine thread's loop can end.
			main.running = false;
		}
	}
}
