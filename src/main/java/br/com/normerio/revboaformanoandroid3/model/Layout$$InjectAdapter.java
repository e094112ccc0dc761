/*
 * Dagger binding that builds and fills `Layout` objects. `attach` asks the `Linker` for bindings
 * of the parser, the entity factory, the signal factory and `Entity`'s own members.
 * `getDependencies` reports them. `get` builds a `Layout` with its no-argument constructor, then
 * `injectMembers` fills the three fields and hands the same object to the `Entity` binding.
 * `attach` must run before `get` or `injectMembers`, since it sets the bindings they read.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Layout$$InjectAdapter extends Binding<Layout> implements MembersInjector<Layout>, Provider<Layout> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<SignalFactory> _signalFactory;
  private Binding<Entity> supertype;

  /**
   * The provide key and the members key both name `Layout`, and `false` marks the binding as not a
   * singleton, so each `get` call returns a new object.
   */
  public Layout$$InjectAdapter() {
    super("br.com.normerio.revboaformanoandroid3.model.Layout", "members/br.com.normerio.revboaformanoandroid3.model.Layout", false, Layout.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", Layout.class, getClass().getClassLoader());
    // This binding is requested by the `members/` key of `Entity`, so its `injectMembers` fills
    // the fields `Entity` declares rather than building an `Entity`.
    supertype = (Binding<Entity>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go in the members-injection set and none go in the get set, because the
    // constructor `get` uses takes no arguments.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Layout get() {
    Layout result = new Layout();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Layout object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._signalFactory = _signalFactory.get();
    // The superclass fields are filled last, after `Layout`'s own fields.
    supertype.injectMembers(object);
  }

}
