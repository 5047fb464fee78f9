package app.bluetooth;

public interface DownloadCallback
{
    /**
     * Called on the main thread with whether the firmware file exists.
     */
    void onDownloadResult(boolean success);
}
