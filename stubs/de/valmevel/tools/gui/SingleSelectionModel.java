/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * A list selection model in single-selection mode that reports each newly
 * selected index to {@link #updateSingleSelection(int, int)}. A cleared
 * selection is not reported, since callers act on the index they get.
 */
public abstract class SingleSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	private int selected = -1;

	/**
	 * Creates the model in single-selection mode.
	 */
	public SingleSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(e -> {
			int index = getMinSelectionIndex();
			if (index != selected) {
				int old = selected;
				selected = index;
				if (index >= 0) {
					updateSingleSelection(old, index);
				}
			}
		});
	}

	/**
	 * Called when another index is selected.
	 *
	 * @param oldIndex the index selected before, -1 for none
	 * @param newIndex the index selected now
	 */
	public abstract void updateSingleSelection(int oldIndex, int newIndex);
}
