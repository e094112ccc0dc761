package br.com.normerio.revboaformanoandroid3.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for the {@code @Inject} annotated constructor of br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes.
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes>
  implements Provider<VersionedEntityMimeTypes> {

  public VersionedEntityMimeTypes$$InjectAdapter() {
    // True marks this binding as a singleton, matching the class annotation, so the graph keeps
    // one instance.
    super("br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes", "members/br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  /**
   * Used internally to provide instances for this binding.
   * This binding provides instances to br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes.
   * No dependency bindings exist.
   */
  @Override
  public VersionedEntityMimeTypes get() {
    // There are no fields to inject, so get only calls the constructor.
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }
}
