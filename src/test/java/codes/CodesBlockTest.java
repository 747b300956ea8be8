/*
 * Checks that CodesIO builds no block until codes are set. It then checks the count-then-codes
 * layout of a block and that parsing a block gives back the same block.
 */
package codes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class CodesBlockTest {

	@Test
	void blockRoundTrip() {
		Device device = new GARTDefaultDevice().createDevice();
		CodesIO sender = new CodesIO(device);
		// No codes are set yet, so no block is built.
		assertNull(sender.generateCodesBlock());
		sender.resetCodesToDefault();
		sender.setCode(3, 65535);
		List<Integer> block = sender.generateCodesBlock();
		// u16 count, then one u16 code per event, little-endian
		assertEquals(2 + 2 * 14, block.size());
		assertEquals(List.of(14, 0), block.subList(0, 2));
		// The first default code, 1305, is sent low byte first.
		assertEquals(List.of(1305 & 0xFF, 1305 >> 8), block.subList(2, 4));

		CodesIO receiver = new CodesIO(device);
		receiver.parseCodesBlock(block);
		assertEquals(block, receiver.generateCodesBlock());
		assertEquals(65535, receiver.getCode(3));
		// Ten entries hold the count and only four codes, fewer than the 14 the count promises.
		assertThrows(IllegalArgumentException.class, () -> receiver.parseCodesBlock(block.subList(0, 10)));
	}
}
