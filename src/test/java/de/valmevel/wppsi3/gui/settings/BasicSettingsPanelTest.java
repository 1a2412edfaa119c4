package de.valmevel.wppsi3.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The settings page: values stored as "Übernehmen" stores them and brought back by
 * "Zurücksetzen".
 */
public class BasicSettingsPanelTest {

	@Test
	public void storeAndReset() throws Exception {
		Preferences prefs = Preferences.userRoot().node("wppsi3-settings-test");
		prefs.clear();
		BasicSettingsPanel panel = new BasicSettingsPanel(prefs);
		JCheckBox gray = null;
		JComboBox viewer = null;
		for (Component component : panel.getComponents()) {
			if (gray == null && component instanceof JCheckBox) gray = (JCheckBox) component;
			if (viewer == null && component instanceof JComboBox) viewer = (JComboBox) component;
		}
		assertEquals("true", panel.getSettings().get("color"));
		gray.setSelected(true);
		viewer.setSelectedIndex(1);

		for (Map.Entry<String, String> entry : panel.getSettings().entrySet()) {
			prefs.put(entry.getKey(), entry.getValue());
		}
		assertEquals(false, prefs.getBoolean("color", true));
		assertEquals(1, prefs.getInt("significance", 0));

		gray.setSelected(false);
		panel.reset();
		assertTrue(gray.isSelected());
		assertEquals("1", panel.getSettings().get("viewer"));
		prefs.removeNode();
	}
}
