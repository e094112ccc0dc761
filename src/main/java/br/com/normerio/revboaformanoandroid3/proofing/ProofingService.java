/*
 * Static helper over SettingsService.isPreview; its static field is injected, so it must be set
 * before isProofingEnabled runs.
 */
package br.com.normerio.revboaformanoandroid3.proofing;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;

import javax.inject.Inject;

/**
 * Proofing: a preview build shows content that is not published yet, so that it can be proofed.
 */
public class ProofingService {

    @Inject static SettingsService _settingsService;

    /**
     * Private constructor: the class is used only through its static method.
     */
    private ProofingService() {
    }

    /**
     * True in a preview build, whose content is proofed rather than published.
     */
    public static boolean isProofingEnabled() {
        return _settingsService.isPreview();
    }
}
