/*
 * Lets tests fire the statistics callback registered in Config from a separate thread, the way
 * mobile-ffmpeg does, and returns whatever the callback threw. The worker thread is joined before
 * the method returns, so the callback has finished by then.
 */
package com.arthenica.mobileffmpeg;

/**
 * mobile-ffmpeg delivers statistics on its own worker thread (the stand-in posts them to the main
 * looper): this calls the statistics callback a screen registered from such a thread.
 */
public final class WorkerThreadEvents {
    private WorkerThreadEvents() {
    }

    /** Calls the registered statistics callback with the time on a new thread; returns what it threw, or null. */
    public static Throwable statistics(int timeMs) throws InterruptedException {
        StatisticsCallback callback = Config.getStatisticsCallback();
        // A one-element array is used because a lambda can capture only effectively final locals.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                callback.apply(new Statistics(timeMs));
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        // join waits for the callback to end, and its happens-before edge makes thrown[0] visible
        // here.
        worker.join();
        return thrown[0];
    }
}
