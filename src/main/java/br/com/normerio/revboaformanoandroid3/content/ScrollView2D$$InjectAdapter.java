/*
 * Fills the three @Inject fields of an existing ScrollView2D from the Dagger object graph: attach
 * looks up the ThreadUtils, gesture detector and scroller factory bindings, getDependencies
 * reports them as member-injection needs, and injectMembers copies each binding's instance into
 * the view. attach has to run before injectMembers.
 */
package br.com.normerio.revboaformanoandroid3.content;

import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D> implements MembersInjector<ScrollView2D> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;

  public ScrollView2D$$InjectAdapter() {
    // With a null provide key the graph never creates a ScrollView2D, it only injects one that
    // already exists; false means no singleton scope.
    super(null, "members/br.com.normerio.revboaformanoandroid3.content.ScrollView2D", false, ScrollView2D.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  @Override
  public void injectMembers(ScrollView2D object) {
    // Unlike the PdfAssetView adapter there is no supertype binding, so only these three fields
    // are set and no inherited fields are injected here.
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }
}
