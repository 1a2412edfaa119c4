/*
 * Swing panel for the person list. updateListBox copies person labels from the DatabaseConnector
 * singleton into the shared data array, and the inner MyTableModel reads that array on every call;
 * the table shows it without the ID column, with a row sorter and a search filter. Selecting rows
 * makes SelectionListener show the first selected person's SessionAdministration panel and enable
 * the action buttons. The buttons open an EditPerson panel, or delete, export, import or aggregate
 * persons by their IDs. Whenever the right-hand editor panel is replaced, getPanel rebuilds the
 * whole layout and hands it to the MainCallback, while preferences keep the last file folder, the
 * last shown ID and whether the list is labelled server or local.
 */
package de.valmevel.wppsi3.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.TestLabel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Implements AdminCallback and passes itself to each EditPerson it creates.
 */
public class PersonAdministration implements AdminCallback {

	private final JLabel title = new JLabel("Verwaltung");
	/**
	 * This first model is replaced in every updateListBox, which both constructors call right
	 * after initComponents.
	 */
	private final JTable table = new JTable(new MyTableModel());
	/**
	 * Rebuilt in every updateListBox; setRowFilter reuses whichever sorter is current.
	 */
	private TableRowSorter<TableModel> sorter;
	private final JTextField searchField = new JTextField(10);

	private JButton newButton, editButton, removeButton;
	private JButton exportButton, importButton, aggregateButton;
	private JButton accept, delete, refreshButton;

	/**
	 * Right-hand panel beside the list; editPerson, newPerson and displayPerson replace it, and
	 * getPanel places whichever one is current.
	 */
	private JPanel editor = new JPanel();

	/**
	 * Keys path, id and location are read or written under the WPPSI3 package node.
	 */
	private final Preferences prefs = Preferences
			.userNodeForPackage(WPPSI3.class);

	MainCallback callback;

	/**
	 * Rows of ID, last name, first name and birthday in database order; MyTableModel and
	 * SelectionListener read this field directly, so it must be reassigned before a new model is
	 * set.
	 */
	private Object[][] data;

	/**
	 * With newPerson true an empty EditPerson panel opens right after the list is loaded.
	 */
	public PersonAdministration(MainCallback callback, boolean newPerson) {
		this.callback = callback;
		initComponents();
		updateListBox();
		if (newPerson) {
			newPerson();
		}
	}

	/**
	 * Loads the list, shows the session panel of the given person and selects that person's row if
	 * it is in the list.
	 */
	public PersonAdministration(MainCallback callback, long id) {
		this.callback = callback;
		initComponents();
		updateListBox();
		displayPerson(id);

		// select row with ID=id
		for (int i = 0; i < data.length; i++) {
			// data is in model order; with the fresh sorter from updateListBox there is no filter
			// or sort yet, so i is also the view row.
			if (((Long) data[i][0]).longValue() != id)
				continue;
			// Selecting the row also fires SelectionListener, which calls displayPerson again for
			// the same ID.
			table.setRowSelectionInterval(i, i);
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
			aggregateButton.setEnabled(true);
			exportButton.setEnabled(true);
			break;
		}
	}

	/**
	 * Turns off the buttons that need a selection; newButton, importButton and refreshButton keep
	 * their state.
	 */
	private void deactivateButtons() {
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		aggregateButton.setEnabled(false);
		exportButton.setEnabled(false);
	}

