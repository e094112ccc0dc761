/*
 * Builds and injects the singleton RendererFactory for the Dagger object graph. attach looks up
 * one binding per dependency; getDependencies reports the executor as needed for construction and
 * the other four as needed for member injection; get constructs the factory with the executor and
 * then fills its four @Inject fields. attach must have run first, otherwise every binding is still
 * null.
 */
package br.com.normerio.revboaformanoandroid3.content;

import br.com.normerio.revboaformanoandroid3.image.BitmapFactory;
import br.com.normerio.revboaformanoandroid3.pdf.PdfManager;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BackgroundExecutor> parameter_executor;
  private Binding<PdfManager> field__pdfManager;
  private Binding<BitmapFactory> field__bitmapFactory;
  private Binding<ThreadUtils> field__threadUtils;
  private Binding<FileUtils> field__fileUtils;

  public RendererFactory$$InjectAdapter() {
    // Both a provide key and a members key are given, so the graph can create the object as well
    // as inject into one; true records the @Singleton scope.
    super("br.com.normerio.revboaformanoandroid3.content.RendererFactory", "members/br.com.normerio.revboaformanoandroid3.content.RendererFactory", true, RendererFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
    field__pdfManager = (Binding<PdfManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    field__bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    field__threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    field__fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor argument goes in getBindings, because get() needs it before the object
    // exists; the field bindings are only needed by injectMembers.
    getBindings.add(parameter_executor);
    injectMembersBindings.add(field__pdfManager);
    injectMembersBindings.add(field__bitmapFactory);
    injectMembersBindings.add(field__threadUtils);
    injectMembersBindings.add(field__fileUtils);
  }

  @Override
  public RendererFactory get() {
    // Construction comes first and field injection second, so the injected fields are still null
    // inside the RendererFactory constructor.
    RendererFactory result = new RendererFactory(parameter_executor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    object._pdfManager = field__pdfManager.get();
    object._bitmapFactory = field__bitmapFactory.get();
    object._threadUtils = field__threadUtils.get();
    object._fileUtils = field__fileUtils.get();
  }
}
