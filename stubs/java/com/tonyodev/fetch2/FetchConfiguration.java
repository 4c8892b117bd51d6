/* Stand-in for Fetch2's FetchConfiguration (com.tonyodev.fetch2), which no registry serves: how many downloads run
   at once and whether Fetch logs. This stand-in keeps no downloads across runs, so the switches about restoring them
   (auto start, retry on network gain, file-exist checks) are taken but have nothing to act on. */
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final int concurrentLimit;
    final boolean loggingEnabled;

    private FetchConfiguration(Builder builder) {
        this.concurrentLimit = builder.concurrentLimit;
        this.loggingEnabled = builder.loggingEnabled;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private boolean loggingEnabled;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            // Values below 1 become 1 here, where Fetch throws for a negative limit.
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }

        public Builder enableAutoStart(boolean enabled) {
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public Builder enableFileExistChecks(boolean enabled) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
