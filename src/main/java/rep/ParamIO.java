package rep;

public class ParamIO {

	public static boolean saveParamsToFile() {
		return false;
	}

	public static boolean loadParamsFromFile() {
		return false;
	}
}
