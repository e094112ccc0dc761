/*
 * Runs a single download on a scheduler thread. run() opens the OkHttp call, download() streams
 * the body into the temp file while throttling progress callbacks, and moveToDestination() puts
 * the finished file in place. The state moves from QUEUED to RUNNING and then to COMPLETED, FAILED
 * or CANCELLED; cancel() and addRequester() count requesters under the task's lock. Every path
 * ends in finish(), which tells the manager, gives listeners the final state and releases
 * waitForCompletion.
 */
package br.com.normerio.revboaformanoandroid3.downloadmanager;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download: GET the url into the temp file, then move the temp file to the destination,
 * so the destination only ever holds a complete file. Several requesters of the same destination
 * share one task (see DpsDownloadManager); the task is cancelled once every requester cancelled.
 */
public class DpsDownloadTask implements Runnable {

    public enum State {
        QUEUED,
        RUNNING,
        COMPLETED,
        FAILED,
        CANCELLED
    }

    /**
     * Chunks of 16 KiB are read and written at a time, both when downloading and when copying;
     * progress is reported at most once per 100 ms.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    private final DpsDownloadManager _downloadManager;
    private final OkHttpClient _httpClient;
    private final String _url;
    private final File _tempFile;
    private final File _destination;
    /**
     * Guarded by the task's lock, and copied before callbacks so that listeners run without it.
     */
    private final List<FileListDownloadOperation.DownloadTaskProgressListener> _listeners =
            new ArrayList<FileListDownloadOperation.DownloadTaskProgressListener>();
    private final CountDownLatch _doneLatch = new CountDownLatch(1);

    /**
     * Volatile so that getState, isDone and toString see changes made under the lock by another
     * thread.
     */
    private volatile State _state = State.QUEUED;
    private volatile Throwable _throwable = null;
    private long _lastProgressTime = 0;
    /**
     * Starts at 1 for the caller that made the task; the manager adds one for each caller that
     * shares it.
     */
    private int _requesters = 1;
    /**
     * Set in run under the lock at the same moment the state becomes RUNNING, so cancel either
     * finds the call or finds the task still QUEUED.
     */
    private Call _call = null;

    DpsDownloadTask(DpsDownloadManager downloadManager, OkHttpClient httpClient, String url, File tempFile, File destination) {
        _downloadManager = downloadManager;
        _httpClient = httpClient;
        _url = url;
        _tempFile = tempFile;
        _destination = destination;
    }

    public String getUrl() {
        return _url;
    }

    public File getDestination() {
        return _destination;
    }

