package com.netease.analytics;

/**
 * Upload settings: the receiver address and the size and interval upload rules.
 */
public class NetworkConfig {
    private static final NetworkConfig instance = new NetworkConfig();

    private volatile String receiverUrl = "https://collector.example/receiver";
    private final boolean sizeUploadEnabled = true;
    private final long maxEventCount = 30;
    private final boolean intervalUploadEnabled = true;
    private final long uploadInterval = 60000;

    public static NetworkConfig getInstance() {
        return instance;
    }

    /**
     * Uploads are posted here; activations to this address + "/activation".
     */
    public String getReceiverUrl() {
        return receiverUrl;
    }

    public void setReceiverUrl(String receiverUrl) {
        this.receiverUrl = receiverUrl;
    }

    public boolean isSizeUploadEnabled() {
        return sizeUploadEnabled;
    }

    /**
     * More unsynced events than this start an upload at once.
     */
    public long getMaxEventCount() {
        return maxEventCount;
    }

    public boolean isIntervalUploadEnabled() {
        return intervalUploadEnabled;
    }

    /**
     * Milliseconds between interval uploads.
     */
    public long getUploadInterval() {
        return uploadInterval;
    }
}
