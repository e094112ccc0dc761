/*
 * Dagger binding that supplies StreamFactory through its no-argument constructor; since nothing is
 * field-injected, it has no attach or dependency steps.
 */
package br.com.normerio.revboaformanoandroid3.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    // The true flag marks the binding as singleton.
    super("br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory", "members/br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
