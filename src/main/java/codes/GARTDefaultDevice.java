package codes;

public class GARTDefaultDevice {

	public Device createDevice() {
		return new Device();
	}
}
