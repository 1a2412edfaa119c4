/*
 * Registers handlers with the macOS application menu so its About, Preferences and Quit entries
 * call the MainCallback's about, settings and end methods. It uses the com.apple.eawt API, which
 * ApplicationFrame creates only on macOS.
 */
package de.valmevel.wppsi3.gui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import de.valmevel.test.interfaces.MainCallback;

public class MacMenuHandler {
  public MacMenuHandler(MainCallback callback) {
    Application application = Application.getApplication();
    application.setAboutHandler(new AboutHandler() {
      @Override
      public void handleAbout(AppEvent.AboutEvent event) {
        callback.about();
      }
    });
    application.setPreferencesHandler(new PreferencesHandler() {
      @Override
      public void handlePreferences(AppEvent.PreferencesEvent event) {
        callback.settings();
      }
    });
    application.setQuitHandler(new QuitHandler() {
      @Override
      public void handleQuitRequestWith(AppEvent.QuitEvent event, QuitResponse response) {
        // The QuitResponse is not used; what happens on quit is left to end().
        callback.end();
      }
    });
  }
}
