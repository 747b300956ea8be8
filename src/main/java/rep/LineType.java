/*
 * Enumerates input line types, each with a bit-coded code, a display name and a list id. get maps
 * a code back to a constant, and the is... helpers classify a code by its bits. selectableValues
 * builds the options for a line from the global MAIN.isCA and MAIN.isRF flags. In each code, bits
 * 4–7 select the family (0x1 plain, 0x2 timed, 0x3 24H, 0x4 arming, 0x5 tracking). Bit 0 marks NC,
 * bit 1 marks EOL and bit 2 marks 2EOL.
 */
package rep;

import ctrl.MAIN;

import java.util.Vector;

public enum LineType
{
	Off(0x0000, "Wyłączona", 0),
	NO(0b0000000000010000, "Dwustanowa, NO", 1),
	NC(0b0000000000010001, "Dwustanowa, NC", 2),
	_1EOL_NC(0b0000000000010011, "EOL, NC", 3),
	_1EOL_NO(0b0000000000010010, "EOL, NO", 4),
	_2EOL_NC(0b0000000000010101, "2EOL, NC", 5),
	_2EOL_NO(0b0000000000010100, "2EOL, NO", 6),
	Timed_NO(0b0000000000100000, "Czasowa, resetowana zwarciem", 7),
	Timed_NC(0b0000000000100001, "Czasowa, resetowana rozwarciem", 8),
	Timed_1EOL_NC(0b0000000000100011, "Czasowa EOL, resetowana rozwarciem", 9),
	Timed_1EOL_NO(0b0000000000100010, "Czasowa EOL, resetowana zwarciem", 10),
	Timed_2EOL_NC(0b0000000000100101, "Czasowa 2EOL, resetowana rozwarciem", 11),
	Timed_2EOL_NO(0b0000000000100100, "Czasowa 2EOL, resetowana zwarciem", 12),
	Alarm24H_NO(0b0000000000110000, "Napadowa24H, NO", 13),
	Alarm24H_NC(0b0000000000110001, "Napadowa24H, NC", 14),
	Alarm24H_NC_EOL(0b0000000000110011, "Napadowa24H, EOL NC", 15),
	Alarm24H_NO_EOL(0b0000000000110010, "Napadowa24H, EOL NO", 16),
	Alarm24H_NC_2EOL(0b0000000000110101, "Napadowa24H, 2EOL NC", 17),
	Alarm24H_NO_2EOL(0b0000000000110100, "Napadowa24H, 2EOL NO", 18),
	Arming_NO(0b0000000001000000, "Uzbrajanie, aktywne zwarciem", 20),
	Arming_NC(0b0000000001000001, "Uzbrajanie, aktywne rozwarciem", 21),
	Arming_NC_1EOL(0b0000000001000011, "Uzbrajenie EOL, aktywne rozwarciem", 22),
	Arming_NO_1EOL(0b0000000001000010, "Uzbrajenie EOL, aktywne zwarciem", 23),
	Arming_NC_2EOL(0b0000000001000101, "Uzbrajenie 2EOL aktywne rozwarciem", 24),
	Arming_NO_2EOL(0b0000000001000100, "Uzbrajanie 2EOL aktywne zwarciem", 25),
	Tracking_NO(0b0000000001010000, "Śledząca NO", 30),
	Tracking_NC(0b0000000001010001, "Śledząca NC", 31),
	Tracking_NO_1EOL(0b0000000001010010, "Śledząca EOL aktywne zwarciem", 32),
	Tracking_NC_1EOL(0b0000000001010011, "Śledząca EOL aktywne rozwarciem", 33),
	Tracking_NO_2EOL(0b0000000001010100, "Śledząca 2EOL aktywne zwarciem", 34),
	Tracking_NC_2EOL(0b0000000001010101, "Śledząca 2EOL aktywne rozwarciem", 35),
	AlarmLineArming_Remote(0b0000000001000110, "Uzbrajanie z pilota", 36),
	/**
	 * Unknown is get's fallback; its code 0xFF masks to 0xF0, so every family test below is false
	 * for it, and its id 255 lies outside the 0–18 range that selectableValues admits.
	 */
	Unknown(0xFF, "Brak danych",0xFF);
	
    /**
     * id is not the ordinal: it skips 19 and 26–29, and selectableValues filters on it.
     */
    public int code, id;
    public String name;

    private LineType(int code, String name, int id)
    {
        this.code = code;
        this.name = name;
        this.id = id;
    }
    
    public String toString()
    {
        return name;
    }
    
    /**
     * Linear scan that returns the first constant whose code matches; any code with no match
     * yields Unknown rather than null.
     */
    public static LineType get(int code)
    {
        for (LineType m : LineType.values())
        {
            if (m.code == code) return m;
        }
        
        return LineType.Unknown;
    }
    
    public static Vector<LineType> selectableValues(int index)
    {
    	Vector<LineType> l = new Vector<LineType>();
    	if (MAIN.isCA)
    	{
	  	    	// In CA mode the list keeps declaration order: ids 0–18 (Off through the 24H
	  	    	// types) for every line, plus the arming types only for line index 0; tracking
	  	    	// types are never offered.
	  	    	for (LineType type : LineType.values())
	  	    	{
	  	    		if (type.id >= 0 && type.id <= 18)
	  	    			l.add(type);
	  	    		if (index == 0)	
	  	    		{
		  	    		if (LineType.isArmingLine(type))
		  	    			l.add(type);
		  	    		// This runs in the same iteration that added AlarmLineArming_Remote, so
		  	    		// without RF that type never stays in the list.
		  	    		if (!MAIN.isRF)
		  	    			l.removeElement(AlarmLineArming_Remote);
	  	    		}
	  	    	}
	  	    	return l;
    	}
    	// Outside CA mode only these three fixed choices are offered, in this order.
    	l.add(LineType.NO);
    	l.add(LineType.NC);
    	l.add(LineType.Off);
    	return l;
    }
    
    public static boolean isArmingLine(LineType type)
    {
    	// Example: Arming_NC_1EOL has code 0x43, and 0x43 & 0xF0 = 0x40, so it counts as arming;
    	// AlarmLineArming_Remote (0x46) does too.
    	if ((type.code&0xF0) == 0x40)
    		return true;
    	else
    		return false;
    }
    public static boolean isTrackingLine(LineType type)
    {
    	if ((type.code&0xF0) == 0x50)
    		return true;
    	else
    		return false;
    }
    public static boolean isArmingLine(long code)
    {
    	if ((code&0xF0) == 0x40)
    		return true;
    	else
    		return false;
    }
    public static boolean isTrackingLine(long code)
    {
    	if ((code&0xF0) == 0x50)
    		return true;
    	else
    		return false;
    }
    public static boolean is24hLine(long code)
    {
    	if ((code&0xF0) == 0x30)
    		return true;
    	else
    		return false;
    }
    public static boolean isTimedLine(long code)
    {
    	// Timed codes 0x20–0x25 pass; 24H codes fail because bit 4 is also set (0x30), and arming
    	// 0x40 or tracking 0x50 fail because bit 5 is clear.
    	if ((((code>>5)&0x1)==0x1)&&(((code>>4)&0x1) != 0x1)) // bit 5 set, bit 4 clear
    		return true;
    	else return false;
    }
}
