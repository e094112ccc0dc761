/*
 * Static helper that reads the Preflight flag through SettingsService; the static field is
 * injected, so it must be set before isPreflightBuild is called.
 */
package br.com.normerio.revboaformanoandroid3.preflightview;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;

import javax.inject.Inject;

/**
 * The preflight mode of the app: a preflight build lets a publisher's account preview its
 * projects instead of showing one publication. The settings file says which build this is.
 */
public class PreflightModel {

    @Inject static SettingsService _settingsService;

    private PreflightModel() {
    }

    /**
     * True when the settings file marks this as a preflight build ("Preflight": true).
     */
    public static boolean isPreflightBuild() {
        final Boolean preflight = _settingsService.getBoolean("Preflight");
        // A missing key gives null, which counts as false.
        return preflight != null && preflight;
    }
}
