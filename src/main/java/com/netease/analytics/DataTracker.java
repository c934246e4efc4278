/*
 * Shared helpers for event tracking: a factory for started HandlerThreads, a timer that
 * accumulates an event's duration, and a two-value message holder.
 */
package com.netease.analytics;

import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

/**
 * Threads, event timers and message payloads shared by EventHandler and DataUploadHandler.
 */
public class DataTracker {

    /**
     * The thread is started before it is returned, so getLooper() on it can be used right away.
     */
    public static HandlerThread createHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    /**
     * Times one event. Times are in milliseconds; getDuration answers in the timer's unit.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private final long startTime;
        private long resumeTime;
        private long accumulatedDuration;

        /**
         * resumeTime starts equal to startTime and the accumulated time starts at 0, so a new
         * timer measures from its creation.
         */
        public EventTimer(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            this.startTime = System.currentTimeMillis();
            this.resumeTime = this.startTime;
        }

        public long getDuration() {
            // Example: 2000 ms accumulated and a resume 500 ms ago give 2500 ms; with a SECONDS
            // unit, convert truncates this to 2.
            long millis = accumulatedDuration + System.currentTimeMillis() - resumeTime;
            return timeUnit.convert(millis, TimeUnit.MILLISECONDS);
        }

        public long getStartTime() {
            return startTime;
        }

        public long getResumeTime() {
            return resumeTime;
        }

        public void setResumeTime(long resumeTime) {
            this.resumeTime = resumeTime;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }
    }

    /**
     * Holds two untyped values, so readers must cast first and second to the types they expect.
     */
    public static class Payload {
        public final Object first;
        public final Object second;

        public Payload(Object first, Object second) {
            this.first = first;
            this.second = second;
        }
    }
}