	/**
	 * Creates the buttons and their listeners only; the layout is built in getPanel and the list
	 * data in updateListBox.
	 */
	private void initComponents() {

		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// make id-column invisible...
		TableColumn column = table.getColumnModel().getColumn(0);
		// updateListBox later removes this column from the view after each new model.
		column.setPreferredWidth(0);

		// change the selected row filter
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRowFilter(searchField.getText());
			}
		});

		// button that applies the row filter
		accept = new JButton(new ImageIcon("icons/accept_small.png"));
		accept.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRowFilter(searchField.getText());
			}
		});
		accept.setBorderPainted(false);
		accept.setBorder(null);

		// button that deletes the row filter
		delete = new JButton(new ImageIcon("icons/delete_small.png"));
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Filtering with the empty string keeps every row, because every text contains it.
				searchField.setText("");
				setRowFilter("");
			}
		});

		delete.setRolloverEnabled(true);
		delete.setBackground(null);
		delete.setBorderPainted(false);
		delete.setBorder(null);

		// listener for multi-select
		SelectionListener listener = new SelectionListener(table);
		// The listener stays attached, because updateListBox replaces the model and sorter but not
		// the selection model.
		table.getSelectionModel().addListSelectionListener(listener);

		// new person
		newButton = new JButton("Neu");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newPerson();
			}
		});

		// edit current person
		editButton = new JButton("Bearbeiten");
		editButton.setEnabled(false);
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPerson();
			}
		});
		
		refreshButton = new JButton("Aktualisieren");
		refreshButton.setEnabled(true);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the refresh to the main callback rather than calling updateListBox here.
				callback.personAdministration();
			}
		});

		// remove current person

		removeButton = new JButton("Löschen");
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePerson();
			}
		});

		// import database
		importButton = new JButton("Importieren");
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"xml-Datei", "xml");
				// Suggested file: the last used folder from preferences, or TestLabel.path if none
				// is stored, plus a fixed file name.
				String file = prefs.get("path", TestLabel.path)
						+ File.separator + "WPPSI3-Datenbank.xml";
				String filename = FileDialog.showFileOpenDialog(callback.getFrame(), file, filter);

				// An empty name is treated as a cancelled dialog, and a name of a file that does
				// not exist is ignored as well.
				if (!filename.equals("") && new File(filename).exists()) {
					// Remembers the folder so the next import or export dialog starts there.
					prefs.put("path", new File(filename).getParent());
					callback.importDataBase(new File(filename));
					updateListBox();
				}
			}
		});

		// save selected rows as xml
		exportButton = new JButton("Exportieren");
		exportButton.setEnabled(false);
		exportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"xml-Datei", "xml");
				String file = prefs.get("path", TestLabel.path)
						+ File.separator + "WPPSI3-Datenbank.xml";
				String filename = FileDialog.showFileSaveDialog(callback.getFrame(), file, filter);

				// Unlike import, the file need not exist yet, since it is written.
				if (filename.equals(""))
					return;

				// if model differs from real table, take care of it
				int rowIndices[] = table.getSelectedRows();
				for (int i = 0; i < rowIndices.length; i++) {
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				}

				long[] IDs = new long[rowIndices.length];
				for (int i = 0; i < IDs.length; i++) {
					// The ID is read from model column 0, which still exists in the model although
					// the view no longer shows it.
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i],
							0);
				}
				prefs.put("path", new File(filename).getParent());
				callback.save(new File(filename), IDs);
				// Only the selected IDs are passed to save; the list is reloaded afterwards.
				updateListBox();
			}
		});

		// aggregate the selected rows
		aggregateButton = new JButton("Aggregieren");
		aggregateButton.setEnabled(false);
		aggregateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same view-to-model conversion as in export, so the right IDs are taken under a
				// sort or filter.
				int rowIndices[] = table.getSelectedRows();
				for (int i = 0; i < rowIndices.length; i++) {
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				}

				long[] IDs = new long[rowIndices.length];
				for (int i = 0; i < IDs.length; i++) {
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i],
							0);
				}
				// The IDs go out in selection order with no check on their count, so a single ID
				// is sent as well.
				callback.aggregate(IDs);
			}
		});

		title.setFont(new Font("Dialog", Font.BOLD, 28));
	}

	/**
	 * 
	 * @return the total layout of the administration-panel
	 */
	public JPanel getPanel() {

		// Builds a new component tree on every call around the current editor panel; adding the
		// same buttons and table to new panels moves them out of the old ones, as a Swing
		// component has one parent.
		CellConstraints cc = new CellConstraints();

		ButtonStackBuilder stackBuilder = new ButtonStackBuilder();

		stackBuilder.addGridded(newButton);
		stackBuilder.addRelatedGap();
		stackBuilder.addGridded(editButton);
		stackBuilder.addRelatedGap();
		stackBuilder.addGridded(removeButton);
		stackBuilder.addUnrelatedGap();
		stackBuilder.addGridded(new JSeparator());

		stackBuilder.addGridded(new JLabel("Filter:"));

		// Filter row: the search field takes the spare width, followed by the clear and apply
		// icons.
		PanelBuilder bpb = new PanelBuilder(new FormLayout(
				"pref:grow, 1dlu, pref, 1dlu, pref", "pref"));
		bpb.add(searchField, cc.xy(1, 1, "fill, center"));
		bpb.add(delete, cc.xy(3, 1, "right, top"));
		bpb.add(accept, cc.xy(5, 1, "right, top"));

		stackBuilder.addGridded(bpb.getPanel());

		stackBuilder.addGridded(new JSeparator());

		stackBuilder.addGridded(exportButton);
		stackBuilder.addUnrelatedGap();
		stackBuilder.addGridded(importButton);
		stackBuilder.addUnrelatedGap();
		stackBuilder.addGridded(aggregateButton);
		stackBuilder.addUnrelatedGap();
		stackBuilder.addGridded(refreshButton);
		stackBuilder.addUnrelatedGap();
		
		// The table column is fixed at 300 pixels and at least 500 pixels high, with the button
		// stack in the next column.
		PanelBuilder panelBuilder1 = new PanelBuilder(new FormLayout(
				"3dlu, 300px, 3dlu, p, 3dlu", "3dlu, fill:500px:grow, 3dlu"));
		panelBuilder1.add(new JScrollPane(table), cc.xy(2, 2, "fill, fill"));
		panelBuilder1.add(stackBuilder.getPanel(), cc.xy(4, 2));

		Border border = null;
		// Preference location 1 labels the list as server data; any other value, including the
		// default 0, labels it local.
		if (prefs.getInt("location", 0) == 1) {
			border = javax.swing.BorderFactory.createTitledBorder(border,
					"Personenverwaltung (Server)",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", Font.BOLD, 14));
		} else {
			border = javax.swing.BorderFactory.createTitledBorder(border,
					"Personenverwaltung (lokal)",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", Font.BOLD, 14));
		}
		panelBuilder1.setBorder(border);

		// The growing empty outer columns center the list panel and editor, and the title spans
		// both of them.
		PanelBuilder panelBuilder2 = new PanelBuilder(new FormLayout(
				"0px:grow, fill:pref, 25dlu, pref, 0px:grow",
				"p, 10dlu, pref:grow"));
		panelBuilder2.add(title, cc.xyw(2, 1, 3, "center, center"));
		panelBuilder2.add(panelBuilder1.getPanel(), cc.xy(2, 3, "center, fill"));
		panelBuilder2.add(editor, cc.xy(4, 3, "center, fill"));

		return panelBuilder2.getPanel();
	}

	/**
	 * updates the listbox that holds all available cases
	 */
	public void updateListBox() {
		// Reloads from the database on each call and rebuilds data, model and sorter; a filter set
		// earlier is dropped because the sorter is new.
		ArrayList<PersonLabel> personList = DatabaseConnector.getInstance()
				.getPersonLabels();

		data = new Object[personList.size()][];

		for (int i = 0; i < data.length; i++) {
			data[i] = new Object[4];
			data[i][0] = personList.get(i).getId();
			data[i][1] = personList.get(i).getLastname();
			data[i][2] = personList.get(i).getFirstname();
			data[i][3] = personList.get(i).getBirthday();
		}

		try {
			// MyTableModel reads data at call time, so the new array is seen as soon as this model
			// is set.
			table.setModel(new MyTableModel());
		} catch (Exception e) {
		}

		// make id-column invisible...
		TableColumnModel columnModel = table.getColumnModel();
		// Removes only the view column; the model keeps the ID at index 0, which export, remove,
		// edit, selection and the filter rely on.
		columnModel.removeColumn(columnModel.getColumn(0));

		// enable row sorting
		sorter = new TableRowSorter<TableModel>();
		table.setRowSorter(sorter);
		try {
			sorter.setModel(table.getModel());
		} catch (Exception e) {
		}
	}

	private void removePerson() {
		// With nothing selected no dialog appears, r stays NO_OPTION and nothing is deleted.
		int r = JOptionPane.NO_OPTION;

		// View rows are converted to model rows so the right IDs are deleted under a sort or
		// filter.
		int[] rowIndices = table.getSelectedRows();
		for (int i = 0; i < rowIndices.length; i++) {
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		}
		long[] IDs = new long[rowIndices.length];
		for (int i = 0; i < IDs.length; i++) {
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}

		// The wording is singular or plural; for zero IDs neither dialog appears.
		if (IDs.length == 1)
			r = JOptionPane.showConfirmDialog(editor,
					"Soll der Datensatz wirklich gelöscht werden?", "Warnung!",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		else if (IDs.length > 1)
			r = JOptionPane.showConfirmDialog(editor,
					"Sollen die Datensätze wirklich gelöscht werden?",
					"Warnung!", JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE);
		if (r == JOptionPane.YES_OPTION) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < IDs.length; i++) {
				// A non-empty return string counts as a failed delete; that ID goes into the error
				// list and the loop goes on with the rest.
				if (DatabaseConnector.getInstance().removePerson(IDs[i])
						.length() > 0) {
					builder.append("\n" + IDs[i]);
				}
			}

			if (builder.toString().length() > 0)
				JOptionPane.showMessageDialog(table,
						"Die folgenden Fälle konnten nicht gelöscht werden: "
								+ builder.toString(), "Fehler beim Löschen",
						JOptionPane.ERROR_MESSAGE);

			// The list is reloaded after all deletes, including when some failed.
			updateListBox();
			editor.setVisible(false);

			// Selecting the first row fires SelectionListener, which shows that person's session
			// panel.
			if (data.length > 0) {
				table.setRowSelectionInterval(0, 0);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
			} else {
				// An empty list leaves no row to act on.
				deactivateButtons();
			}
		}
	}

	private void editPerson() {
		int[] rowIndices = table.getSelectedRows();
		for (int i = 0; i < rowIndices.length; i++) {
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		}

		long[] IDs = new long[rowIndices.length];
		for (int i = 0; i < IDs.length; i++) {
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}
		// Editing needs exactly one selected row; with none or several, nothing happens.
		if (IDs.length == 1) {
			// Edit and remove are turned off while the form is open, but aggregate and export stay
			// as they were.
			editor = new EditPerson(this, IDs[0]).getPanel();
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
			callback.updateLayout(getPanel(), true);
		}
	}

	private void newPerson() {
		// EditPerson without an ID opens an empty form; the table selection is left untouched.
		editor = new EditPerson(this).getPanel();
		callback.updateLayout(getPanel(), true);
	}

	private void displayPerson(long id) {
		try {
			// The ID is stored as a string under preference key id before the session panel is
			// built.
			prefs.put("id", "" + id);
			// If building SessionAdministration throws, the previous editor panel stays and the
			// layout is rebuilt with it.
			editor = new SessionAdministration(callback, id).getPanel();
		} catch (Exception e) {
		}
		callback.updateLayout(getPanel(), false);
	}
	
	/**
	 * Reloads the list and hides the editor, keeping the current button states.
	 */
	public void back() {
		updateListBox();
		editor.setVisible(false);
	}
	
	
	/**
	 * Returns the panel now in the right-hand slot, which changes with every edit, new or display
	 * call.
	 */
	public JPanel getEditorPanel() {
		return editor;
	}
	
	/**
	 * refreshes the list and selects the given person
	 * 
	 * @param personid
	 */
	public void administration(long personid) {
		// The buttons are reset after the reload, so only a person found below enables them again.
		updateListBox();
		editor.setVisible(false);
		deactivateButtons();
		
		// A negative ID means no person to select; for example, -1 leaves the list unselected.
		if (personid < 0)
			return;

		// select row with ID=personid
		for (int i = 0; i < data.length; i++) {
			// As in the ID constructor, the new sorter has no filter yet, so model index i is the
			// view row.
			if (((Long) data[i][0]).longValue() != personid)
				continue;
			table.setRowSelectionInterval(i, i);
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
			aggregateButton.setEnabled(true);
			exportButton.setEnabled(true);
			break;
		}
	}

	/**
	 * sets the row filter for the personlistbox
	 * 
	 * @param text
	 *            := String that should be used as keywords when looking for
	 *            cases
	 */
	private void setRowFilter(String text) {
		// The sorter is detached while its filter changes and set on the table again afterwards.
		table.setRowSorter(null);
		// Lower-casing both sides makes the match case-insensitive, so "mül" matches a row whose
		// text holds "Müller".
		final String t = text.toLowerCase();

		RowFilter<Object, Object> filter = new RowFilter<Object, Object>() {
			@Override
			public boolean include(
					RowFilter.Entry<? extends Object, ? extends Object> entry) {
				// search nachname vorname and geburtstag
				String remark = ((String) entry.getValue(1)) + " "
						+ ((String) entry.getValue(2)) + " "
						+ ((String) entry.getValue(3));
				remark = remark.toLowerCase();
				// Substring match on the joined text, so a term can span fields: "ller an" matches
				// last name Müller followed by first name Anna.
				if (remark.indexOf(t) > -1)
					return true;
				else
					return false;
			}
		};
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
	}
	
	/**
	 * Table
	 */
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 7871346128719985611L;

		/**
		 * Model column 0 is the ID; the view shows only the other three columns.
		 */
		private final String[] columnNames = { "ID", "Nachname", "Vorname",
				"Geburtsdatum" };

		public MyTableModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			// Reads the outer data field on each call, so it follows every reassignment in
			// updateListBox.
			return data.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			try {
				// Out-of-range indices give null instead of an exception.
				return data[row][col];
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Class getColumnClass(int c) {
			// The column class comes from row 0. With no rows it is the default of
			// AbstractTableModel, Object.
			return data.length == 0 ? super.getColumnClass(c) : getValueAt(0, c).getClass();
		}

		/**
		 * Only column 0, the ID, is editable, and that column is not in the view, so no shown cell
		 * can be edited.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// Note that the data/cell address is constant,
			// no matter where the cell appears onscreen.
			if (col == 0)
				return true;
			else
				return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes straight into the shared data array, so the outer class sees the change too.
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Reacts to changes of the row selection
	 */
	class SelectionListener implements ListSelectionListener {
		/**
		 * The table whose selection model is compared with the event source.
		 */
		JTable table;

		SelectionListener(JTable table) {
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e) {
			// Events from any other selection model are ignored.
			if (e.getSource() == table.getSelectionModel()) {

				int[] selection = table.getSelectedRows();
				// An empty selection, such as after a model change, leaves the buttons and the
				// editor as they are.
				if (selection.length == 0)
					return;
				for (int i = 0; i < selection.length; i++) {
					selection[i] = table.convertRowIndexToModel(selection[i]);

				}

				// Every selection button is turned off before the branches below enable them
				// again.
				deactivateButtons();
				// With several rows selected, the session panel shows the topmost one in view
				// order, converted to its model row.
				long id = (Long) data[selection[0]][0];
				displayPerson(id);

				// Both branches enable export, aggregate and remove; only a single selected row
				// enables editing as well.
				if (selection.length > 1) {
					// enable multi select buttons (aggregate, export,
					// remove)
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					// enable single buttons
					editButton.setEnabled(true);
					removeButton.setEnabled(true);
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
				}
			}
		}
	}
}
