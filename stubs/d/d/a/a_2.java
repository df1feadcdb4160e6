// Small stand-in for an asynchronous HTTP client library that no registry serves: entry point.
package d.d.a;

import java.net.HttpURLConnection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Entry point of the HTTP client: keeps the running connections so that they can be cancelled. */
public class a_2 {
    /** Holder of the single instance. */
    public static class b_2 {
        public static final a_2 a = new a_2();
    }

    /** Connections of the requests that are running now. */
    public final Set<HttpURLConnection> running = ConcurrentHashMap.newKeySet();

    /** Number of cancel-all calls so far; a request started before the last one fails. */
    public volatile int cancels;

    /** Cancels every running request; each one then gets c (error) and d (finish). */
    public void a() {
        cancels++;
        final HttpURLConnection[] all = running.toArray(new HttpURLConnection[0]);
        running.clear();
        // Closing a socket must not happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (HttpURLConnection conn : all) {
                    conn.disconnect();
                }
            }
        }).start();
    }
}
