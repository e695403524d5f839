// Stand-in for the download manager's request (shrunk name f) and its builder (a_2): what to fetch, where to, and how.
package com.a.a;

import java.util.concurrent.TimeUnit;

public final class f {
    final String url;
    final int retryTimes;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final m priority;
    final int allowedNetworkTypes;
    final String destinationPath;
    final c listener;

    private f(a_2 builder) {
        url = builder.url;
        retryTimes = builder.retryTimes;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        allowedNetworkTypes = builder.allowedNetworkTypes;
        destinationPath = builder.destinationPath;
        listener = builder.listener;
    }

    public static final class a_2 {
        private String url;
        private int retryTimes;
        private long retryIntervalMillis = 1000L;
        private long progressIntervalMillis = 1000L;
        private m priority = m.NORMAL;
        private int allowedNetworkTypes;
        private String destinationPath;
        private c listener;

        /** The url to fetch. */
        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        /** How many times a failed attempt is retried. */
        public a_2 a(int retryTimes) {
            this.retryTimes = Math.max(0, retryTimes);
            return this;
        }

        /** The wait between attempts. */
        public a_2 a(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** The shortest time between two progress reports. */
        public a_2 b(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public a_2 a(m priority) {
            this.priority = priority != null ? priority : m.NORMAL;
            return this;
        }

        /** The allowed network types (kept with the request). */
        public a_2 b(int allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        /** The destination file path. */
        public a_2 b(String destinationPath) {
            this.destinationPath = destinationPath;
            return this;
        }

        public a_2 a(c listener) {
            this.listener = listener;
            return this;
        }

        public f a() {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url is required");
            }
            if (destinationPath == null || destinationPath.length() == 0) {
                throw new IllegalArgumentException("destination path is required");
            }
            return new f(this);
        }
    }
}
