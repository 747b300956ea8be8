/*
 * Builds the outgoing bootloader and upgrade packets for a task according to its id, then
 * interprets the last received packet when the response arrives. The constructor queues one
 * command packet for most ids, but for UPGRADE_PAGE it lets the shared upgradeInfo object on MAIN
 * fill in the packets. parseResponse prints boot records, and extended records are first passed to
 * that same upgradeInfo object. Timeouts are ignored.
 */
package ctrl.tasks;

import ctrl.MAIN;

import util.Common;
import util.XPrintF;

public class ComUpgradeTask extends ComTask {
	
	public final static long ENTER_BOOTLOADER_CMD = 0x639AA894L;
	public final static long UPGRADE_RESET_CMD = 0x639AA894L;
	public final static long UPGRADE_INFO_CMD = 0x639AA893L;
	
	public final static long DEV_RESET_CMD = 0;
	
	/**
	 * Taken once at construction; both the constructor and parseResponse reach upgradeInfo through
	 * it.
	 */
	final MAIN main = MAIN.get();
	
	public ComUpgradeTask(TaskId id) {
		super(id);

		// Ids with no case here, such as TEST_U1 and TEST_U2, queue no packet.
		switch(id) {
			case ENTER_BOOTLOADER:
				// 0xABCD1234 sign-extended to long
				addOutPacket(Packet.buildBootloaderCommand(0xFFFFFFFFABCD1234L));
				break;
			case EXIT_BOOTLOADER:
				XPrintF.xprintfn(Common.colorRed, "EXIT_BOOTLOADER_EXT");
				addOutPacket(Packet.buildBootloaderCommandExt(DEV_RESET_CMD, 0));
				break;

			case READ_BOOT_RECORD:
				addOutPacket(Packet.buildBootloaderCommand(0xFFFFFFFFABCD1234L));
				break;

			case RESET_UPGRADE:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_RESET_CMD, DEV_RESET_CMD));
			break;

			case UPGRADE_INFO:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_INFO_CMD, 0));
			break;

			case UPGRADE_PAGE:
				// Unlike parseResponse, this has no null check, so upgradeInfo must already be set
				// before an UPGRADE_PAGE task is created, or a NullPointerException follows.
				main.upgradeInfo.buildTask(this);
				break;

			case TEST_U0:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_RESET_CMD, 0));
			break;

			case TEST_U3:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_RESET_CMD, 0));
				break;
				case TEST_U4:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_RESET_CMD, 0));
				break;
			case TEST_U5:
				addOutPacket(Packet.buildBootloaderCommandExt(UPGRADE_RESET_CMD, 0));
				break;
			default:
				break;
		}
	}

	@Override
	public void processTimeout() {
	}

	@Override
	public void parseResponse() {
		Packet.Type packetType;
		// Only the most recent incoming packet is examined.
		Packet packet = getLastInPacket();
		
		packetType = packet.getType();

		switch(getId()) {
			case TEST_U0:
			case TEST_U1:
			case TEST_U2:
			case TEST_U3:
			case TEST_U4:
			case TEST_U5:
			case ENTER_BOOTLOADER:
			case READ_BOOT_RECORD:
			case RESET_UPGRADE:
			case UPGRADE_INFO:
				// A plain record prints words 0–7. An extended record is parsed into upgradeInfo
				// first, then printed as 14 words grouped A (0–7), B (8–10) and C (11–13).
				if(packetType == Packet.Type.BootRecord) {
					XPrintF.xprintfn(Common.colorGreen, "Boot record: %08x,%08x,%08x,%08x,%08x,%08x,%08x,%08x",
							packet.getWord(0), packet.getWord(1),
							packet.getWord(2), packet.getWord(3),
							packet.getWord(4), packet.getWord(5),
							packet.getWord(6), packet.getWord(7));
				} else if(packetType == Packet.Type.BootRecordExt) {
					XPrintF.xprintfn(Common.colorRed, "\nPARSE BootRecordExt\n");
					main.upgradeInfo.parseBootrecExt(packet);
					
					XPrintF.xprintfn(Common.colorGreen, "Boot record A:%08x,%08x,%08x,%08x,%08x,%08x,%08x,%08x B:%08x,%08x,%08x C:%08x,%08x,%08x",
							packet.getWord(0), packet.getWord(1),
							packet.getWord(2), packet.getWord(3),
							packet.getWord(4), packet.getWord(5),
							packet.getWord(6), packet.getWord(7),
							
							packet.getWord(8), packet.getWord(9),
							packet.getWord(10), packet.getWord(11),
							packet.getWord(12), packet.getWord(13)
							);
				} else {
					XPrintF.xprintfn(Common.colorRed, "Unrecognized response!");
				}
			break;
		
			case UPGRADE_PAGE:
				// Skips parsing when no upgrade info exists.
				if( main.upgradeInfo == null ) break;
				main.upgradeInfo.parseResponse(packet);
			break;
			default:
				break;
		}
	}
}
