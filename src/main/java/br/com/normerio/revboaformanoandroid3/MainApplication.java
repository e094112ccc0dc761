/*
 * Sets up the process. onCreate stores the instance for the static accessors, builds the Dagger
 * graph, opens the database, reports the launch to analytics, then queues a background load of the
 * publication. The loading thread and callers share the publication reference and the loaded flag
 * under _publicationLock. Callers either poll isPublicationLoaded or listen on the signal, which
 * is dispatched once per start after the flag is set. Every static accessor dereferences the
 * stored instance, so none may be called before onCreate has run.
 */
package br.com.normerio.revboaformanoandroid3;

import android.app.Application;
import android.content.Context;

import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.enums.EntityType;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper;
import br.com.normerio.revboaformanoandroid3.preflightview.PreflightModel;
import br.com.normerio.revboaformanoandroid3.proofing.ProofingService;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

/**
 * The application: builds the Dagger graph, opens the database and finds the publication the app
 * shows, whose top-level collection the launcher activity opens.
 */
public class MainApplication extends Application {

    /**
     * volatile so that the background loading thread and other threads see the instance that the
     * main thread stored in onCreate.
     */
    private static volatile MainApplication _application;

    private ObjectGraph _applicationGraph;

    private SettingsService _settingsService;
    private EntityFactory _entityFactory;
    private HttpUtils _httpUtils;
    private EntityDeliveryServiceParser _entityParser;

    /**
     * Guards _publication and _publicationLoaded, which the loading thread writes while other
     * threads read.
     */
    private final Object _publicationLock = new Object();
    private UnversionedReference<Publication> _publication;
    private boolean _publicationLoaded = false;
    private SignalFactory.SignalImpl<UnversionedReference<Publication>> _publicationLoadedSignal;

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    public static String getResourceString(int resId) {
        return _application.getResources().getString(resId);
    }

    /**
     * The reference of the publication the app shows; null until it is known (see
     * isPublicationLoaded).
     */
    public static UnversionedReference<Publication> getPublication() {
        // Read once into a local, so the lock taken and the field read come from the same
        // instance.
        final MainApplication application = _application;
        synchronized (application._publicationLock) {
            return application._publication;
        }
    }

    /**
     * True for a preflight build, which shows projects of an account instead of one publication.
     */
    public static boolean isPreflight() {
        return PreflightModel.isPreflightBuild();
    }

    /**
     * True when the performance timings of requests are to be logged.
     */
    public static boolean isPerformance() {
        // getBoolean gives a Boolean; a missing "Performance" setting comes back null and counts
        // as false, and the null check avoids unboxing null.
        final Boolean performance = _application._settingsService.getBoolean("Performance");
        return performance != null && performance;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the module's providers read this static when the graph builds its
        // objects.
        _application = this;

        _applicationGraph = ObjectGraph.create(new ApplicationModule());
        // Fills the static fields of the classes listed in the module's staticInjections, so it
        // has to run after the graph exists and before those classes are used.
        _applicationGraph.injectStatics();
        // The application is not among the module's injectable classes, so it takes what it needs
        // from the graph.
        _settingsService = _applicationGraph.get(SettingsService.class);
        _entityFactory = _applicationGraph.get(EntityFactory.class);
        _httpUtils = _applicationGraph.get(HttpUtils.class);
        _entityParser = _applicationGraph.get(EntityDeliveryServiceParser.class);
        // The signal exists before the load is queued, so loadPublication never dispatches on
        // null.
        _publicationLoadedSignal = _applicationGraph.get(SignalFactory.class).createSignal();

        // Opening the database here runs any upgrade before a model object is read.
        _applicationGraph.get(ApplicationOpenHelper.class).getWritableDatabase();
        DpsLog.i(DpsLogCategory.DATABASE, "Database open");
        if (ProofingService.isProofingEnabled()) {
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Preview build: showing content for proofing");
        }

        final AnalyticsTracker analyticsTracker = _applicationGraph.get(AnalyticsTracker.class);
        analyticsTracker.setPrivacyStatus(null);
        analyticsTracker.trackApplicationLaunched(getApplicationContext());

        // Runs off the main thread because the load blocks in waitForCompletion while the content
        // service is contacted.
        _applicationGraph.get(BackgroundExecutor.class).execute(new Runnable() {
            @Override
            public void run() {
                loadPublication();
            }
        });
    }

