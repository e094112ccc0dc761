/*
 * Tracks, for each purgeable id, the objects blocking its purge and the ids of blockers that must
 * survive a restart, kept in a private SharedPreferences file. It also tracks each purgeable's
 * last measured size and any purge running on it, all guarded by the manager's own lock. Size
 * updates and unblocking request purges, which run on the background executor one pass at a time
 * and are held back while any purge-operation blocker is set. A pass sums all downloaded
 * purgeables and, while content is over MAX_CONTENT_BYTES or free space is under MIN_FREE_BYTES,
 * purges unblocked ones from the least recently accessed. Registering a blocker cancels a running
 * purge of its purgeable.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Purges unblocked downloaded content, least recently accessed first, when it grows over its
 * budget or the disk runs low. Persistent blockers are stored so they outlast a restart.
 */
@Singleton
public class PurgeManager {

    /**
     * The most the downloaded content may take on disk.
     */
    static final long MAX_CONTENT_BYTES = 512L * 1024 * 1024;
    /**
     * The free disk space kept for everything else.
     */
    static final long MIN_FREE_BYTES = 64L * 1024 * 1024;

    /**
     * Each key in this preferences file is a purgeable id, and each value is the string set of its
     * persistent blocker ids.
     */
    private static final String PREFERENCES_NAME = "purge_blockers";

    /**
     * Field-injected after construction; the methods below rely on all four.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    Context _context;

    /**
     * The blockers of each purgeable, by purgeable id.
     */
    private final Map<String, Set<Object>> _blockers = new HashMap<String, Set<Object>>();
    /**
     * The ids of the persistent blockers of each purgeable, by purgeable id, as stored.
     */
    private Map<String, Set<String>> _persistentBlockers = null;
    /**
     * Identity-based, so two equal but distinct blocker objects count separately and each must be
     * removed itself.
     */
    private final Set<Object> _purgeOperationBlockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * The size on disk of each purgeable, by id, as last measured.
     */
    private final Map<String, Long> _sizes = new HashMap<String, Long>();
    /**
     * The purge running for a purgeable, by id.
     */
    private final Map<String, AbstractPurgeOperation> _runningPurges = new HashMap<String, AbstractPurgeOperation>();
    /**
     * Set when a purge is asked for while blocked or while a pass runs, so that it runs once that
     * ends.
     */
    private boolean _purgePending = false;
    /**
     * True from the moment a pass is scheduled until it finishes, which keeps passes from
     * overlapping.
     */
    private boolean _purging = false;

    @Inject
    public PurgeManager() {
    }

