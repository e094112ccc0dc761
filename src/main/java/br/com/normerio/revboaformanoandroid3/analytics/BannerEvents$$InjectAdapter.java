/*
 * Dagger binding that builds BannerEvents and fills its three injected fields. The linker calls
 * attach, which resolves bindings for the tracker, the collection events and the referral metrics
 * by key. getDependencies then reports all three as members-injection dependencies. get builds an
 * instance with the no-argument constructor and passes it to injectMembers, which takes one value
 * from each resolved binding. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code br.com.normerio.revboaformanoandroid3.analytics.BannerEvents}.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public BannerEvents$$InjectAdapter() {
    // The provide key is the class name, and the members key adds the members/ prefix. The true
    // argument marks the binding as a singleton, which matches the @Singleton annotation on
    // BannerEvents.
    super("br.com.normerio.revboaformanoandroid3.analytics.BannerEvents", "members/br.com.normerio.revboaformanoandroid3.analytics.BannerEvents", true, BannerEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because the
    // constructor takes no arguments and every dependency arrives through a field.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(BannerEvents object) {
    // Each value comes through a binding resolved in attach, so calling this before attach fails
    // with a NullPointerException on the binding field.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
