package br.com.normerio.revboaformanoandroid3.content.overlays;

/**
 * Provided by ApplicationModule.provideAnimatorSetFactory.
 */
public class AnimatorSetFactory {
}
