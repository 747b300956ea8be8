/*
 * Enumerates remote-control button functions that carry display names only, with no numeric codes;
 * pilotFunctionValues returns a new Vector of every constant in declaration order.
 */
package rep;

import java.util.Arrays;
import java.util.Vector;

public enum PilotFunctionType {
	NO_FUNCTION("Brak funkcji"),
	PANIC("Napad"),
	TURN_ON_OUT1("Zał. Wy1"),
	TURN_ON_OUT2("Zał. Wy2"),
	ALLWAYS_ARM("Zawsze Uzbrajaj"),
	ALLWAYS_DISARM("Zawsze rozbrajaj"),
	CHANGE_ARM_STATE("Zmiana uzb/rozb"),
	UNKNOWN("NIEZNANY");
	
	private String name;
	private PilotFunctionType(String name){
		this.name = name;
	}
	
	 public String toString()
	    {
	        return name;
	    }
	
	 public static Vector<PilotFunctionType> pilotFunctionValues()
	    {
	  	  Vector<PilotFunctionType> vec = new Vector<PilotFunctionType>();
	  	  	// Unlike OutputType.outputValues, this list keeps the UNKNOWN entry.
	  	  	vec.addAll(Arrays.asList(PilotFunctionType.values()));
	  		 
	  	 return vec;
	    }
}
