package app.bluetooth;

public interface DownloadCallback
{
    /**
     * Called on the main thread with whether the whole firmware file arrived.
     */
    void onDownloadResult(boolean success);
}
