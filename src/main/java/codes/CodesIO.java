package codes;

import ctrl.tasks.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * The current event codes, one per event of the device, and the block that carries them: u16
 * count, then count × u16 code in event-number order, all little-endian. It keeps the codes the
 * device holds as well, so it can tell whether the current ones were changed.
 */
public class CodesIO {

	/**
	 * NONE until codes exist; READ and CHANGED compare the current codes with the device's copy.
	 */
	public enum State {
		NONE, READ, CHANGED
	}

	/**
	 * setCode keeps only the low 16 bits, the width one code has in the block.
	 */
	public static final int MAX_CODE = 0xFFFF;

	final Device device;
	private int[] codes;
	private int[] deviceCodes;

	public CodesIO(Device device) {
		this.device = device;
	}

	/**
	 * After a reset there is no device copy yet, so getState reports CHANGED until a read or
	 * write.
	 */
	public synchronized void resetCodesToDefault() {
		codes = new int[device.getEventCount()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = device.getDefaultCode(i);
	}

	/** The block of the current codes; null until codes were read or reset. */
	public synchronized List<Integer> generateCodesBlock() {
		if (codes == null)
			return null;
		List<Integer> block = new ArrayList<>();
		Packet.addShort(block, codes.length);
		for (int code : codes)
			Packet.addShort(block, code);
		return block;
	}

	/** Takes the codes of a block; a block that does not fit the device is refused. */
	public synchronized void parseCodesBlock(List<Integer> block) {
		// decode throws before assigning, so a refused block leaves the current codes as they
		// were.
		codes = decode(block);
	}

	/** Notes the block as the one the device holds. */
	public synchronized void setInDevice(List<Integer> block) {
		deviceCodes = decode(block);
	}

	int[] decode(List<Integer> block) {
		int n = device.getEventCount();
		// The size must be exact: with 14 events the block is 2 + 2 × 14 = 30 bytes.
		if (block == null || block.size() != 2 + 2 * n)
			throw new IllegalArgumentException("Nieprawidłowy blok kodów zdarzeń");
		IntHolder pos = new IntHolder(0);
		// The count must equal the device's event count, not just agree with the block size.
		if (BiteMatrix.get16(block, pos) != n)
			throw new IllegalArgumentException("Nieprawidłowy blok kodów zdarzeń");
		int[] c = new int[n];
		for (int i = 0; i < n; i++)
			c[i] = BiteMatrix.get16(block, pos);
		return c;
	}

	/** The code of the event; null while there are no codes. */
	public synchronized Integer getCode(int number) {
		return codes == null ? null : codes[number];
	}

	public synchronized void setCode(int number, int code) {
		// Throws NullPointerException while there are no codes. Example: 0x12345 is stored as
		// 0x2345.
		codes[number] = code & MAX_CODE;
	}

	/** NONE without codes, READ while they are the ones the device holds, else CHANGED. */
	public synchronized State getState() {
		if (codes == null)
			return State.NONE;
		// A null device copy never equals the current codes, so codes that were never read or
		// written count as CHANGED.
		return Arrays.equals(codes, deviceCodes) ? State.READ : State.CHANGED;
	}
}
