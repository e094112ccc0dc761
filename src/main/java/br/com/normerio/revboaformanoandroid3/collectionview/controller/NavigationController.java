/*
 * Decides, for each card tap, link or back press in one collection context, whether the target is
 * reached by moving the shared scroll position or needs a new CollectionActivity. Each entry point
 * resolves its target by entity name among the scroll position's viewable elements. It then calls
 * either navigateWithinContext, which pushes the old focus on the BackStackManager and sets the
 * new focus with a ScrollDescriptor, or openInCollectionActivity, which starts an activity from a
 * LoadAt Intent. postConstruct must run before any of them, since all of them read _context.
 * handleUri may be called off the UI thread and posts view work there.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.InAppBrowserActivity;
import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.webview.InAppBrowserFragment;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * Moves the reader around one collection context (card taps, links, back): an element of the
 * displayed collection becomes the focus of the scroll position, any other opens in a new
 * CollectionActivity.
 */
public class NavigationController {
    /**
     * The hint of a "scrollPosition" change: isNavigation is true when the views must move to the
     * new focus element, and pageIndex (unless NO_PAGE) is its page to show.
     */
    public static class ScrollDescriptor {
        /**
         * Means no particular page: passed by card taps and back navigation, and by links whose
         * fragment is missing or not a number.
         */
        public static final int NO_PAGE = -1;

        private final boolean _isNavigation;
        private final int _pageIndex;

        public ScrollDescriptor(CollectionScrollPositionManager source, boolean isNavigation) {
            this(source, isNavigation, NO_PAGE);
        }

        public ScrollDescriptor(CollectionScrollPositionManager source, boolean isNavigation, int pageIndex) {
            _isNavigation = isNavigation;
            _pageIndex = pageIndex;
        }

        public boolean isNavigation() {
            return _isNavigation;
        }

        public int getPageIndex() {
            return _pageIndex;
        }

        @Override
        public String toString() {
            return "ScrollDescriptor[navigation=" + _isNavigation + ", page=" + _pageIndex + "]";
        }
    }

    /**
     * Filled by the application graph in the constructor; every UI step started from handleUri,
     * file links or the browser goes through it.
     */
    @Inject ThreadUtils _threadUtils;

    private final BackStackManager _backStackManager;
    /**
     * Null until postConstruct; every other method reads it without a check.
     */
    private CollectionContext _context;

    public NavigationController(BackStackManager backStackManager) {
        _backStackManager = backStackManager;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called by the CollectionContext while it is being built; its scroll position manager is set.
     * The HUD then shows the context's collection and searches from it.
     */
    public void postConstruct(CollectionContext context) {
        _context = context;
        if (context.getHudViewController() != null) {
            context.getHudViewController().setCollectionContext(context);
        }
    }

    /**
     * Opens a card's element; ownerElement is the element whose collection the browse page shows
     * (null: the element's own collection).
     */
    public boolean openElement(CollectionElement ownerElement, CollectionElement element) {
        // A null element is refused before the context is touched.
        if (element == null) {
            return false;
        }
        // The owner is the displayed collection, or none was given. An element with the same
        // entity name in the viewable list is then just scrolled to, with the old focus pushed on
        // the back stack.
        if (ownerElement == null || isSameElement(ownerElement, _context.getCollectionElement())) {
            final CollectionElement inContext = findViewableElement(element.getContentElement().getName());
            if (inContext != null) {
                navigateWithinContext(inContext, ScrollDescriptor.NO_PAGE, true);
                return true;
            }
            // The element is not in the viewable list, so its own collection is opened through
            // that collection's top-level element from EntityFactory; from here on ownerElement is
            // never null.
            final Collection parent = element.getCollection();
            if (parent == null) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Cannot open %s: it has no collection", element.getId());
                return false;
            }
            ownerElement = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class)
                    .getOrCreateTopLevelCollectionElement(parent);
        }
        if (isSameElement(ownerElement, _context.getDrawerCollectionElement())) {
            // A top-level (drawer) element: back to the top-level activity instead of one more.
            openInCollectionActivity(ownerElement, element, LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Any other owner's collection opens as a new activity on top, and the current one
            // stays in the task beneath it.
            openInCollectionActivity(ownerElement, element, LoadAt.Type.LOAD_VIA_COLLECTION_ELEMENT, 0);
        }
        return true;
    }

    /**
     * navto://relative/current#page shows a page of the focus element; navto://name[#page]
     * moves to the element of the displayed collection with that entity name.
     */
    public boolean handleNavToUri(Uri uri) {
        if (uri == null || !"navto".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        final int page = parsePage(uri.getFragment());
        final String host = uri.getHost();
        final List<String> path = uri.getPathSegments();
        final CollectionElement target;
        if ("relative".equalsIgnoreCase(host) && path.size() > 0 && "current".equalsIgnoreCase(path.get(0))) {
            target = _context.getCollectionElementInFocus();
        } else {
            target = findViewableElement(host);
        }
        // Also reached when the scroll position has no viewable list yet; the link is then dropped
        // with a warning.
        if (target == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "navto target not in the displayed collection: %s", uri);
            return false;
        }
        // Link navigation records the old focus, so back returns to it.
        navigateWithinContext(target, page, true);
        return true;
    }

