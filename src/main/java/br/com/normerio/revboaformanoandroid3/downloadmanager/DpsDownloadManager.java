/*
 * Keeps one DpsDownloadTask per destination file in a map guarded by the manager's lock, and hands
 * each new task to a prioritized scheduler running on the background executor. Each task reports
 * back through taskDone when it ends, so its map entry can be dropped.
 */
package br.com.normerio.revboaformanoandroid3.downloadmanager;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.PrioritizedTaskScheduler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * Runs every file download of the application through the module's OkHttpClient, a few at a time.
 * Normal downloads go before low-priority ones (background pinning). A request for a destination
 * that is already being downloaded shares the running task, so two operations never write the
 * same file at once.
 */
@Singleton
public class DpsDownloadManager {

    private static final int MAX_CONCURRENT_DOWNLOADS = 4;
    /**
     * Priority keys handed to the scheduler: 0 for normal requests, 1 for low-priority ones.
     */
    private static final Integer NORMAL_PRIORITY = 0;
    private static final Integer LOW_PRIORITY = 1;

    private final OkHttpClient _httpClient;
    private final PrioritizedTaskScheduler<Integer, DpsDownloadTask> _scheduler;

    /**
     * Unfinished tasks by destination file.
     */
    private final Map<File, DpsDownloadTask> _activeTasks = new HashMap<File, DpsDownloadTask>();
    /**
     * Grows with every new task, so temp names never repeat, for example page.tmp.1.part then
     * page.tmp.2.part.
     */
    private long _taskCount = 0;

    @Inject
    public DpsDownloadManager(OkHttpClient httpClient, BackgroundExecutor executor) {
        _httpClient = httpClient;
        _scheduler = new PrioritizedTaskScheduler<Integer, DpsDownloadTask>(executor, MAX_CONCURRENT_DOWNLOADS);
    }

    /**
     * Queues the download of url into tempFile, moved to destination once complete. The caller
     * must call cancel() on the returned task when it no longer needs it before it is done.
     */
    public DpsDownloadTask startDownload(String url, File tempFile, File destination, boolean lowPriority) {
        DpsDownloadTask task;
        synchronized (this) {
            task = _activeTasks.get(destination);
            // A task is shared only for the same URL and while it still accepts requesters. A
            // different URL, or a finished or fully cancelled task, falls through, and a new task
            // takes the map entry.
            if (task != null && task.getUrl().equals(url) && task.addRequester()) {
                DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Sharing the running download of %s", destination);
                return task;
            }
            // Each task writes its own temp file, so a task still ending never touches the file of
            // the one replacing it.
            File taskTempFile = new File(tempFile.getPath() + "." + (++_taskCount) + ".part");
            task = new DpsDownloadTask(this, _httpClient, url, taskTempFile, destination);
            _activeTasks.put(destination, task);
        }
        _scheduler.schedule(lowPriority ? LOW_PRIORITY : NORMAL_PRIORITY, task);
        return task;
    }

    synchronized void taskDone(DpsDownloadTask task) {
        // The identity check keeps a replaced task that finishes late from removing the task that
        // took its place.
        if (_activeTasks.get(task.getDestination()) == task) {
            _activeTasks.remove(task.getDestination());
        }
    }
}
