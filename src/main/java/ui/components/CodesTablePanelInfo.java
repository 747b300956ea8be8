package ui.components;

import codes.CodesIO;

import ctrl.MAIN;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import util.Common;

/**
 * Says whether the codes table holds the codes read from the device, changed ones or none, in
 * words and by its background.
 */
public class CodesTablePanelInfo extends JLabel {

	/**
	 * Written off the event thread and read on the next call, hence volatile.
	 */
	private volatile CodesIO.State shown;

	public CodesTablePanelInfo() {
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		// shown starts null, so this first call always sets the text and colour.
		updateColor();
	}

	/** Called off the event thread every 100 ms: touches Swing only when the state changed. */
	public void updateColor() {
		// Before MAIN exists the label shows the NONE state.
		CodesIO codes = MAIN.get() == null ? null : MAIN.get().codes;
		final CodesIO.State state = codes == null ? CodesIO.State.NONE : codes.getState();
		// An unchanged state queues nothing, so a call every 100 ms costs no Swing work.
		if (state == shown)
			return;
		shown = state;
		Common.runOnEDT(new Runnable() {
			public void run() {
				String text;
				Color color;
				switch (state) {
				case READ:
					text = "Kody zgodne z kodami w urządzeniu";
					color = Common.colorGreenBackground;
					break;
				case CHANGED:
					text = "Kody zmienione, nie zapisane w urządzeniu";
					color = Common.colorYellowBackground;
					break;
				// Covers NONE and any other state.
				default:
					text = "Brak kodów: odczytaj je z urządzenia lub przywróć domyślne";
					color = Common.colorRedBackground;
				}
				setText(text);
				setBackground(color);
			}
		});
	}
}
