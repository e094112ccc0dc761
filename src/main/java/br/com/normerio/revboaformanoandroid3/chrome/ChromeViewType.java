/*
 * Lists the styleable chrome parts, each carrying the fixed string that getSettingsKey returns for
 * looking up that part's section.
 */
package br.com.normerio.revboaformanoandroid3.chrome;

/**
 * The parts of the app's chrome that the publisher can style. The key names the part's section
 * under "Chrome" in the settings file.
 */
public enum ChromeViewType {
    NAVIGATION_BAR_STYLE("NavigationBar"),
    STATUS_BAR_STYLE("StatusBar"),
    SETTINGS("Settings"),
    UPDATE_PILL_STYLE("UpdatePill");

    private final String _settingsKey;

    ChromeViewType(String settingsKey) {
        _settingsKey = settingsKey;
    }

    /**
     * Returns the key given in the constant's declaration, e.g. "StatusBar" for STATUS_BAR_STYLE.
     */
    public String getSettingsKey() {
        return _settingsKey;
    }
}
