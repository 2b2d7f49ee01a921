// Stand-in for the download library (not served): the download manager's settings.
package download;

import android.content.Context;

public class CustomFieldsIntent {
    final Context context;
    final int concurrentLimit;
    final boolean retryEnabled;
    final int maxRetries;

    private CustomFieldsIntent(Builder builder) {
        context = builder.context.getApplicationContext();
        concurrentLimit = builder.concurrentLimit;
        retryEnabled = builder.retryEnabled;
        maxRetries = builder.maxRetries;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private boolean retryEnabled;
        private int maxRetries;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setRetryEnabled(boolean enabled) {
            retryEnabled = enabled;
            return this;
        }

        public Builder setMaxRetries(int retries) {
            maxRetries = retries;
            return this;
        }

        public CustomFieldsIntent build() {
            return new CustomFieldsIntent(this);
        }
    }
}
