package ctrl;

import ctrl.tasks.ComTask;
import ctrl.tasks.ComUpgradeTask;
import ctrl.tasks.Packet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import util.XPrintF;

/**
 * The firmware file split into pages of the size the bootloader reports, and the page the upgrade
 * has reached.
 */
public class UpgradeInfo {

	/** Page size assumed until the device reports its own in BootRecordExt. */
	public static final int DEFAULT_PAGE_SIZE = 256;

	final MAIN main;

	private byte[] firmware;
	/**
	 * Volatile fields are read by other threads while the engine thread updates them.
	 */
	private volatile int pageSize = DEFAULT_PAGE_SIZE;
	private volatile long maxPages, pagesReceived;
	// the page the next UPGRADE_PAGE task sends
	private volatile int page;
	private ComUpgradeTask pageTask;

	public UpgradeInfo(MAIN main) {
		this.main = main;
	}

	public void load(File file) throws IOException {
		firmware = Files.readAllBytes(file.toPath());
	}

	public boolean isLoaded() {
		return firmware != null;
	}

	public int getSize() {
		return firmware == null ? 0 : firmware.length;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		// Rounds up: 1000 bytes in 256-byte pages make 4 pages, the last one 232 bytes.
		return (getSize() + pageSize - 1) / pageSize;
	}

	/** The largest number of pages the bootloader takes; 0 until it reports it. */
	public long getMaxPages() {
		return maxPages;
	}

	/** Pages the device has accepted since start(). */
	public int getPage() {
		return page;
	}

	/** Sends the pages again from the first one. */
	public void start() {
		page = 0;
	}

	/** Adds the UpgradePage frame of the next page: u32 page number, then its bytes. */
	public void buildTask(ComUpgradeTask task) {
		// The last page carries only the bytes left, so it can be shorter than pageSize.
		int from = page * pageSize;
		int to = Math.min(from + pageSize, getSize());
		List<Integer> payload = new ArrayList<>();
		Packet.addWord(payload, page);
		for (int i = from; i < to; i++)
			payload.add(firmware[i] & 0xFF);
		pageTask = task;
		task.addOutPacket(new Packet(Packet.Type.UpgradePage, payload));
	}

	public void parseBootrecExt(Packet packet) {
		// A missing or zero size keeps the previous one; getWord gives 0 for fields the frame
		// lacks.
		if (packet.getWord(0) > 0)
			pageSize = (int) packet.getWord(0);
		maxPages = packet.getWord(1);
		pagesReceived = packet.getWord(2);
		XPrintF.xprintfn("Bootloader: page size %d, max pages %d, pages received %d", pageSize, maxPages, pagesReceived);
	}

	/** Ok moves to the next page; any other reply ends the page's task, and so the upgrade, as failed. */
	public void parseResponse(Packet packet) {
		// Any reply other than Ok, even a well-formed one, fails the task.
		if (packet.getType() == Packet.Type.Ok) {
			page++;
		} else {
			XPrintF.xeprintfn("Page %d: unexpected reply %s", page, packet.getType());
			pageTask.setState(ComTask.State.RESP_ERROR);
		}
	}
}
