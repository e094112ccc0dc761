/*
 * Dagger binding that supplies ScrollerFactory by calling its no-argument constructor; with no
 * injected fields, it needs no attach step and declares no dependencies.
 */
package br.com.normerio.revboaformanoandroid3.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    // The true flag marks the binding as singleton.
    super("br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory", "members/br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
