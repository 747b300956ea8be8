package ctrl;

import ctrl.tasks.Packet;

import java.util.ArrayList;
import java.util.List;

import util.XPrintF;

/**
 * Assembles frames from the received bytes and hands each whole, intact one to ComEngine. A frame
 * with a bad CRC, an unknown type or another destination is dropped.
 */
public class InputParser {

	final MAIN main;
	final int idx;
	private List<Integer> frame = new ArrayList<>();

	public InputParser(MAIN main, int idx) {
		this.main = main;
		this.idx = idx;
	}

	public void parse(int b) {
		// Bytes before a 0xA5 are skipped, which is how the parser finds the next frame.
		if (frame.isEmpty() && b != Packet.START)
			return;
		frame.add(b);
		// The payload length sits in bytes 4–5, so nothing can be checked before 6 bytes.
		if (frame.size() < 6)
			return;
		int len = frame.get(4) | (frame.get(5) << 8);
		// Payloads above MAX_LEN − 12 = 1028 bytes are dropped, and the search restarts at the
		// next 0xA5.
		if (Packet.HEADER_LEN + len > Packet.MAX_LEN) {
			XPrintF.xeprintfn("Frame too long: %d", len);
			frame = new ArrayList<>();
			return;
		}
		if (frame.size() < Packet.HEADER_LEN + len)
			return;
		Packet packet = new Packet();
		// The parser starts a new list because the packet keeps this one.
		packet.raw = frame;
		frame = new ArrayList<>();
		if (MAIN.DEBUG_PACKETS || main.showAll)
			XPrintF.xprintfn("IN  %s", packet);
		// The frame is complete, so the CRC covers exactly the payload.
		if (packet.getType() == null || !packet.isCrcOk() || packet.getDestination() != MAIN.TERMINAL_ADDRESS) {
			XPrintF.xeprintfn("Frame dropped: %s", packet);
			return;
		}
		main.comEngine.packetReceived(packet);
	}
}
