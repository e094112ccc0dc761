/*
 * Supplies ArticleEvents through Dagger's Binding API in the same way as the tracker adapter.
 * attach resolves the tracker, collection events, referral metrics, search events and settings
 * bindings, and getDependencies lists them as member-injection needs. get constructs the object
 * with the empty constructor, and injectMembers then copies one value from each binding into its
 * fields. The binding fields stay null until attach has run.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements Provider<ArticleEvents>,
        MembersInjector<ArticleEvents> {
    private Binding<AnalyticsTracker> _tracker;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<SearchEvents> _searchEvents;
    private Binding<SettingsService> _settingsService;

    public ArticleEvents$$InjectAdapter() {
        // The third argument true registers a singleton binding, as ArticleEvents is annotated
        // @Singleton.
        super("br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents", "members/br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents", true, ArticleEvents.class);
    }

    @Override
    public void attach(Linker linker) {
        // Bindings are requested by class name, with ArticleEvents.class as the requiring type and
        // this adapter's class loader passed along.
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings, since construction needs no arguments.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public ArticleEvents get() {
        // Construction and injection are kept separate, so injectMembers can also be applied to an
        // instance created elsewhere.
        ArticleEvents result = new ArticleEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticleEvents object) {
        // Each get() on a linked binding yields the value for that key, assigned in the same order
        // that attach resolved them.
        object._tracker = _tracker.get();
        object._collectionEvents = _collectionEvents.get();
        object._referralMetrics = _referralMetrics.get();
        object._searchEvents = _searchEvents.get();
        object._settingsService = _settingsService.get();
    }
}
