/*
 * Fetches a firmware file over HTTP on an AsyncTask worker thread and reports the outcome to a
 * DownloadCallback on the main thread. The constructor clears any file left at the target path.
 * doInBackground streams the response body into that path and returns null on success or an error
 * code string, and onPostExecute combines that code with the file's presence to produce a boolean.
 */
package app.bluetooth;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a firmware file with HTTP GET into filePath on a background thread, then tells the
 * callback whether the whole file arrived.
 */
public class FirmwareDownloader extends AsyncTask<String, String, String> {

    private DownloadCallback  callback;
    private String filePath;
    private String url;

    FirmwareDownloader(DownloadCallback callback, String filePath, String url) {
        this.callback = callback;
        this.filePath = filePath;
        this.url = url;
        // Deleting a leftover file here keeps a stale file from passing the existence check in
        // onPostExecute.
        File file = ProtocolUtil.toFile(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        int count;
        try {
            URL downloadUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod("GET");//设置请求方式
            // Connect and read each time out after 5000 ms; a timeout surfaces as an IOException
            // and ends in the error code.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            connection.setRequestProperty("Charset", "utf-8");
            connection.connect();
            File file = new File(filePath);
            // The output file is opened before the status is checked, so a non-200 response still
            // leaves an empty file behind; the returned code is what marks the failure.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fileOutputStream.close();
                connection.disconnect();
                return "2005";
            }
            InputStream inputStream = connection.getInputStream();
            connection.getContentLength();
            // download the file
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            byte  data[] = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((count = bufferedInputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }
            fileOutputStream.close();
            inputStream.close();
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "2005";
        }

        // null is the success signal that onPostExecute checks for.
        return null;
    }

    @Override
    protected void onPostExecute(String errorCode){
        super.onPostExecute(errorCode);
        // Success needs the file and no error code from doInBackground: an error status or a broken
        // transfer leaves an empty or partial file behind.
        File file = ProtocolUtil.toFile(filePath);
        if (errorCode == null && file.exists()) {
            this.callback.onDownloadResult(true);
        } else {
            this.callback.onDownloadResult(false);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