    public State getState() {
        return _state;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public boolean isDone() {
        State state = _state;
        return state == State.COMPLETED || state == State.FAILED || state == State.CANCELLED;
    }

    /**
     * The listener hears every progress step and the end of the task, on the download thread. A
     * listener added after the end is told at once.
     */
    public void addListener(FileListDownloadOperation.DownloadTaskProgressListener listener) {
        synchronized (this) {
            if (!isDone()) {
                _listeners.add(listener);
                return;
            }
        }
        // Called outside the lock, so the listener may call back into the task.
        listener.onDownloadTaskProgress(this);
    }

    public void removeListener(FileListDownloadOperation.DownloadTaskProgressListener listener) {
        synchronized (this) {
            _listeners.remove(listener);
        }
    }

    /**
     * Blocks until the task is done or the time is up; true when it is done.
     */
    public boolean waitForCompletion(long timeoutMillis) throws InterruptedException {
        // Returns false when the time runs out first; the wait can be interrupted.
        return _doneLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Withdraws one requester. The download stops only when no requester is left.
     */
    public void cancel() {
        Call call;
        boolean neverRan = false;
        synchronized (this) {
            // With two requesters, the first cancel only drops the count to 1 and returns; the
            // second reaches 0 and stops the task.
            if (isDone() || --_requesters > 0) {
                return;
            }
            call = _call;
            // Only a task that never started is marked here. A running task is left to run, and
            // its failure handling sees the cancelled call and records CANCELLED.
            if (_state == State.QUEUED) {
                _state = State.CANCELLED;
                neverRan = true;
            }
        }
        if (call != null) {
            call.cancel();
        }
        // A running task ends CANCELLED on its own thread once the call is cancelled.
        if (neverRan) {
            // The task never ran, so finish is done here. When the scheduler later runs it, run
            // sees a state other than QUEUED and returns without a second finish.
            finish();
        }
    }

    /**
     * Adds a requester; false when the task is already done and cannot be shared any more.
     */
    synchronized boolean addRequester() {
        // A count of 0 means every requester cancelled while the task runs on; it cannot be
        // revived, so the manager makes a new task.
        if (isDone() || _requesters <= 0) {
            return false;
        }
        _requesters++;
        return true;
    }

    @Override
    public void run() {
        Call call;
        synchronized (this) {
            if (_state != State.QUEUED) {
                return;
            }
            _state = State.RUNNING;
            try {
                // OkHttp's builder rejects a malformed URL with IllegalArgumentException. That
                // makes the task FAILED with an IOException cause, rather than letting the
                // exception escape.
                call = _httpClient.newCall(new Request.Builder().url(_url).get().build());
            } catch (IllegalArgumentException e) {
                call = null;
                _throwable = new IOException("Bad download url " + _url, e);
                _state = State.FAILED;
            }
            _call = call;
        }
        if (call == null) {
            DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, _throwable, "Download failed: %s", _url);
            finish();
            return;
        }
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Downloading %s to %s", _url, _destination);
        try {
            download(call);
            moveToDestination();
            synchronized (this) {
                _state = State.COMPLETED;
            }
        } catch (Throwable throwable) {
            // Any failure, including a cancel, drops the partial temp file.
            _tempFile.delete();
            synchronized (this) {
                // A cancelled call makes execute or read throw; that is recorded as CANCELLED with
                // no throwable, not as a failure.
                if (call.isCanceled()) {
                    _state = State.CANCELLED;
                } else {
                    _throwable = throwable;
                    _state = State.FAILED;
                }
            }
            if (_state == State.FAILED) {
                DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, throwable, "Download failed: %s", _url);
            }
        }
        finish();
    }

    private void download(Call call) throws IOException, DistributionException {
        Response response = call.execute();
        ResponseBody body = response.body();
        try {
            // A non-2xx status, e.g. 404, or a missing body becomes a DistributionException
            // carrying the status code.
            if (!response.isSuccessful() || body == null) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                        "Download of " + _url + " answered " + response.code(), null, _url, response.code());
            }
            File parent = _tempFile.getParentFile();
            // mkdirs returns false when the folder already exists, so only a folder that is still
            // missing is an error.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Cannot create folder " + parent);
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(_tempFile);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    long now = System.currentTimeMillis();
                    // _lastProgressTime starts at 0, so the first chunk always reports; later
                    // chunks report only once 100 ms have passed.
                    if (now - _lastProgressTime >= PROGRESS_INTERVAL_MILLIS) {
                        _lastProgressTime = now;
                        notifyListeners();
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }

    private void moveToDestination() throws IOException {
        File parent = _destination.getParentFile();
        if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create folder " + parent);
        }
        // An existing destination is removed first so the rename has nothing in its way; a file
        // that cannot be removed fails the task.
        if (_destination.exists() && !_destination.delete()) {
            throw new IOException("Cannot replace " + _destination);
        }
        if (_tempFile.renameTo(_destination)) {
            return;
        }
        // A rename fails across file systems; copy and delete instead.
        InputStream in = new FileInputStream(_tempFile);
        try {
            OutputStream out = new FileOutputStream(_destination);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        _tempFile.delete();
    }

    private void notifyListeners() {
        List<FileListDownloadOperation.DownloadTaskProgressListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<FileListDownloadOperation.DownloadTaskProgressListener>(_listeners);
        }
        for (FileListDownloadOperation.DownloadTaskProgressListener listener : listeners) {
            listener.onDownloadTaskProgress(this);
        }
    }

    private void finish() {
        // The manager drops the task first, so no new requester is attached to it. Listeners then
        // get the final state, and the latch opens last, after they have run.
        _downloadManager.taskDone(this);
        notifyListeners();
        synchronized (this) {
            _listeners.clear();
        }
        _doneLatch.countDown();
    }

    @Override
    public String toString() {
        return "DpsDownloadTask[" + _url + ", " + _state + "]";
    }
}
