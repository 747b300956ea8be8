/*
 * Drives one request at a time against the device on its own thread. Tasks come in through
 * queueTask and replies through packetReceived, both under inputLock. run takes each reply to
 * handle, which matches it to the current task by sequence number, and then step ends timed-out or
 * finished tasks, starts the next queued one, or queues HELLO or a status task when the queue is
 * idle. Only one task is current, and its next packet goes out only after the reply to the
 * previous one.
 */
package ctrl;

import ctrl.tasks.ComCodesTask;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComRecordTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.ComUpgradeTask;
import ctrl.tasks.Packet;
import ctrl.tasks.TaskId;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rep.ParamGroup;

import util.XPrintF;

/**
 * Runs the task queue: sends each task's packets, gives it the replies, ends it on its timeout,
 * greets the device until it answers and polls the status of the panel on screen.
 */
public class ComEngine implements Runnable {

	public static final long HELLO_INTERVAL_MS = 1000;
	public static final long STATUS_INTERVAL_MS = 1000;

	final MAIN main;
	public final Object inputLock = new Object();
	public boolean fastCommunication = false;

	/**
	 * Both lists and current are guarded by inputLock; every writer notifies it, so run wakes
	 * before its 20 ms wait ends.
	 */
	private final LinkedList<ComTask> queue = new LinkedList<>();
	private final LinkedList<Packet> received = new LinkedList<>();
	private ComTask current;
	private long lastHello, lastStatus;

	public ComEngine(MAIN main) {
		this.main = main;
	}

	boolean isChannelOpen() {
		return (main.transport != null && main.transport.isOpen())
				|| (main.tcpTransport != null && main.tcpTransport.isOpen());
	}

	/** Queues the task; it stays IDLE when no channel is open. */
	public void queueTask(ComTask task) {
		// With no open channel the task is not queued and its state is left as it was, so a fresh
		// task stays IDLE and its waitForEnd returns at once.
		if (!isChannelOpen())
			return;
		synchronized (inputLock) {
			task.setState(ComTask.State.QUEUED);
			queue.add(task);
			inputLock.notifyAll();
		}
	}

	public void queueTask(TaskId id) {
		queueTask(buildTask(id));
	}

	static ComTask buildTask(TaskId id) {
		switch (id.type) {
		case PARAM:
			return new ComParamTask(id);
		case UPGRADE:
			return new ComUpgradeTask(id);
		case CODES:
			// Throws IllegalStateException for WRITE_CODES while CodesIO has no codes.
			return ComCodesTask.buildCodesTasks(id);
		case RECORD:
			return new ComRecordTask(id);
		default:
			return new ComTask(id);
		}
	}

	/** The current task and the queued ones, in order. */
	public List<ComTask> getTasks() {
		synchronized (inputLock) {
			List<ComTask> list = new ArrayList<>();
			if (current != null)
				list.add(current);
			list.addAll(queue);
			return list;
		}
	}

	/** Ends the current and every queued task as RESP_ERROR. */
	public void clearQueue() {
		List<ComTask> ended;
		synchronized (inputLock) {
			ended = new ArrayList<>(queue);
			queue.clear();
			if (current != null)
				ended.add(current);
			current = null;
		}
		// States are set after the lock is released, so the listeners of the ending tasks run
		// without inputLock held.
		for (ComTask t : ended)
			t.setState(ComTask.State.RESP_ERROR);
	}

	/** Greets the device at once. */
	public void startCom() {
		synchronized (inputLock) {
			// Zero makes now - lastHello exceed HELLO_INTERVAL_MS, so the next idle step queues
			// HELLO if the channel is open, no authorization runs and comOk is false.
			lastHello = 0;
			inputLock.notifyAll();
		}
	}

