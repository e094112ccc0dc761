/*
 * Hands every command to one cached thread pool, which reuses an idle thread or else starts a new
 * one. Submitted work therefore never waits behind a busy thread.
 */
package br.com.normerio.revboaformanoandroid3.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's pool for background work. Threads are made as needed, since operations
 * running here wait on other operations running here.
 */
@Singleton
public class BackgroundExecutor implements Executor {

    private final AtomicInteger _threadCount = new AtomicInteger();

    /**
     * Threads are named Background-1, Background-2 and so on, in the order they are made, and are
     * daemons, so they do not keep the JVM from exiting.
     */
    private final ExecutorService _executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Background-" + _threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        _executor.execute(command);
    }
}
