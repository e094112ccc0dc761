/*
 * Keeps a stack of collection download managers in the order they were added. Only the last one
 * may start downloads; each manager below it carries this object as a blocker key.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the download managers of the collection views that are alive. Only the newest one (the
 * collection on top) downloads: the ones below it hold their queued downloads until it is gone.
 */
@Singleton
public class ApplicationDownloadManager {

    private final List<CollectionDownloadManager> _fragmentDownloadManagers = new ArrayList<CollectionDownloadManager>();

    @Inject
    public ApplicationDownloadManager() {
    }

    public synchronized void addFragmentDownloadManager(CollectionDownloadManager downloadManager) {
        if (_fragmentDownloadManagers.contains(downloadManager)) {
            return;
        }
        // The previous top is blocked without pausing, so its running downloads finish but nothing
        // new starts there.
        if (!_fragmentDownloadManagers.isEmpty()) {
            getTopManager().addDownloadBlocker(this, false);
        }
        _fragmentDownloadManagers.add(downloadManager);
    }

    public synchronized void removeFragmentDownloadManager(CollectionDownloadManager downloadManager) {
        int index = _fragmentDownloadManagers.indexOf(downloadManager);
        if (index < 0) {
            return;
        }
        // Only removing the top unblocks the one below. For example, with A, B and C added,
        // removing B leaves A blocked and C on top, while removing C unblocks B.
        boolean wasTop = index == _fragmentDownloadManagers.size() - 1;
        _fragmentDownloadManagers.remove(index);
        // The blocker is also cleared on the removed manager, since any manager but the top still
        // holds it.
        downloadManager.removeDownloadBlocker(this);
        if (wasTop && !_fragmentDownloadManagers.isEmpty()) {
            getTopManager().removeDownloadBlocker(this);
        }
    }

    private CollectionDownloadManager getTopManager() {
        return _fragmentDownloadManagers.get(_fragmentDownloadManagers.size() - 1);
    }
}
