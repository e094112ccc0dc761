/*
 * Dagger 1 adapter that creates SettingsActivity instances and injects their fields. attach looks
 * up bindings for DeviceUtils, ChromeCustomization and FontUtils, plus the members-only binding of
 * DpsActivity. getDependencies lists those four so the linker resolves them. get calls the no-arg
 * constructor and then injectMembers, which sets the three fields before running the superclass
 * injection.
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
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements MembersInjector<SettingsActivity>, Provider<SettingsActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    // Registered under both the class key and its "members/" key, and unscoped (false), so each
    // provision yields a fresh SettingsActivity.
    super("br.com.normerio.revboaformanoandroid3.library.settings.SettingsActivity", "members/br.com.normerio.revboaformanoandroid3.library.settings.SettingsActivity", false, SettingsActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", SettingsActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", SettingsActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FontUtils", SettingsActivity.class, getClass().getClassLoader());
    // Only DpsActivity's field injection is requested here, never its construction, because the
    // "members/" key selects members injection.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.utils.DpsActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    // attach must have run first. Each get here resolves a value from its binding, and the
    // superclass fields are injected last.
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    supertype.injectMembers(object);
  }

}
