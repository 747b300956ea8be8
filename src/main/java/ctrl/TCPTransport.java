/*
 * Reads a connected client socket byte by byte into the parser on its own thread, after telling
 * main that a channel opened. The loop ends on end of stream, on a read error, on close(), or when
 * no byte arrives for timeoutMs; the socket is then closed and the comm panel refreshed.
 */
package ctrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import util.Common;
import util.Time;
import util.XPrintF;

/**
 * The channel over a TCP client socket; it closes when the client is silent for timeoutMs.
 */
public class TCPTransport extends TransportLayer {

	final int idx;
	final Socket socket;
	final int timeoutMs;
	final XPrintF printer;
	private volatile boolean open = true;

	public TCPTransport(MAIN main, int idx, Socket socket, int timeoutMs, InputParser parser, XPrintF printer) {
		super(main, parser);
		this.idx = idx;
		this.socket = socket;
		this.timeoutMs = timeoutMs;
		this.printer = printer;
	}

	@Override
	public void run() {
		main.channelOpened();
		try {
			// With a timeout of 0 the socket waits without limit, so an idle client is never
			// closed.
			socket.setSoTimeout(timeoutMs);
			InputStream in = socket.getInputStream();
			int b;
			while (open && (b = in.read()) >= 0)
				parser.parse(b);
		} catch (SocketTimeoutException e) {
			printer.printfn(Common.colorTCPIn, Time.timestamp() + " [" + idx + "] Client idle, closing");
		} catch (IOException e) {
			if (open)
				printer.eprintfn("[%d] %s", idx, e.getMessage());
		}
		close();
		printer.printfn(Common.colorTCPIn, Time.timestamp() + " [" + idx + "] Client disconnected");
		main.mainPanel.comPanel.update();
	}

	@Override
	public boolean isOpen() {
		// Also false once the socket itself was closed.
		return open && !socket.isClosed();
	}

	@Override
	public void close() {
		open = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void write(byte[] data) {
		try {
			// Write errors are only logged, so PacketSender never learns of them.
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			printer.eprintfn("[%d] write: %s", idx, e.getMessage());
		}
	}
}
