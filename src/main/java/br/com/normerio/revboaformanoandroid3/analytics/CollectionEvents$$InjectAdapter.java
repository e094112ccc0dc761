/*
 * Dagger binding that builds CollectionEvents and fills its tracker, referral metrics and search
 * events fields. attach resolves each dependency by key through the linker, and getDependencies
 * reports them as members-injection dependencies. get constructs the object with the no-argument
 * constructor and then calls injectMembers, which takes one value from each attached binding.
 * Because those binding fields are only set in attach, the linker must attach this binding before
 * any instance is requested.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents}.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<AnalyticsTracker> _tracker;

  public CollectionEvents$$InjectAdapter() {
    // The true argument makes this a singleton binding, matching @Singleton on CollectionEvents.
    // The members/ key serves requests that only inject fields.
    super("br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", "members/br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // None of these go into getBindings, because construction needs no arguments and every
    // dependency is set on a field afterwards.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(CollectionEvents object) {
    // This takes SearchEvents from the graph, so CollectionEvents and SearchEvents share that
    // singleton's search term and metrics.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }

}
