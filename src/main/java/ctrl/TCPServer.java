/*
 * Accepts TCP clients when full control is on. run first polls until a console is assigned, then
 * opens the server socket and loops on accept. It hands each client to a new TCPTransport and
 * InputParser, stores them in MAIN's shared fields and starts each transport on its own thread.
 * stop and isStopped share the instance lock; stop closes the socket, which ends a blocked accept
 * so the loop can exit.
 */
package ctrl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import ui.components.ConsolePane;

import util.Common;
import util.Time;
import util.XPrintF;

public class TCPServer implements Runnable
{
	final MAIN main;
	protected int port;
	/**
	 * Starts at 0 and goes up by one for each accepted client; it labels the log lines and the
	 * parser of that client.
	 */
	protected int connectionIdx;
	protected ServerSocket serverSocket = null;
	protected boolean isStopped = false;
	protected Thread runningThread = null;
	public ConsolePane console;

	XPrintF printer = new XPrintF();

	public TCPServer(final MAIN main, final int port)
	{
		this.main = main;
		this.port = port;
	}

	public void run()
	{
		MAIN.get().mainPanel.recordPanel.setEnableReadingRecordsFromFile(false);

		// Without full control the thread ends here, after only turning off reading records from
		// file.
		if (!MAIN.fullControl)
			return;

		synchronized (this)
		{
			runningThread = Thread.currentThread();
		}

		// Czekaj na przypisanie lokalnej konsoli
		while (true)
		{
			// Polls every 100 ms; a stop during this wait ends the thread without opening a
			// socket.
			if (console != null)
			{
				printer.setLocalConsole(console);
				printer.printfn("Opening TCP server socket on port %d", port);
				break;
			}

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}

			if (isStopped())
			{
				printer.eprintfn("Could not open local console");
				return;
			}
		}

		// Opened under the lock stop() takes, so a stop that came first or comes meanwhile closes it.
		synchronized (this)
		{
			serverSocket = openServerSocket(port);
			if (isStopped)
				stop();
		}
		// On failure MAIN's server reference is cleared so the panel no longer shows a running
		// server.
		if (serverSocket == null)
		{
			printer.eprintfn("Cannot open port %d!\nServer stopped", port);
			main.tcpServer = null;
			main.mainPanel.comPanel.update();
			return;
		}

		printer.printfn("Server running");
		main.mainPanel.comPanel.update();


		//======KONCOWA PETLA SERWERA
		
		while (!isStopped())
		{
			Socket clientSocket = null;
			try
			{
				clientSocket = this.serverSocket.accept();
			}
			catch (IOException e)
			{
				// stop closes the socket, which makes accept throw; the stop flag tells shutdown
				// apart from a real accept error, which is logged before the loop goes on.
				if (isStopped())
					break;

				printer.eprintfn("Error accepting client connection: %s", e.getMessage());
				continue;
			}

			printer.printfn(Common.colorTCPIn, Time.timestamp() + " [" + connectionIdx + "] Client connected from " + clientSocket.getRemoteSocketAddress().toString());

			// Each client replaces main.tcpTransport and main.tcpParser; the timeout 30 * 60 *
			// 1000 is 1,800,000 ms, that is 30 minutes.
			main.tcpTransport = new TCPTransport(main, connectionIdx, clientSocket, 30 * 60 * 1000,
					main.tcpParser = new InputParser(main, connectionIdx), printer);

			new Thread(main.tcpTransport).start();

			main.mainPanel.comPanel.update();
			connectionIdx++;
		}
		
		printer.printfn("TCP server stopped");
		main.mainPanel.comPanel.update();
	}

	public synchronized boolean isStopped()
	{
		return isStopped;
	}

	public synchronized void stop()
	{
		if (!isStopped)
			XPrintF.xprintfn(Common.colorTCPIn, "TCP Server shutdown");

		this.isStopped = true;
		try
		{
			if (serverSocket != null)
				serverSocket.close();
		}
		catch (IOException e)
		{
			// A failure to close is rethrown unchecked to the caller of stop.
			throw new RuntimeException("Error closing server", e);
		}

	}

	/**
	 * Returns null when binding fails, for example when the port is already in use, and logs the
	 * message.
	 */
	private static ServerSocket openServerSocket(int port)
	{
		try
		{
			return new ServerSocket(port);
		}
		catch (IOException e)
		{
			XPrintF.xeprintfn(e.getMessage());
		}

		return null;
	}

}