    /**
     * Keeps the purgeable from being purged until the blocker is unregistered. A purge of it that
     * is running is cancelled.
     *
     * @param persistent true when the block must outlast the application, as a pin does
     */
    public void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent) {
        // Read under the lock but cancelled outside it, so cancel never runs while this lock is
        // held.
        AbstractPurgeOperation runningPurge;
        synchronized (this) {
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers == null) {
                // Identity set: the same blocker added twice counts once, but an equal copy counts
                // twice.
                blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                _blockers.put(purgeable.getId(), blockers);
            }
            blockers.add(blocker);
            // Only Purgeable blockers are stored, by their id; any other persistent blocker is
            // kept in memory only and is gone after a restart.
            if (persistent && blocker instanceof Purgeable) {
                Set<String> stored = getPersistentBlockers().get(purgeable.getId());
                if (stored == null) {
                    stored = new HashSet<String>();
                    getPersistentBlockers().put(purgeable.getId(), stored);
                }
                // Written only when the id is new, so repeated registrations do not rewrite the
                // preferences.
                if (stored.add(((Purgeable) blocker).getId())) {
                    storePersistentBlockers(purgeable.getId());
                }
            }
            // A purge that starts after this point sees the block in purge() and returns.
            runningPurge = _runningPurges.get(purgeable.getId());
        }
        if (runningPurge != null) {
            DpsLog.d(DpsLogCategory.FILE_PURGE, "%s was blocked while being purged. Cancelling the purge.", purgeable.getId());
            runningPurge.cancel();
        }
    }

    /**
     * Lets the blocker go.
     *
     * @param persistent true when the blocker was registered as persistent
     * @param purgeNow   true to purge the purgeable at once when no blocker is left
     */
    public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent, boolean purgeNow) {
        boolean unblocked;
        synchronized (this) {
            // Unregistering an unknown blocker or purgeable changes nothing in memory.
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers != null) {
                blockers.remove(blocker);
                if (blockers.isEmpty()) {
                    _blockers.remove(purgeable.getId());
                }
            }
            // The stored id is removed only when persistent is true; a persistent block
            // unregistered with false stays stored and keeps blocking.
            if (persistent && blocker instanceof Purgeable) {
                Set<String> stored = getPersistentBlockers().get(purgeable.getId());
                if (stored != null && stored.remove(((Purgeable) blocker).getId())) {
                    if (stored.isEmpty()) {
                        getPersistentBlockers().remove(purgeable.getId());
                    }
                    storePersistentBlockers(purgeable.getId());
                }
            }
            // Counts both in-memory and stored blockers.
            unblocked = !isBlocked(purgeable);
        }
        // Runs on the executor and ignores purge-operation blockers, but still returns if
        // something has blocked the purgeable meanwhile.
        if (purgeNow && unblocked) {
            final Purgeable unblockedPurgeable = purgeable;
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    purge(unblockedPurgeable, true);
                }
            });
        }
    }

    /**
     * No purge starts until the blocker is removed again.
     */
    public synchronized void addPurgeOperationBlocker(Object blocker) {
        // Adding the same object twice needs only one removal, because the set is identity-based.
        _purgeOperationBlockers.add(blocker);
    }

    public void removePurgeOperationBlocker(Object blocker) {
        boolean runPending;
        synchronized (this) {
            _purgeOperationBlockers.remove(blocker);
            // A purge runs here only if one was asked for while blocked; with none pending,
            // removing the last blocker starts nothing.
            runPending = _purgeOperationBlockers.isEmpty() && _purgePending;
        }
        if (runPending) {
            requestPurge();
        }
    }

    /**
     * Measures the purgeable again after files were added, and purges when space is needed.
     */
    public void updatePurgeableSize(Purgeable purgeable) {
        // The disk is walked outside the lock; only the map write is guarded.
        long size = measureSize(purgeable);
        synchronized (this) {
            _sizes.put(purgeable.getId(), size);
        }
        DpsLog.v(DpsLogCategory.FILE_PURGE, "%s takes %d bytes", purgeable.getId(), size);
        // Requested on every update; the pass itself decides whether space is needed.
        requestPurge();
    }

    /**
     * Records that the reader opened the purgeable now, so it is purged after less recent ones.
     */
    public void updateAccessedTime(Purgeable purgeable) {
        try {
            // Only starts the operation; a failure to create or start it is logged and ignored.
            _operationFactory.createUpdateAccessedTimeOperation(purgeable, System.currentTimeMillis()).start();
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.FILE_PURGE, e, "Could not record the access of %s", purgeable.getId());
        }
    }

    /**
     * Purges in the background when space is needed and no purge-operation blocker is set.
     */
    private void requestPurge() {
        synchronized (this) {
            // Example: with one operation blocker set, a request only sets _purgePending, and
            // removing that blocker calls requestPurge again.
            if (!_purgeOperationBlockers.isEmpty() || _purging) {
                _purgePending = true;
                return;
            }
            _purgePending = false;
            // Set under the lock before scheduling, so a second request made while this pass is
            // queued only marks it pending.
            _purging = true;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    purgeLeastRecentlyAccessed();
                } finally {
                    // In finally, so a failing pass still clears _purging and lets a pending
                    // request run.
                    boolean again;
                    synchronized (PurgeManager.this) {
                        _purging = false;
                        again = _purgePending && _purgeOperationBlockers.isEmpty();
                    }
                    if (again) {
                        requestPurge();
                    }
                }
            }
        });
    }

    private void purgeLeastRecentlyAccessed() {
        // Every downloaded purgeable counts toward the total, blocked ones included, but only
        // unblocked ones with a size above zero can be purged.
        List<Purgeable> purgeables = _databaseUtils.getDownloadedPurgeables();
        long total = 0;
        for (Purgeable purgeable : purgeables) {
            total += getSize(purgeable);
        }
        // Nothing is purged while content is within its budget and the disk has enough free space.
        if (!isSpaceNeeded(total)) {
            return;
        }
        List<Purgeable> candidates = new ArrayList<Purgeable>();
        for (Purgeable purgeable : purgeables) {
            if (!isBlocked(purgeable) && getSize(purgeable) > 0) {
                candidates.add(purgeable);
            }
        }
        // Oldest access first; equal times keep their database order, because Collections.sort is
        // stable.
        Collections.sort(candidates, new Comparator<Purgeable>() {
            @Override
            public int compare(Purgeable first, Purgeable second) {
                return Long.compare(first.getLastAccessedTime(), second.getLastAccessedTime());
            }
        });
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Content takes %d bytes. Purging from %d unblocked purgeables.", total, candidates.size());
        for (Purgeable candidate : candidates) {
            if (!isSpaceNeeded(total)) {
                break;
            }
            long sizeBefore = getSize(candidate);
            purge(candidate, false);
            // Example: with a total of 600 MiB, a 100 MiB candidate purged to 0 leaves 500 MiB,
            // under the 512 MiB budget, so the loop stops unless free space is still below 64 MiB;
            // a skipped purge frees 0 and leaves the total unchanged.
            total -= sizeBefore - getSize(candidate);
        }
    }

    /**
     * Purges the purgeable unless it got blocked meanwhile, and measures it again afterwards.
     */
    private void purge(Purgeable purgeable, boolean ignoreOperationBlockers) {
        AbstractPurgeOperation operation;
        synchronized (this) {
            // Skipped when the purgeable is blocked or already being purged, or when operation
            // blockers are set and not ignored.
            if (isBlocked(purgeable) || _runningPurges.containsKey(purgeable.getId())
                    || (!ignoreOperationBlockers && !_purgeOperationBlockers.isEmpty())) {
                return;
            }
            operation = _operationFactory.createPurgeOperation(purgeable);
            // Recorded under the same lock as the check, so from now on registerPurgeBlocker finds
            // and cancels it.
            _runningPurges.put(purgeable.getId(), operation);
        }
        try {
            operation.start(_executor);
            // Blocks this thread, so a pass purges one purgeable at a time.
            operation.waitForCompletion();
            if (operation.getState() == OperationState.COMPLETED) {
                DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %s", operation.getBytesPurged(), operation.getPurgeable().getId());
                // Only a completed purge releases the blocks its purgeable held on others.
                releaseBlocksHeldBy(operation.getPurgeable());
            }
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.FILE_PURGE, e, "Purge of %s failed", purgeable.getId());
        } finally {
            // Measured again whatever the outcome, so a cancelled or failed purge records what is
            // left.
            long size = measureSize(purgeable);
            synchronized (this) {
                _runningPurges.remove(purgeable.getId());
                _sizes.put(purgeable.getId(), size);
            }
        }
    }

    /**
     * Purged content no longer needs what it blocked, so its blocks on other purgeables are let go.
     */
    private synchronized void releaseBlocksHeldBy(Purgeable purged) {
        String purgedId = purged.getId();
        // Iterating a copy of the entries lets empty sets be removed from _blockers inside the
        // loop.
        for (Map.Entry<String, Set<Object>> entry : new ArrayList<Map.Entry<String, Set<Object>>>(_blockers.entrySet())) {
            Iterator<Object> blockers = entry.getValue().iterator();
            while (blockers.hasNext()) {
                Object blocker = blockers.next();
                // Matched by id, unlike the identity match elsewhere, so every object with the
                // purged id is let go.
                if (blocker instanceof Purgeable && purgedId.equals(((Purgeable) blocker).getId())) {
                    blockers.remove();
                }
            }
            if (entry.getValue().isEmpty()) {
                _blockers.remove(entry.getKey());
            }
        }
        // This call loads the stored map if needed, so _persistentBlockers is not null below.
        for (Map.Entry<String, Set<String>> entry : new ArrayList<Map.Entry<String, Set<String>>>(getPersistentBlockers().entrySet())) {
            if (entry.getValue().remove(purgedId)) {
                if (entry.getValue().isEmpty()) {
                    _persistentBlockers.remove(entry.getKey());
                }
                // The key of each changed purgeable is written again, or removed when its set has
                // emptied.
                storePersistentBlockers(entry.getKey());
            }
        }
    }

    private boolean isSpaceNeeded(long contentBytes) {
        // Either condition is enough: content over 512 MiB, or under 64 MiB usable in the app's
        // files folder.
        return contentBytes > MAX_CONTENT_BYTES || _context.getFilesDir().getUsableSpace() < MIN_FREE_BYTES;
    }

    /**
     * Callers that already hold the lock re-enter it, since Java monitors are reentrant.
     */
    private synchronized boolean isBlocked(Purgeable purgeable) {
        Set<Object> blockers = _blockers.get(purgeable.getId());
        if (blockers != null && !blockers.isEmpty()) {
            return true;
        }
        // Stored ids block even with no in-memory blocker, for example after a restart.
        Set<String> stored = getPersistentBlockers().get(purgeable.getId());
        return stored != null && !stored.isEmpty();
    }

    private long getSize(Purgeable purgeable) {
        Long size;
        synchronized (this) {
            size = _sizes.get(purgeable.getId());
        }
        // Measured and cached on first use; later calls reuse the cached value until
        // updatePurgeableSize or a purge measures again.
        if (size == null) {
            size = measureSize(purgeable);
            synchronized (this) {
                _sizes.put(purgeable.getId(), size);
            }
        }
        return size;
    }

    private static long measureSize(Purgeable purgeable) {
        // Both the root and the temp root count toward the size.
        return getDirectorySize(purgeable.getRoot()) + getDirectorySize(purgeable.getTempRoot());
    }

    private static long getDirectorySize(File file) {
        // A null or missing path counts as zero.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and such a folder then counts as zero.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    private Map<String, Set<String>> getPersistentBlockers() {
        // Loaded lazily from the preferences on first use; every caller in this class holds the
        // manager's lock.
        if (_persistentBlockers == null) {
            _persistentBlockers = new HashMap<String, Set<String>>();
            Map<String, ?> stored = getPreferences().getAll();
            for (Map.Entry<String, ?> entry : stored.entrySet()) {
                // Only string-set values are taken; entries of any other type are ignored.
                if (entry.getValue() instanceof Set) {
                    Set<String> blockerIds = new HashSet<String>();
                    for (Object blockerId : (Set<?>) entry.getValue()) {
                        blockerIds.add(String.valueOf(blockerId));
                    }
                    _persistentBlockers.put(entry.getKey(), blockerIds);
                }
            }
        }
        return _persistentBlockers;
    }

    private void storePersistentBlockers(String purgeableId) {
        // Writes only this purgeable's key; a missing or empty set removes the key.
        Set<String> blockerIds = _persistentBlockers.get(purgeableId);
        SharedPreferences.Editor editor = getPreferences().edit();
        if (blockerIds == null || blockerIds.isEmpty()) {
            editor.remove(purgeableId);
        } else {
            // Stores a copy, so later changes to the in-memory set do not reach the editor.
            editor.putStringSet(purgeableId, new HashSet<String>(blockerIds));
        }
        // apply writes to disk asynchronously, so the lock held by callers is not kept across disk
        // I/O.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // Private mode: only this application can read the file.
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
