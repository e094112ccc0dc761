/*
 * Carries nothing but a static Resources reference filled by injection; it has no instance state
 * or behaviour.
 */
package br.com.normerio.revboaformanoandroid3.model;

import android.content.res.Resources;

import javax.inject.Inject;

/**
 * The grid of a browse page; only its static injection (ApplicationModule.staticInjections) is used.
 */
public class CardMatrix {

    @Inject
    static Resources _resources;
}
