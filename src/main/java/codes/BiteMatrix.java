package codes;

import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * Readers of little-endian numbers from a byte list; each moves pos past what it read.
 */
public class BiteMatrix {

	/**
	 * Masks to 0–255, so elements above a byte are cut to their low 8 bits.
	 */
	public static int get8(List<Integer> raw, IntHolder pos) {
		return raw.get(pos.value++) & 0xFF;
	}

	/**
	 * Java evaluates the left operand first, so the first byte is the low one: 0x34, 0x12 gives
	 * 0x1234.
	 */
	public static int get16(List<Integer> raw, IntHolder pos) {
		return get8(raw, pos) | (get8(raw, pos) << 8);
	}
}
