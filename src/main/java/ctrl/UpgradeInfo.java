package ctrl;

import ctrl.tasks.ComUpgradeTask;
import ctrl.tasks.Packet;

public class UpgradeInfo {

	final MAIN main;

	public UpgradeInfo(MAIN main) {
		this.main = main;
	}

	public void buildTask(ComUpgradeTask task) {
	}

	public void parseBootrecExt(Packet packet) {
	}

	public void parseResponse(Packet packet) {
	}
}
