/*
 * Dagger 1 binding that both creates AcknowledgementActivity instances and fills their injected
 * fields. The linker first calls attach to resolve bindings for DeviceUtils, ChromeCustomization,
 * FontUtils and the members of DpsActivity. getDependencies then reports all four as
 * members-injection dependencies so the graph can link them. get builds a new instance with the
 * no-arg constructor and hands it to injectMembers, which assigns the three fields and then
 * delegates to the superclass binding.
 */
package br.com.normerio.revboaformanoandroid3.library.settings;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify by hand.
 */
public final class AcknowledgementActivity$$InjectAdapter extends Binding<AcknowledgementActivity> implements MembersInjector<AcknowledgementActivity>, Provider<AcknowledgementActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public AcknowledgementActivity$$InjectAdapter() {
    // The first key is used when the class is provided and the "members/" key when only its fields
    // are injected; false marks the binding as unscoped, so every get returns a new activity.
    super("br.com.normerio.revboaformanoandroid3.library.settings.AcknowledgementActivity", "members/br.com.normerio.revboaformanoandroid3.library.settings.AcknowledgementActivity", false, AcknowledgementActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", AcknowledgementActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FontUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for DpsActivity's field injection, never for its construction.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.utils.DpsActivity", AcknowledgementActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AcknowledgementActivity get() {
    AcknowledgementActivity result = new AcknowledgementActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AcknowledgementActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // The activity's own fields are set before the superclass members. attach must have run first,
    // or these get calls fail on null bindings.
    supertype.injectMembers(object);
  }

}
