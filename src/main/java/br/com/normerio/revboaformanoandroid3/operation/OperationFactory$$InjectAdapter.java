/*
 * Dagger binding that creates OperationFactory instances and fills their injected fields. The
 * linker first calls attach, which looks up one binding per dependency. It then calls
 * getDependencies, which reports all of those bindings as member-injection dependencies. get
 * builds a new factory through its no-argument constructor and passes it to injectMembers, which
 * copies each dependency's current value into the matching field. attach must run before get or
 * injectMembers, because the binding fields stay null until it does and any get on them would
 * throw NullPointerException.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ArticleXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.FolioXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding which injects the dependencies it requires before returning it.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {


    /**
     * One binding per injected field of OperationFactory, all filled by attach. The order of these
     * fields matches the order of the requests in attach, of the reports in getDependencies and of
     * the assignments in injectMembers.
     */
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<DpsDownloadManager> _downloadManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<ArticleXmlReader> _articleXmlReader;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<DynamicContentManifestXmlReader> _manifestXmlReader;
    private Binding<ManifestJsonReader> _manifestJsonReader;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public OperationFactory$$InjectAdapter() {
        super("br.com.normerio.revboaformanoandroid3.operation.OperationFactory", "members/br.com.normerio.revboaformanoandroid3.operation.OperationFactory", true, OperationFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request uses the dependency's fully qualified type name as its key, names
        // OperationFactory as the requester and loads through this adapter's class loader. A key
        // with no matching binding in the graph is reported by the linker, not here.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
        _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestXmlReader = (Binding<DynamicContentManifestXmlReader>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.articlemodel.parser.DynamicContentManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils", OperationFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eighteen dependencies go into injectMembersBindings and none go into getBindings.
        // The constructor takes no arguments, so every value arrives through field injection
        // instead.
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_articleXmlReader);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_manifestXmlReader);
        injectMembersBindings.add(_manifestJsonReader);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_sharedResourceUtils);
    }

    @Override
    public OperationFactory get() {
        // Each call here builds a fresh instance and injects it before returning it, so a caller
        // never receives a factory whose fields are still unset.
        OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OperationFactory object) {
        // Each get resolves its dependency at the time of this call. The fields are assigned
        // directly, which works only because OperationFactory declares them package-private and
        // this adapter lives in the same package.
        object._applicationGraph = _applicationGraph.get();
        object._downloadManager = _downloadManager.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._streamFactory = _streamFactory.get();
        object._articleXmlReader = _articleXmlReader.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._manifestXmlReader = _manifestXmlReader.get();
        object._manifestJsonReader = _manifestJsonReader.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._databaseUtils = _databaseUtils.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
