/*
 * Enumerates output functions, each with a code, a display name and a durSettable flag; get maps a
 * code back to a constant, and outputValues lists the choices allowed under the global MAIN.isCA
 * flag.
 */
package rep;

import ctrl.MAIN;

import java.util.Arrays;
import java.util.Vector;

public enum OutputType
{
    Off(0x00, "Wyłączone"),
    Siren(0x01, "Syrena", true),
    Armed(0x02, "System uzbrojony (stan)"),
    Disarmed(0x03, "System rozbrojony (stan)"),
    ArmingChanged(0x04, "Zmiana stanu uzbrojenia (szczeknięcie)", true),
    ExitDelay(0x05, "Czas na wyjście"),
    EntryDelay(0x06, "Czas na rozbrojenie po wejściu"),
    Acknowledge(0x07, "Potwierdzenie dostarczenia alarmu", true),
    RadioFault(0x08, "Sygnalizacja awarii GSM"),
    GeneralFault(0x09, "Sygnalizacja awarii systemu"),
    SirenArmingChanged(0x0B, "Zmiana stanu uzbrojenia (szczeknięcie) i syrena"),
	RemoteControlMonostabile(0x0C,"Zdalne sterowanie monostabilne"),
	RemoteControlBistabile(0x0D,"Zdalne sterowanie bistabilne"),
	Mirror(0x0F,"Lustrzana"),
	LowBat(0x10, "Słaba bateria"),
	Assult(0x12, "Napad"),
	Sabotage(0x13, "Sabotaż"),
	NoAck(0x14, "Awaria komunikacji"),
	Unknown(0xFF, "Brak danych");

    public int code;
    public String name;
    /**
     * Stays false for constants built with the two-argument constructor; only Siren, ArmingChanged
     * and Acknowledge set it to true.
     */
    public boolean durSettable;

    private OutputType(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    private OutputType(int code, String name, boolean durSettable)
    {
        this.code = code;
        this.name = name;
        this.durSettable = durSettable;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Returns the first constant with a matching code, else Unknown; the codes skip 0x0A, 0x0E and
     * 0x11, so those values also resolve to Unknown.
     */
    public static OutputType get(int code)
    {
        for (OutputType m : OutputType.values())
        {
            if (m.code == code) return m;
        }

        return OutputType.Unknown;
    }
    
    public static Vector<OutputType> outputValues()
    {
  	  Vector<OutputType> vec;
  	  if (MAIN.isCA)
  	  {
  		// Relies on Unknown being declared last, since the setSize below removes exactly one entry
  		// from the end.
  		vec = new Vector<OutputType>(Arrays.asList(OutputType.values()));
  		// drop the trailing Unknown entry
  		vec.setSize(vec.size()-1); 
  	  }
  	  else 
  	  {
  		// Without CA only these five functions are offered, in this order.
  		vec = new Vector<OutputType>();
  		vec.add(Off);
  		vec.add(RadioFault);
  		vec.add(Mirror);
  		vec.add(RemoteControlMonostabile);
  		vec.add(RemoteControlBistabile);
  	  }
  	 return vec;
    }
}
