/*
 * Runnable that opens an HTTP connection to a fixed URL, reads the status code, headers and body,
 * and reports the outcome to a ResponseListener. The report is posted onto the measurement
 * client's scheduler, so the listener runs there and not on the thread running this task. The
 * constructor checks the tag, URL and listener. Each outcome of run reports once: a success
 * carries the body, an IOException carries the exception, and any other throwable carries neither
 * and is then rethrown.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzcy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class HttpRequestTask implements Runnable {
    public final MeasurementClient measurementClient;
    public final URL url;
    public final ResponseListener listener;
    public final String tag;
    public final Map headers;

    public HttpRequestTask(MeasurementClient measurementClient, String str, URL url, byte[] bArr, Map map, ResponseListener responseListener) {
        this.measurementClient = measurementClient;
        Checks.checkNotEmpty(str);
        Checks.checkNotNull(url);
        Checks.checkNotNull(responseListener);
        this.url = url;
        this.listener = responseListener;
        this.tag = str;
        this.headers = null;
    }

    public final void notifyListener(final int i, final Exception exc, final byte[] bArr, final Map map) {
        this.measurementClient.getScheduler().post(() -> this.listener.onResponse(this.tag, i, exc, bArr, map));
    }

    @Override
    public final void run() {
        this.measurementClient.prepare();
        // The status and headers start as 0 and null, so a failure before the response is read
        // reports those defaults.
        int i = 0;
        Map<String, List<String>> map = null;
        HttpURLConnection httpURLConnection = null;
        byte[] readBody;
        try {
            URL url2 = this.url;
            URLConnection connection = zzcy.zza().zza(url2, "client-measurement");
            // A connection that is not HTTP raises an IOException, which takes the IOException
            // path and reaches the listener.
            if (!(connection instanceof HttpURLConnection)) {
                throw new IOException("Failed to obtain HTTP connection");
            }
            HttpURLConnection configured = (HttpURLConnection) connection;
            configured.setDefaultUseCaches(false);
            // Timeouts are in milliseconds: 60 s to connect and 61 s between reads. Redirects are
            // not followed, so a 3xx status is reported as it is.
            configured.setConnectTimeout(60000);
            configured.setReadTimeout(61000);
            configured.setInstanceFollowRedirects(false);
            configured.setDoInput(true);
            // A connection that failed during setup is not disconnected
            httpURLConnection = configured;
            i = httpURLConnection.getResponseCode();
            map = httpURLConnection.getHeaderFields();
            readBody = MeasurementClient.readBody(this.measurementClient, httpURLConnection);
        } catch (IOException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            notifyListener(i, e, null, map);
            return;
        } catch (Throwable th) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            // A throwable that is not an IOException is reported with no exception object and then
            // rethrown to the thread running this task.
            notifyListener(i, null, null, map);
            throw th;
        }
        // On success the connection is disconnected before the listener receives the body.
        httpURLConnection.disconnect();
        notifyListener(i, null, readBody, map);
    }
}
