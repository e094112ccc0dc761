/*
 * An injectable singleton with no state and no methods; the injector shares one instance of it.
 */
package br.com.normerio.revboaformanoandroid3.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Coordinates the media playing in the collection views.
 */
@Singleton
public class MediaPlaybackManager {

    @Inject
    public MediaPlaybackManager() {
    }
}