    /**
     * True once the publication load of this start has ended, whether the service answered or not.
     */
    public boolean isPublicationLoaded() {
        synchronized (_publicationLock) {
            return _publicationLoaded;
        }
    }

    /**
     * Dispatched once, on a background thread, when the publication load of this start ends. The
     * value is the reference (null when none is stored and the service could not be reached).
     */
    public Signal<UnversionedReference<Publication>> getPublicationLoadedSignal() {
        return _publicationLoadedSignal;
    }

    /**
     * Finds or stores the publication reference, then refreshes a shell or checks a stored
     * publication for a newer version; without the service the stored one is kept.
     */
    private void loadPublication() {
        // Stays null when a failure comes before a reference is found; listeners then receive
        // null.
        UnversionedReference<Publication> reference = null;
        try {
            final String href = _httpUtils.createGetEntityHref(EntityType.PUBLICATION,
                    _settingsService.getProjectId(), _settingsService.getSegmentName());
            // The shell descriptor, built from the entity href for this project id and segment
            // name, identifies the publication entity locally.
            final EntityDescriptor shellDescriptor = _entityParser.createShellDescriptor(href);

            Publication shell = null;
            // The shell is created and persisted only on the first start; later the stored entity
            // exists, shell stays null, and findPublicationReference builds one only if it still
            // needs it.
            if (!_entityFactory.hasEntity(shellDescriptor)) {
                shell = (Publication) _entityFactory.getOrCreateEntity(shellDescriptor);
                shell.persist();
            }
            reference = findPublicationReference(shellDescriptor, shell);
            // Published before the network check, so getPublication already returns the stored
            // reference while the check is running.
            synchronized (_publicationLock) {
                _publication = reference;
            }

            final Publication current = reference.getCurrent();
            // A shell has no content yet, so it is refreshed in full; a stored publication is only
            // checked for a newer version. Either way the thread blocks until the operation ends.
            final Operation<?> operation = current.isShell() ? current.refresh() : reference.checkForUpdate(false, false);
            operation.waitForCompletion();
            // Any end state other than COMPLETED is logged with its throwable, and the stored
            // version stays in use.
            if (operation.getState() == OperationState.COMPLETED) {
                DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Publication %s checked with the content service", reference.getEntityId());
            } else {
                DpsLog.w(DpsLogCategory.CONTENT_UPDATE, operation.getThrowable(), "Publication %s could not be checked (%s); using the stored one",
                        reference.getEntityId(), operation.getState());
            }
            // Runs after either outcome and moves the reference's current entity to the newest
            // version it knows.
            reference.setCurrentToLatest();
        } catch (Throwable t) {
            DpsLog.e(DpsLogCategory.CONTENT_UPDATE, t, "Loading the publication failed");
        }

        if (reference != null && reference.getCurrent() != null && reference.getCurrent().isShell()) {
            DpsLog.w(DpsLogCategory.CONTENT_UPDATE, "Only a shell of the publication is known; the content service was not reached");
        }
        // The flag is set before dispatch, so a listener that calls isPublicationLoaded during the
        // dispatch sees true.
        synchronized (_publicationLock) {
            _publicationLoaded = true;
        }
        // Dispatched on the background executor's thread; listeners that touch views must switch
        // threads themselves.
        _publicationLoadedSignal.dispatch(reference);
    }

    /**
     * The stored reference of the publication, or a new one pointing at the shell.
     */
    @SuppressWarnings("unchecked")
    private UnversionedReference<Publication> findPublicationReference(EntityDescriptor shellDescriptor, Publication shell) throws Exception {
        final String entityId = shellDescriptor.entityId;
        UnversionedReference<Publication> reference;
        // The reference table is read under the DATABASE_LOCK shared with UnversionedReference.
        synchronized (UnversionedReference.DATABASE_LOCK) {
            reference = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(entityId);
        }
        if (reference == null) {
            // shell is null when the entity was stored on an earlier start but no reference was
            // saved for it, so the entity is fetched again here.
            if (shell == null) {
                shell = (Publication) _entityFactory.getOrCreateEntity(shellDescriptor);
            }
            reference = _entityFactory.getOrCreateUnversionedReference(entityId, shell);
            // Persisted so that the next start finds it by entity id and skips this branch.
            reference.persist();
        }
        return reference;
    }
}
