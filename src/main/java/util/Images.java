package util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Window icons and output-state images, loaded from the class path.
 */
public class Images {

	/** Output states in the order of the list: off, on, unknown. */
	static final String[] OUTPUT_IMAGES = { "/images/output_off.png", "/images/output_on.png", "/images/output_unknown.png" };
	/**
	 * Icon sizes. A missing one is skipped.
	 */
	static final String[] ICONS = { "/images/icon16.png", "/images/icon32.png", "/images/icon64.png" };

	private static List<ImageIcon> outputsImageList;

	static Image load(String name) {
		try (InputStream in = Images.class.getResourceAsStream(name)) {
			// The result is null for a missing resource, for an IOException, or when ImageIO has
			// no reader for the data.
			return in == null ? null : ImageIO.read(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Leaves the list null when an image is missing. */
	public static void loadOutputsImagesList() {
		List<ImageIcon> list = new ArrayList<>();
		for (String name : OUTPUT_IMAGES) {
			Image image = load(name);
			if (image == null)
				return;
			list.add(new ImageIcon(image));
		}
		outputsImageList = list;
	}

	public static List<ImageIcon> getOutputsImageList() {
		return outputsImageList;
	}

	public static List<Image> loadIconList() {
		List<Image> list = new ArrayList<>();
		for (String name : ICONS) {
			Image image = load(name);
			if (image != null)
				list.add(image);
		}
		// This may be empty when no icon loads.
		return list;
	}
}
