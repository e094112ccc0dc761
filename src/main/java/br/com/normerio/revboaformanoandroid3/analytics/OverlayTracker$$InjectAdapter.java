package br.com.normerio.revboaformanoandroid3.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code br.com.normerio.revboaformanoandroid3.analytics.OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  /**
   * Members-only binding. OverlayTracker has no injectable constructor, so it is filled in through
   * the graph's inject call.
   */
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // A null provide key means the graph cannot create OverlayTracker itself; false marks it as
    // non-singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(OverlayTracker object) {
    object._tracker = _tracker.get();
  }

}
