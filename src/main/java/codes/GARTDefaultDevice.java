package codes;

/**
 * The events of the transmitter with Contact-ID style default codes: the first digit is the
 * qualifier (1 new event, 3 restore), the other three the event code.
 */
public class GARTDefaultDevice {

	/**
	 * The order of addEvent calls fixes the event numbers, and the codes block lists codes in that
	 * order. Reordering them moves every code to another event.
	 */
	public Device createDevice() {
		Device d = new Device();
		d.addEvent("Start systemu", 1305);
		d.addEvent("Alarm linii", 1130);
		d.addEvent("Koniec alarmu linii", 3130);
		d.addEvent("Sabotaż", 1137);
		d.addEvent("Koniec sabotażu", 3137);
		d.addEvent("Brak zasilania AC", 1301);
		d.addEvent("Powrót zasilania AC", 3301);
		d.addEvent("Niski stan akumulatora", 1302);
		d.addEvent("Akumulator naładowany", 3302);
		d.addEvent("Test okresowy", 1602);
		d.addEvent("Zmiana ustawień", 1306);
		d.addEvent("Alarm wygenerowany", 1140);
		d.addEvent("Awaria GSM", 1350);
		d.addEvent("Powrót GSM", 3350);
		return d;
	}
}
