/*
 * Stand-in for the options of TFLite in Google Play services (play-services-tflite-java is not
 * served by any registry): it holds what the builder was given.
 */
package com.google.android.gms.tflite.client;

public class TfLiteInitializationOptions {
    private final boolean enableAutomaticDownload;
    private final boolean enableGpuDelegateSupport;

    private TfLiteInitializationOptions(boolean enableAutomaticDownload, boolean enableGpuDelegateSupport) {
        this.enableAutomaticDownload = enableAutomaticDownload;
        this.enableGpuDelegateSupport = enableGpuDelegateSupport;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "TfLiteInitializationOptions{automaticDownload=" + enableAutomaticDownload
                + ", gpuDelegateSupport=" + enableGpuDelegateSupport + "}";
    }

    public static class Builder {
        private boolean enableAutomaticDownload;
        private boolean enableGpuDelegateSupport;

        public Builder setEnableAutomaticDownload(boolean enableAutomaticDownload) {
            this.enableAutomaticDownload = enableAutomaticDownload;
            return this;
        }

        public Builder setEnableGpuDelegateSupport(boolean enableGpuDelegateSupport) {
            this.enableGpuDelegateSupport = enableGpuDelegateSupport;
            return this;
        }

        public TfLiteInitializationOptions build() {
            return new TfLiteInitializationOptions(enableAutomaticDownload, enableGpuDelegateSupport);
        }
    }
}
