/*
 * Injects the members of a SharedResourcePurgeOperation through Dagger's runtime linker. attach
 * requests bindings for FileUtils and for AbstractPurgeOperation's members. getDependencies
 * declares both as member-injection dependencies. injectMembers sets _fileUtils from its binding
 * and then delegates inherited fields to the supertype binding. Both fields are null until attach
 * runs, so attach has to come before any injectMembers call.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing method and field injections.
 */
public final class SharedResourcePurgeOperation$$InjectAdapter extends Binding<SharedResourcePurgeOperation>
        implements MembersInjector<SharedResourcePurgeOperation> {
    private Binding<FileUtils> _fileUtils;
    private Binding<AbstractPurgeOperation> supertype;

    public SharedResourcePurgeOperation$$InjectAdapter() {
        // The null provide key and false singleton flag make this a members-only binding, which
        // cannot construct a SharedResourcePurgeOperation.
        super(null, "members/br.com.normerio.revboaformanoandroid3.operation.purge.SharedResourcePurgeOperation", false, SharedResourcePurgeOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FileUtils", SharedResourcePurgeOperation.class, getClass().getClassLoader());
        // The supertype members binding is requested with flags that tolerate a base class
        // declaring no injected members.
        supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding(
                "members/br.com.normerio.revboaformanoandroid3.operation.purge.AbstractPurgeOperation", SharedResourcePurgeOperation.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(SharedResourcePurgeOperation object) {
        object._fileUtils = _fileUtils.get();
        // The subclass's own field is filled first, and then the inherited members.
        supertype.injectMembers(object);
    }
}
