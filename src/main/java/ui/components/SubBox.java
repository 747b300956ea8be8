package ui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines up rows of components in columns of equal width. A component of a row that has no parent
 * yet is put before the next one of the row that has.
 */
public class SubBox {

	/**
	 * Components with no placed right-hand neighbour go here. setParent redirects later rows.
	 */
	private Container parent;
	private final List<Component[]> rows = new ArrayList<>();
	private int minW;

	public SubBox(Container parent) {
		this.parent = parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public SubBox add(Component... row) {
		// The row is walked from right to left, so row[i + 1] is already placed when row[i] is
		// handled. For (a, b, c) with only c in a panel, b goes just before c, then a just before
		// b.
		for (int i = row.length - 1; i >= 0; i--) {
			if (row[i].getParent() != null)
				continue;
			Component next = i + 1 < row.length ? row[i + 1] : null;
			if (next != null && next.getParent() != null) {
				Container c = next.getParent();
				int idx = 0;
				// next has this parent, so the search ends at its index.
				while (c.getComponent(idx) != next)
					idx++;
				c.add(row[i], idx);
			} else {
				parent.add(row[i]);
			}
		}
		// The whole row is kept for syncW, including the components that already had a parent.
		rows.add(row);
		return this;
	}

	/** The smallest width the next synchronised column gets. */
	public SubBox minW(int w) {
		minW = w;
		return this;
	}

	/** Gives the column the width of its widest member; a column no row has is ignored. */
	public SubBox syncW(int column) {
		int w = minW;
		// minW is used once, by this column only.
		minW = 0;
		for (Component[] row : rows)
			if (column < row.length)
				w = Math.max(w, row[column].getPreferredSize().width);
		for (Component[] row : rows) {
			if (column < row.length) {
				Dimension d = new Dimension(w, row[column].getPreferredSize().height);
				row[column].setPreferredSize(d);
				// The width is fixed through minimum and maximum as well, so box layouts neither
				// stretch nor shrink the column. Each component keeps its own height.
				row[column].setMinimumSize(d);
				row[column].setMaximumSize(d);
			}
		}
		return this;
	}
}
