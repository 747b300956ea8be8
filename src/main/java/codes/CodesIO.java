package codes;

import java.util.List;

public class CodesIO {

	final Device device;

	public CodesIO(Device device) {
		this.device = device;
	}

	public void resetCodesToDefault() {
	}

	public List<Integer> generateCodesBlock() {
		return null;
	}

	public void parseCodesBlock(List<Integer> block) {
	}
}
