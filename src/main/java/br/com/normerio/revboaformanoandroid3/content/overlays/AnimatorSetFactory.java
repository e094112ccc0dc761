package br.com.normerio.revboaformanoandroid3.content.overlays;

import android.animation.AnimatorSet;

/**
 * Makes the animator sets that overlays play, so that their animations can be replaced where
 * they are made. Provided by ApplicationModule.provideAnimatorSetFactory.
 */
public class AnimatorSetFactory {

    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
