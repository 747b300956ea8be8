/*
 * Runs a serial port as the device channel on its own thread. run opens the port at comBaud with 8
 * data bits, 1 stop bit and no parity, then feeds every received byte to the parser until open is
 * cleared. callBack is called once when opening fails; after a successful open it is called once
 * then and once more after reading stops.
 */
package ctrl;

import jssc.SerialPort;
import jssc.SerialPortException;

import util.CallBack;
import util.Common;
import util.XPrintF;

/**
 * The serial port channel.
 */
public class ComTransport extends TransportLayer {

	public static final Integer[] BaudRates = { 9600, 19200, 38400, 57600, 115200, 230400 };

	public final String comPort;
	public final int comBaud;
	private final CallBack callBack;
	private final SerialPort serialPort;
	private volatile boolean open;

	public ComTransport(MAIN main, String comPort, int comBaud, InputParser parser, CallBack callBack) {
		super(main, parser);
		this.comPort = comPort;
		this.comBaud = comBaud;
		this.callBack = callBack;
		serialPort = new SerialPort(comPort);
	}

	@Override
	public void run() {
		try {
			serialPort.openPort();
			serialPort.setParams(comBaud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, false, false);
		} catch (SerialPortException e) {
			XPrintF.xeprintfn("Cannot open %s: %s", comPort, e.getExceptionType());
			close();
			callBack.call();
			return;
		}
		open = true;
		XPrintF.xprintfn(Common.colorGreen, "Port %s opened", comPort);
		callBack.call();
		main.channelOpened();

		while (open) {
			try {
				// readBytes gives null when nothing is waiting, so the loop sleeps 5 ms rather
				// than spinning.
				byte[] data = serialPort.readBytes();
				if (data == null) {
					Common.msleep(5);
					continue;
				}
				for (byte b : data)
					parser.parse(b & 0xFF);
			} catch (SerialPortException e) {
				// Any read error ends the loop through close; an error that arrives after close()
				// was already called is not logged.
				if (open)
					XPrintF.xeprintfn("Port %s: %s", comPort, e.getExceptionType());
				close();
			}
		}
		callBack.call();
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public synchronized void close() {
		open = false;
		try {
			if (serialPort.isOpened())
				serialPort.closePort();
		} catch (SerialPortException e) {
		}
	}

	@Override
	public void write(byte[] data) {
		try {
			serialPort.writeBytes(data);
		} catch (SerialPortException e) {
			XPrintF.xeprintfn("Port %s write: %s", comPort, e.getExceptionType());
		}
	}
}
