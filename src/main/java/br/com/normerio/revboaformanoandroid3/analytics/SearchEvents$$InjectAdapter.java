package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code br.com.normerio.revboaformanoandroid3.analytics.SearchEvents}.
 */
public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents> implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  /**
   * Wires SearchEvents for Dagger with field injection of AnalyticsTracker and ReferralMetrics;
   * the constructor needs nothing from the graph.
   */
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public SearchEvents$$InjectAdapter() {
    // Both keys must equal the fully qualified class name; true makes this a singleton binding,
    // matching @Singleton.
    super("br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", "members/br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", true, SearchEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public SearchEvents get() {
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(SearchEvents object) {
    // Sets package-private fields directly, so the adapter must stay in the package of
    // SearchEvents.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
