/*
 * Sends frames on its own thread. send numbers and queues them under outputLock, and run takes
 * them in order and writes them to whichever transport main.chTCP() selects, TCP or serial.
 */
package ctrl;

import ctrl.tasks.Packet;

import java.util.LinkedList;

import util.XPrintF;

/**
 * Sends queued frames, numbered in order, through the open channel.
 */
public class PacketSender implements Runnable {

	final MAIN main;
	public final Object outputLock = new Object();
	private final LinkedList<Packet> queue = new LinkedList<>();
	private int seq;

	public PacketSender(MAIN main) {
		this.main = main;
	}

	/** Gives the packet its sequence number and queues it. */
	public void send(Packet packet) {
		synchronized (outputLock) {
			// Numbers run 1, 2, ... 0xFFFF, then wrap to 0; the number is written into the packet
			// object itself, the one ComEngine later compares with the reply's.
			seq = (seq + 1) & 0xFFFF;
			packet.setSeq(seq);
			queue.add(packet);
			outputLock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (main.running) {
			Packet packet;
			synchronized (outputLock) {
				packet = queue.poll();
				if (packet == null) {
					try {
						outputLock.wait(100);
					} catch (InterruptedException e) {
					}
					continue;
				}
			}
			TransportLayer transport = main.chTCP() ? main.tcpTransport : main.transport;
			// A frame taken while the chosen channel is closed is dropped, not kept.
			if (transport == null || !transport.isOpen())
				continue;
			if (MAIN.DEBUG_PACKETS || main.showAll)
				XPrintF.xprintfn("OUT %s", packet);
			transport.write(packet.toBytes());
		}
	}
}
