package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a constructor parameter. A parameter binding
 * has references to all of the types it depends on which must be
 * supplied prior to the injectable parameter is invoked.
 * <p/>
 */
public final class DpsGestureDetector$$InjectAdapter
        extends Binding<DpsGestureDetector>
        implements Provider<DpsGestureDetector> {
    private Binding<Context> context;
    private Binding<DpsGestureListener> listener;

    /**
     * Creates a new parameter binding.
     */
    public DpsGestureDetector$$InjectAdapter() {
        // Has both a provide key and a members key. Singleton is true to match @Singleton on the
        // class, so one detector instance is shared by all injection points.
        super(
                "br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector",
                "members/br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector",
                true, DpsGestureDetector.class);
    }

    /**
     * Links the parameter's dependencies.
     *
     * @param linker the binding linker.
     */
    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>)linker.requestBinding("android.content.Context", DpsGestureDetector.class, getClass().getClassLoader());
        listener = (Binding<DpsGestureListener>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureListener", DpsGestureDetector.class, getClass().getClassLoader());
    }

    /**
     * Upon injection, this method will be invoked to collect all
     * subclass bindings.
     *
     * @param getBindings    the list of bindings to retrieve.
     * @param injectMembersBindings members whose members are also
     *                       injected in addition to this class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are constructor arguments, so they go into getBindings and are resolved in get().
        getBindings.add(context);
        getBindings.add(listener);
    }

    /**
     * Returns a fully injected instance of this binding's key.
     *
     * @return a fully injected instance of this binding's key.
     */
    @Override
    public DpsGestureDetector get() {
        // Argument order follows the @Inject constructor (Context, DpsGestureListener). The class
        // has no injected fields, so no members step follows.
        DpsGestureDetector result = new DpsGestureDetector(context.get(), listener.get());
        return result;
    }

}
