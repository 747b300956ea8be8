package ctrl.tasks;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.Common;
import util.XPrintF;

/**
 * A request to the device: its packets go out one at a time through ComEngine, and each reply is
 * handed to parseInputPacket until the task ends as RESP_OK or RESP_ERROR.
 */
public class ComTask {

	public enum State {
		IDLE, QUEUED, SENT, RESP_OK, RESP_ERROR
	}

	public static final long DEFAULT_TIMEOUT_MS = 3000;

	/**
	 * Shared by all tasks and guarded by its own monitor.
	 */
	private static final Map<TaskId, List<Common.Listener>> globalListeners = new EnumMap<>(TaskId.class);

	private final TaskId id;
	private final boolean test;
	private volatile State state = State.IDLE;
	private final LinkedList<Packet> outPackets = new LinkedList<>();
	private Packet lastInPacket;
	private Packet lastSentPacket;
	private long sentTime;

	public ComTask(TaskId id) {
		this(id, false);
	}

	public ComTask(TaskId id, boolean test) {
		this.id = id;
		this.test = test;
		switch (id) {
		case HELLO:
			addOutPacket(new Packet(Packet.Type.Hello, new ArrayList<>()));
			break;
		case SAVE_SETTINGS:
			addOutPacket(new Packet(Packet.Type.SaveSettings, new ArrayList<>()));
			break;
		case MODEM_EXECUTE_COMMAND:
			addOutPacket(new Packet(Packet.Type.Execute, new ArrayList<>()));
			break;
		default:
			break;
		}
	}

	/** The listeners of a task id hear every task of that id that ends. */
	public static void addGlobalListener(TaskId id, Common.Listener listener) {
		synchronized (globalListeners) {
			globalListeners.computeIfAbsent(id, k -> new ArrayList<>()).add(listener);
		}
	}

	public boolean isTest() {
		return test || MAIN.DEBUG_TASKS;
	}

	public TaskId getId() {
		return id;
	}

	public String getName() {
		return id.getName();
	}

	public State getState() {
		return state;
	}

	public boolean isDone() {
		return state == State.RESP_OK || state == State.RESP_ERROR;
	}

	/** Ending states wake whoever waits for the task and tell the listeners of its id. */
	public void setState(State newState) {
		// Computed before the state changes, so listeners hear a task end only once. Later ending
		// states, as from clearQueue, do not notify again.
		boolean ends = !isDone() && (newState == State.RESP_OK || newState == State.RESP_ERROR);
		synchronized (this) {
			state = newState;
			notifyAll();
		}
		if (!ends)
			return;
		List<Common.Listener> listeners;
		synchronized (globalListeners) {
			// Listeners run on a copy and outside the lock, so they may add listeners.
			listeners = new ArrayList<>(globalListeners.getOrDefault(id, new ArrayList<>()));
		}
		for (Common.Listener l : listeners)
			l.stateChanged(this, id, newState);
	}

	/** Blocks until the task has ended or the program stops. */
	public synchronized void waitForEnd() throws InterruptedException {
		// IDLE means the task was never queued, so waiting would never end. The 100 ms wait lets a
		// stopping program end the loop.
		while (!isDone() && state != State.IDLE && MAIN.get().running)
			wait(100);
	}

	public long getTimeout() {
		return DEFAULT_TIMEOUT_MS;
	}

	public boolean isTimedOut() {
		// Only a SENT task can time out. The time runs from the packet last sent, so each packet
		// has its own timeout.
		return state == State.SENT && System.currentTimeMillis() - sentTime > getTimeout();
	}

	public void addOutPacket(Packet packet) {
		synchronized (outPackets) {
			outPackets.add(packet);
		}
	}

	public boolean hasOutPacket() {
		synchronized (outPackets) {
			return !outPackets.isEmpty();
		}
	}

	/** Sends the next waiting packet; the task is SENT and its timeout starts again. */
	public void sendNextPacket() {
		Packet p;
		synchronized (outPackets) {
			p = outPackets.poll();
		}
		if (p == null)
			return;
		lastSentPacket = p;
		// sentTime is set before the state turns SENT, so isTimedOut never measures from an older
		// send time.
		sentTime = System.currentTimeMillis();
		setState(State.SENT);
		MAIN.get().packetSender.send(p);
	}

	public Packet getLastSentPacket() {
		return lastSentPacket;
	}

	public void setLastInPacket(Packet packet) {
		lastInPacket = packet;
	}

	public Packet getLastInPacket() {
		return lastInPacket;
	}

	/** Error ends the task; any other reply goes to parseResponse, then the next packet or RESP_OK. */
	public void parseInputPacket() {
		if (lastInPacket.getType() == Packet.Type.Error) {
			// Logs the first payload byte as the error number, or −1 for an empty payload.
			XPrintF.xeprintfn("%s: device answered Error %d", getName(), lastInPacket.raw.size() > Packet.HEADER_LEN ? lastInPacket.raw.get(Packet.HEADER_LEN) : -1);
			setState(State.RESP_ERROR);
			return;
		}
		parseResponse();
		// parseResponse may have ended the task, and nothing more is sent then.
		if (isDone())
			return;
		if (hasOutPacket())
			sendNextPacket();
		else
			setState(State.RESP_OK);
	}

	/**
	 * Overridden by tasks that read the reply; the default accepts any reply except Error.
	 */
	public void parseResponse() {
	}

	/** Called by ComEngine when no reply came in time; the task then ends as RESP_ERROR. */
	public void processTimeout() {
		MAIN.get().taskTimeout(this);
	}

	@Override
	public String toString() {
		return getName() + " " + state;
	}
}
