package ctrl;

import java.nio.charset.StandardCharsets;

/**
 * A channel to the device: its thread reads bytes into its InputParser, PacketSender writes
 * frames through it.
 */
public abstract class TransportLayer implements Runnable {

	protected final MAIN main;
	protected final InputParser parser;

	protected TransportLayer(MAIN main, InputParser parser) {
		this.main = main;
		this.parser = parser;
	}

	public abstract boolean isOpen();

	public abstract void close();

	public abstract void write(byte[] data);

	public void writeString(String text) {
		// Characters outside ASCII are sent as '?'.
		write(text.getBytes(StandardCharsets.US_ASCII));
	}
}