	public void packetReceived(Packet packet) {
		synchronized (inputLock) {
			received.add(packet);
			inputLock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (main.running) {
			Packet packet;
			synchronized (inputLock) {
				packet = received.poll();
				// Waits at most 20 ms, and only when there is nothing to do: no reply, and either
				// no current task with an empty queue or a current task not yet timed out.
				if (packet == null && (current == null ? queue.isEmpty() : !current.isTimedOut())) {
					try {
						inputLock.wait(20);
					} catch (InterruptedException e) {
					}
				}
			}
			try {
				if (packet != null)
					handle(packet);
				step();
			} catch (RuntimeException e) {
				XPrintF.xeprintfn("ComEngine: %s", e);
				e.printStackTrace();
				ComTask t = current;
				if (t != null)
					t.setState(ComTask.State.RESP_ERROR);
			}
		}
	}

	private void handle(Packet packet) {
		Packet.Type type = packet.getType();
		ComTask task = current;
		// Greeting replies are taken whatever their sequence number; only a current HELLO task is
		// handed the packet.
		if (type == Packet.Type.HelloOk || type == Packet.Type.BootOk) {
			if (task != null && task.getId() == TaskId.HELLO) {
				task.setLastInPacket(packet);
				task.parseInputPacket();
			}
			main.connectionOk(packet.getWord(0), packet.getWord(1), packet.getWord(2), type);
			return;
		}
		// Any current task fails, and authorize is called only while no authorization is already
		// under way.
		if (type == Packet.Type.AuthRequired) {
			if (task != null)
				task.setState(ComTask.State.RESP_ERROR);
			if (!main.authorization)
				main.authorize(packet.getWord(0), packet.getWord(1), packet.getWord(2), type);
			return;
		}
		// Every other reply must answer the current task's last sent packet, with the same
		// sequence number while the task is SENT; anything else is logged and dropped.
		if (task == null || task.getState() != ComTask.State.SENT || task.getLastSentPacket().getSeq() != packet.getSeq()) {
			XPrintF.xeprintfn("Unsolicited %s", packet);
			return;
		}
		task.setLastInPacket(packet);
		task.parseInputPacket();
	}

	private void step() {
		ComTask task = current;
		if (task != null && task.isTimedOut()) {
			XPrintF.xeprintfn("%s: no answer", task.getName());
			// processTimeout runs before the task is ended as RESP_ERROR.
			task.processTimeout();
			task.setState(ComTask.State.RESP_ERROR);
		}
		if (task != null && task.isDone()) {
			synchronized (inputLock) {
				if (current == task)
					current = null;
			}
			// Only failed PASSWORD tasks count; once the static counter reaches PASSWORD_MAX_RETRY
			// the stored password is dropped, and nothing here resets the counter.
			if (task.getId() == TaskId.PASSWORD && task.getState() == ComTask.State.RESP_ERROR
					&& ++MAIN.passwordRetryCount >= MAIN.PASSWORD_MAX_RETRY)
				main.password = null;
		}
		synchronized (inputLock) {
			if (current != null)
				return;
			current = queue.poll();
		}
		if (current != null) {
			// A task with no packet ends as RESP_OK at once, as a plain ComTask does for an id
			// that adds none.
			if (current.hasOutPacket())
				current.sendNextPacket();
			else
				current.setState(ComTask.State.RESP_OK);
			return;
		}
		long now = System.currentTimeMillis();
		// Idle traffic stops while the channel is closed or authorization runs.
		if (!isChannelOpen() || main.authorization)
			return;
		// Until a greeting reply sets comOk, HELLO goes out once per HELLO_INTERVAL_MS; after
		// that, in online mode, status is polled once per STATUS_INTERVAL_MS.
		if (!main.comOk) {
			if (now - lastHello >= HELLO_INTERVAL_MS) {
				lastHello = now;
				queueTask(new ComTask(TaskId.HELLO));
			}
		} else if (main.getOnlineMode() && main.AUTO_STATUS_TASKS && now - lastStatus >= STATUS_INTERVAL_MS) {
			lastStatus = now;
			queueStatusTask();
		}
	}

	/** Queues the status task of the group whose panel is on screen. */
	private void queueStatusTask() {
		if (main.mainPanel == null)
			return;
		Object active = main.mainPanel.activePanel();
		for (ParamGroup pg : main.paramControl.groups) {
			if (pg.getPanel() == active) {
				ComTask status = pg.getStatusTask();
				// A group whose status task is IDLE has nothing to poll.
				if (status.getId() != TaskId.IDLE)
					queueTask(status);
				return;
			}
		}
	}
}
