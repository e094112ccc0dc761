/*
 * Links and supplies AnalyticsTracker through Dagger's Binding API. attach looks up one binding
 * per injected field, and getDependencies reports all of them as member-injection dependencies.
 * get builds a tracker with the no-argument constructor and then fills its fields through
 * injectMembers. attach must run before get or injectMembers, because both dereference the binding
 * fields that only attach sets.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.utils.AlertUtils;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as both provider and members injector, so the same linked bindings serve whole construction
 * and injection into an instance that already exists.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements Provider<AnalyticsTracker>,
        MembersInjector<AnalyticsTracker> {
    private Binding<AlertUtils> _alertUtils;
    private Binding<PreferencesService> _preferencesService;
    private Binding<SettingsService> _settingsService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<DeviceUtils> _deviceUtils;

    public AnalyticsTracker$$InjectAdapter() {
        // The true flag registers the binding as a singleton, matching the @Singleton on
        // AnalyticsTracker; the second key, prefixed with members/, is the key for the
        // members-injection side.
        super("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", "members/br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class name, with
        // AnalyticsTracker.class passed as the type that requires it.
        _alertUtils = (Binding<AlertUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into the members set and none into getBindings, because the constructor
        // takes no arguments and every dependency arrives through a field.
        injectMembersBindings.add(_alertUtils);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_deviceUtils);
    }

    @Override
    public AnalyticsTracker get() {
        AnalyticsTracker result = new AnalyticsTracker();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AnalyticsTracker object) {
        // The target fields are package-private, which this adapter can assign because it is in
        // the same package.
        object._alertUtils = _alertUtils.get();
        object._preferencesService = _preferencesService.get();
        object._settingsService = _settingsService.get();
        object._networkUtils = _networkUtils.get();
        object._deviceUtils = _deviceUtils.get();
    }
}
