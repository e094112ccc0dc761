/*
 * Runs a list of downloads as one cancelable operation. startDownloads queues tasks keyed by
 * destination file, waitForDownloads joins them one by one, and any throw cancels every queued
 * task before it propagates. The pending map is shared by the worker thread, the task listener and
 * cancel, and each of them reads or changes it under its own monitor. Static helpers turn manifest
 * hrefs into relative paths that reject ".." segments, and an MD5 check keeps files that are
 * already present instead of fetching them again.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a list of files through the DpsDownloadManager. Subclasses queue their files in
 * startDownloads with prepareAndStartDownload; doWork then waits for every file. Each file is
 * fetched into the temp root and moved into the root once complete. Progress goes to
 * updateProgress (as getOperationProgress computes it) and, per task, to the optional listener
 * on the UI thread. Any failed file fails the operation and stops the other files.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress> {

    /**
     * Hears the progress and the end of each file download of an operation.
     */
    public interface DownloadTaskProgressListener {
        void onDownloadTaskProgress(DpsDownloadTask task);
    }

    /**
     * Progress as the number of finished files out of the queued ones.
     */
    protected static class FileCountProgress implements OperationProgress {

        /**
         * The number of queued tasks and the number of those already done, fixed when the object
         * is built.
         */
        private final long _maxProgress;
        private final long _currentProgress;

        /**
         * Counts finished tasks at this moment; e.g. 4 queued with 1 done gives 1 of 4, or 0.25.
         * The caller holds the map's lock, as the task listener does.
         */
        public FileCountProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
            long done = 0;
            for (DpsDownloadTask task : pendingDownloads.values()) {
                if (task.isDone()) {
                    done++;
                }
            }
            _maxProgress = pendingDownloads.size();
            _currentProgress = done;
        }

        @Override
        public long getMaxProgress() {
            return _maxProgress;
        }

        @Override
        public long getCurrentProgress() {
            return _currentProgress;
        }

        @Override
        public double getProgressPercent() {
            // An empty list reports 1.0, complete, instead of dividing by zero.
            return _maxProgress == 0 ? 1.0 : _currentProgress / (double) _maxProgress;
        }
    }

    /**
     * Each wait returns within 250 ms, so interruption is checked at least four times a second
     * while a file downloads.
     */
    private static final long WAIT_INTERVAL_MILLIS = 250;

    protected final DpsDownloadManager _downloadManager;
    protected final ThreadUtils _threadUtils;
    /**
     * May be null, in which case no UI callbacks are posted.
     */
    private final DownloadTaskProgressListener _progressListener;

    /**
     * The queued downloads by destination file. Guarded by itself.
     */
    private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();

    /**
     * Attached to every queued task. Progress is computed under the map's lock but published after
     * it is released, and the outside listener is called on the UI thread with the same task.
     */
    private final DownloadTaskProgressListener _taskListener = new DownloadTaskProgressListener() {
        @Override
        public void onDownloadTaskProgress(final DpsDownloadTask task) {
            OperationProgress progress;
            synchronized (_pendingDownloads) {
                progress = getOperationProgress(_pendingDownloads);
            }
            // A null from getOperationProgress means nothing is published for this event.
            if (progress != null) {
                updateProgress(progress);
            }
            if (_progressListener != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _progressListener.onDownloadTaskProgress(task);
                    }
                });
            }
        }
    };

    protected FileListDownloadOperation(boolean isStateChanging, DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils) {
        super(isStateChanging);
        // Marks the operation cancelable, so that cancel below can withdraw its downloads.
        _isCancelable = true;
        _progressListener = progressListener;
        _downloadManager = downloadManager;
        _threadUtils = threadUtils;
    }

    /**
     * Queues the operation's files with prepareAndStartDownload.
     */
    protected abstract void startDownloads() throws Exception;

    /**
     * The progress to publish from the queued downloads, or null to publish none.
     */
    protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

    /**
     * Called only after every queued file has completed; it does nothing by default.
     */
    protected void onOperationSuccess() {
    }

    /**
     * Called when doWork fails for any reason except interruption, after the downloads are
     * cancelled.
     */
    protected void onOperationFailure() {
    }

    @Override
    protected void doWork() throws Throwable {
        try {
            startDownloads();
            waitForDownloads();
        } catch (Throwable throwable) {
            // Withdraws every queued task on any throw, interruption included, so none keeps
            // running for this operation.
            cancelDownloads();
            // A cancelled operation did not fail.
            if (!(throwable instanceof InterruptedException)) {
                onOperationFailure();
            }
            throw throwable;
        }
        onOperationSuccess();
    }

    /**
     * Queues the download of url as relativePath under root, through tempRoot. Without overwrite,
     * a file already in root (copied from an older version, or left by an earlier run) is kept when
     * md5 is null or matches it. Entity and parent collection name the download in the log.
     *
     * @return the task, or null when the file was kept
     */
    protected DpsDownloadTask prepareAndStartDownload(String url, File tempRoot, File root, String relativePath,
            String md5, boolean overwrite, Entity<?> entity, Collection parentCollection, boolean lowPriority)
            throws IOException, InterruptedException {
        // Checked before any file work, so a cancelled operation queues nothing more.
        checkForInterruption();
        File destination = new File(root, relativePath);
        File tempFile = new File(tempRoot, relativePath);
        // Without overwrite, an existing file is kept when md5 is null, without reading it.
        // Otherwise the file's digest is computed and compared ignoring case, so "AB12…" matches
        // "ab12…". Any mismatch downloads again.
        if (!overwrite && destination.isFile() && (md5 == null || md5.equalsIgnoreCase(computeMd5(destination)))) {
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Keeping %s for %s", destination, DpsLog.getName(entity));
            return null;
        }
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Queueing %s for %s in %s", relativePath, DpsLog.getName(entity),
                parentCollection != null ? parentCollection.getId() : null);
        DpsDownloadTask task = _downloadManager.startDownload(url, tempFile, destination, lowPriority);
        synchronized (_pendingDownloads) {
            // One task per destination: queuing the same file again replaces the entry, and the
            // replaced task is cancelled unless the manager returned that same task.
            DpsDownloadTask previous = _pendingDownloads.put(destination, task);
            if (previous != null && previous != task) {
                previous.cancel();
            }
        }
        // Added after the task is in the map, so the progress this listener computes already
        // counts it.
        task.addListener(_taskListener);
        return task;
    }

    private void waitForDownloads() throws Throwable {
        List<DpsDownloadTask> tasks;
        synchronized (_pendingDownloads) {
            // Works on a copy, so the wait holds no lock and the listener and cancel can still use
            // the map.
            tasks = new ArrayList<DpsDownloadTask>(_pendingDownloads.values());
        }
        for (DpsDownloadTask task : tasks) {
            // A task shared with another operation goes on after this one is cancelled, so the
            // wait must not outlast the cancel.
            while (!task.waitForCompletion(WAIT_INTERVAL_MILLIS)) {
                checkForInterruption();
            }
            // Checked again after completion, because a cancel may arrive just as the task ends.
            checkForInterruption();
            // Rethrows the task's own failure; doWork then cancels the remaining tasks and calls
            // onOperationFailure.
            if (task.getState() == DpsDownloadTask.State.FAILED) {
                throw task.getThrowable();
            }
            // Any other end state, such as cancelled, is reported as an InterruptedException, so
            // onOperationFailure is not called.
            if (task.getState() != DpsDownloadTask.State.COMPLETED) {
                throw new InterruptedException("Download of " + task.getUrl() + " ended " + task.getState());
            }
        }
    }

    /**
     * Withdraws this operation from each of its downloads, once.
     */
    private void cancelDownloads() {
        // Clearing the map under the lock means a second call finds nothing to cancel.
        List<DpsDownloadTask> tasks;
        synchronized (_pendingDownloads) {
            tasks = new ArrayList<DpsDownloadTask>(_pendingDownloads.values());
            _pendingDownloads.clear();
        }
        for (DpsDownloadTask task : tasks) {
            // Removing the listener stops later events of a shared task from reaching this
            // operation; tasks already done are not cancelled.
            task.removeListener(_taskListener);
            if (!task.isDone()) {
                task.cancel();
            }
        }
    }

    @Override
    public boolean cancel() {
        // Downloads are withdrawn only when the base class accepts the cancel.
        if (super.cancel()) {
            cancelDownloads();
            return true;
        }
        return false;
    }

    /**
     * The folder part of an href, up to and including its last '/'.
     */
    protected static String getBaseHref(String href) {
        // E.g. "a/b/manifest.xml" gives "a/b/". With no '/', lastIndexOf returns -1 and the result
        // is "".
        return href.substring(0, href.lastIndexOf('/') + 1);
    }

    /**
     * A manifest resource href as an href of the delivery service: absolute hrefs stay, relative
     * ones are taken from the manifest's folder.
     */
    protected static String resolveHref(String baseHref, String href) {
        if (href.startsWith("/") || href.contains("://")) {
            return href;
        }
        return baseHref + href;
    }

    /**
     * Where a resolved resource href goes under the root: its path below the manifest's folder.
     */
    protected static String getRelativePath(String baseHref, String resolvedHref) throws IOException {
        String path = resolvedHref.startsWith(baseHref) ? resolvedHref.substring(baseHref.length()) : resolvedHref;
        int schemeEnd = path.indexOf("://");
        if (schemeEnd >= 0) {
            int pathStart = path.indexOf('/', schemeEnd + 3);
            path = pathStart >= 0 ? path.substring(pathStart) : "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Wrapping in slashes catches ".." at the start, the middle or the end; e.g. "../a"
        // becomes "/../a/" and throws. An empty path throws too.
        if (path.isEmpty() || ("/" + path + "/").contains("/../")) {
            throw new IOException("Bad resource href " + resolvedHref);
        }
        return path;
    }

    protected static void createTempRoot(File tempRoot) throws IOException {
        // mkdirs returns false when the folder already exists, so an existing directory is
        // accepted.
        if (!tempRoot.mkdirs() && !tempRoot.isDirectory()) {
            throw new IOException("Cannot create the temp root " + tempRoot);
        }
    }

    private static String computeMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        // The stream is closed in finally, even when a read fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, so an MD5 digest gives 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