    /**
     * goto://name opens the top-level (drawer) element with that entity name.
     */
    public boolean handleGoToUri(Uri uri) {
        if (uri == null || !"goto".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        final String name = uri.getHost();
        final int page = parsePage(uri.getFragment());
        // When this context already shows the top-level collection, the target is among its
        // viewable elements and is scrolled to in place, with no new activity.
        if (_context.isTopLevelElement()) {
            final CollectionElement target = findViewableElement(name);
            if (target == null) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "goto target not found: %s", uri);
                return false;
            }
            navigateWithinContext(target, page, true);
            return true;
        }
        // Otherwise the name is looked up in the drawer collection, and CLEAR_TOP removes
        // activities above an existing top-level one instead of stacking another.
        final CollectionElement target = CollectionViewUtils.findViewableElement(_context.getDrawerCollection(), name);
        if (target == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "goto target not found: %s", uri);
            return false;
        }
        openInCollectionActivity(_context.getDrawerCollectionElement(), target, LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return true;
    }

    /**
     * Follows a link (navto, goto, http(s), a file of another element's content); false for a file
     * of contentContext's own content, which is left to the caller. May be called from any thread.
     */
    public boolean handleUri(DynamicContentContext contentContext, final Uri uri, boolean allowInAppBrowser) {
        // A URI with no scheme, such as a bare relative path, is not handled.
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        final String scheme = uri.getScheme().toLowerCase();
        if ("navto".equals(scheme)) {
            // navto and goto move views, so they are posted to the UI thread and true is returned
            // at once, even if the target later turns out to be missing.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleNavToUri(uri);
                }
            });
            return true;
        } else if ("goto".equals(scheme)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleGoToUri(uri);
                }
            });
            return true;
        } else if ("file".equals(scheme)) {
            // File links are resolved on the calling thread, and only the navigation is posted, so
            // the caller learns whether the link was taken.
            return handleFileUri(contentContext, uri);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            openInBrowser(uri, allowInAppBrowser, contentContext);
            return true;
        }
        // Any other scheme, such as mailto or tel, goes to whatever system activity handles it,
        // never to the in-app browser and without a content id.
        openInBrowser(uri, false, null);
        return true;
    }

    /**
     * Closes the HUD's search, or else returns to the element focused before the last navigation;
     * false when nothing is left in this context.
     */
    public boolean onBackPressed() {
        // The HUD gets the first chance, so an open search closes before any navigation happens.
        if (_context.getHudViewController() != null && _context.getHudViewController().onBackPressed()) {
            return true;
        }
        CollectionElement element;
        // Entries whose element is no longer in the viewable list are popped and dropped; the loop
        // stops at the first one still shown.
        while ((element = _backStackManager.pop()) != null) {
            CollectionElement target = findViewableElement(element.getContentElement().getName());
            if (target != null) {
                // recordBack is false so that the element being left is not pushed again;
                // otherwise two back presses would bounce between the same two elements.
                navigateWithinContext(target, ScrollDescriptor.NO_PAGE, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the publication's top-level collection in a new task, as after an update was applied.
     */
    public void restartAtTopLevel() {
        final CollectionElement topLevel = _context.getPublication().getCurrent().getTopLevelContent();
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Restarting at the top level %s", topLevel.getId());
        final Intent intent = CollectionActivity.createIntent(_context.getActivity(),
                new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevel.getId()));
        // NEW_TASK together with CLEAR_TASK drops every activity of the current task, so back
        // cannot return to screens from before the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.getActivity().startActivity(intent);
    }

    private boolean handleFileUri(DynamicContentContext contentContext, Uri uri) {
        final String path = uri.getPath();
        if (path == null) {
            return false;
        }
        final DynamicContent current = contentContext != null ? contentContext.getDynamicContent() : null;
        // A file inside the calling content's own root is a page of that content, and returning
        // false lets the caller load it itself.
        if (current != null && isInside(path, current.getRoot())) {
            return false;
        }
        final CollectionScrollPosition position = _context.getScrollPositionManager().getScrollPosition();
        if (position != null && position.getViewableElements() != null) {
            // The first other DynamicContent among the viewable elements whose root holds the path
            // becomes the focus. The current content is skipped by reference because its root was
            // already ruled out above.
            for (final CollectionElement element : position.getViewableElements()) {
                ContentElement<?> content = element.getContentElement();
                if (content instanceof DynamicContent && content != current && isInside(path, ((DynamicContent) content).getRoot())) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            navigateWithinContext(element, ScrollDescriptor.NO_PAGE, true);
                        }
                    });
                    return true;
                }
            }
        }
        DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No element of the collection holds %s", uri);
        return false;
    }

    private static boolean isSameElement(CollectionElement a, CollectionElement b) {
        // Compares ids, so two instances of the same element count as equal; two nulls also match,
        // but one null never does.
        return a == b || (a != null && b != null && a.getId().equals(b.getId()));
    }

    private static boolean isInside(String path, File root) {
        // The separator is appended so that a root /a/b does not claim /a/bc/page.html; a path
        // equal to the root itself is not inside it either.
        return root != null && path.startsWith(root.getAbsolutePath() + File.separator);
    }

    /**
     * Makes target the focus of the scroll position; the change carries the page to show.
     */
    private void navigateWithinContext(CollectionElement target, int page, boolean recordBack) {
        final CollectionElement current = _context.getCollectionElementInFocus();
        if (recordBack && current != null && current != target) {
            _backStackManager.push(current);
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Navigating to %s page %d", target.getContentElement().getName(), page);
        final CollectionScrollPositionManager manager = _context.getScrollPositionManager();
        // isNavigation is true here, so listeners of the position change move their views, and the
        // page, or NO_PAGE, travels with it.
        manager.setScrollPosition(target, new ScrollDescriptor(manager, true, page), true);
    }

    /**
     * The element of the displayed collection's current viewable list with that entity name.
     */
    private CollectionElement findViewableElement(String entityName) {
        if (entityName == null) {
            return null;
        }
        final CollectionScrollPosition position = _context.getScrollPositionManager().getScrollPosition();
        if (position == null || position.getViewableElements() == null) {
            return null;
        }
        // Linear scan in list order: when names repeat, the first element wins. A null name, a
        // missing scroll position or a missing list all give null.
        for (CollectionElement element : position.getViewableElements()) {
            if (entityName.equals(element.getContentElement().getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Opens ownerElement's collection in a new CollectionActivity at element, once element is
     * stored as its focus (or at once, at the stored focus, when element is not loaded there).
     */
    private void openInCollectionActivity(CollectionElement ownerElement, CollectionElement element, LoadAt.Type type, int flags) {
        final Activity activity = _context.getActivity();
        // Giving a focus name makes the LoadAt a direct open, so the new activity keeps the stored
        // position instead of resetting it.
        final LoadAt loadAt = new LoadAt(type, ownerElement.getId(), element.getContentElement().getName());
        final Intent intent = CollectionActivity.createIntent(activity, loadAt);
        if (flags != 0) {
            intent.addFlags(flags);
        }
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Opening %s", loadAt);
                activity.startActivity(intent);
            }
        };
        // start is handed over to run once the focus is stored. When storeFocusElement returns
        // false, it is instead run straight away on the UI thread.
        if (!CollectionViewUtils.storeFocusElement(ownerElement, element, start)) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "%s is not loaded in %s; opening it at its stored position",
                    element.getId(), ownerElement.getId());
            _threadUtils.runOnUiThread(start);
        }
    }

    /**
     * The in-app browser gets the id of the content the link came from, so it can serve that
     * content's shared resources from local files.
     */
    private void openInBrowser(final Uri uri, final boolean inApp, DynamicContentContext contentContext) {
        final Activity activity = _context.getActivity();
        final Intent view = new Intent(Intent.ACTION_VIEW, uri);
        // Both Intents are built before posting, so the Runnable only starts them; the in-app one
        // targets InAppBrowserActivity explicitly.
        final Intent inAppView = new Intent(Intent.ACTION_VIEW, uri, activity, InAppBrowserActivity.class);
        // Without a content context the extra is left out, as for links of unknown schemes.
        if (contentContext != null) {
            inAppView.putExtra(InAppBrowserFragment.EXTRA_CONTENT_ID, contentContext.getDynamicContent().getId());
        }
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The in-app browser is tried first when allowed. If no activity matches, the
                // system ACTION_VIEW is tried, and a second failure is only logged.
                if (inApp) {
                    try {
                        activity.startActivity(inAppView);
                        return;
                    } catch (ActivityNotFoundException e) {
                        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "No in-app browser, using the system one for %s", uri);
                    }
                }
                try {
                    activity.startActivity(view);
                } catch (ActivityNotFoundException e) {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No activity handles %s", uri);
                }
            }
        });
    }

    private static int parsePage(String fragment) {
        // Example: fragment "4" gives 4, while null, "" or "abc" give NO_PAGE instead of throwing.
        if (fragment == null || fragment.length() == 0) {
            return ScrollDescriptor.NO_PAGE;
        }
        try {
            return Integer.parseInt(fragment);
        } catch (NumberFormatException e) {
            return ScrollDescriptor.NO_PAGE;
        }
    }
}
