package ctrl.tasks;

import codes.CodesIO;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.List;

import util.XPrintF;

/**
 * Reads the codes block into MAIN's CodesIO (CodesQuery, answered CodesData) or writes its
 * current codes (CodesWrite, answered Ok).
 */
public class ComCodesTask extends ComTask {

	/** The block a write sends. */
	private final List<Integer> block;

	/**
	 * One packet per task. A read sends an empty payload, a write sends the block.
	 */
	private ComCodesTask(TaskId id, Packet.Type type, List<Integer> block) {
		super(id);
		this.block = block;
		addOutPacket(new Packet(type, block));
	}

	/** Throws IllegalStateException for a write while there are no codes. */
	public static ComCodesTask buildCodesTasks(TaskId id) {
		switch (id) {
		case READ_CODES:
			return new ComCodesTask(id, Packet.Type.CodesQuery, new ArrayList<>());
		case WRITE_CODES:
			// The block is built when the task is built, so later code edits are not sent with it.
			List<Integer> block = MAIN.get().codes.generateCodesBlock();
			if (block == null)
				throw new IllegalStateException("Brak kodów do zapisania");
			return new ComCodesTask(id, Packet.Type.CodesWrite, block);
		default:
			throw new IllegalArgumentException("Not a codes task: " + id);
		}
	}

	@Override
	public void parseResponse() {
		Packet in = getLastInPacket();
		CodesIO codes = MAIN.get().codes;
		try {
			if (getId() == TaskId.READ_CODES && in.getType() == Packet.Type.CodesData) {
				List<Integer> read = in.getPayload();
				// The same block becomes both the current codes and the device's copy, so the
				// state is READ.
				codes.parseCodesBlock(read);
				codes.setInDevice(read);
			} else if (getId() == TaskId.WRITE_CODES && in.getType() == Packet.Type.Ok) {
				// The block that was sent becomes the device's copy. Edits made after it was built
				// keep the state CHANGED.
				codes.setInDevice(block);
			} else {
				XPrintF.xeprintfn("%s: unexpected answer %s", getName(), in.getType());
				setState(State.RESP_ERROR);
			}
		} catch (IllegalArgumentException e) {
			XPrintF.xeprintfn("%s: %s", getName(), e.getMessage());
			setState(State.RESP_ERROR);
		}
	}
}
