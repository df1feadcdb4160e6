// Small stand-in for an asynchronous HTTP client library that no registry serves: request base.
package d.d.a.j.c;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A request: URL, tag and string/int parameters, sent on a background thread by a(callback).
 * T is the body type the callback gets, R the request's own type. Sent as GET with the
 * parameters in the query string unless a subclass sends a body.
 */
public abstract class e_2<T, R extends e_2> {
    public final String url;
    /** Tag: the screen that sent the request. */
    public Object e;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected e_2(String url) {
        this.url = url;
    }

    /** Adds an int parameter. */
    @SuppressWarnings("unchecked")
    public R e(String key, int value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    /** Adds a string parameter. */
    @SuppressWarnings("unchecked")
    public R f(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The URL to open: here the URL with the parameters added to its query string. */
    protected String target() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Sets the method and writes the body, if any. */
    protected void send(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod("GET");
    }

    /** Sends the request on a background thread; the callback is called on the main looper. */
    public void a(final d.d.a.c.a_2<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int cancels = d.d.a.a_2.b_2.a.cancels;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.e(e_2.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final d.d.a.i.d_2<T> response = new d.d.a.i.d_2<>();
                Set<HttpURLConnection> running = d.d.a.a_2.b_2.a.running;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(target()).openConnection();
                    running.add(conn);
                    send(conn);
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    response.a = callback.a(conn, main);
                    running.remove(conn);
                    if (cancels != d.d.a.a_2.b_2.a.cancels) {
                        throw new IOException("Canceled");
                    }
                } catch (Exception ex) {
                    response.b = ex;
                    if (conn != null) {
                        running.remove(conn);
                        conn.disconnect();
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.b == null) {
                            callback.f(response);
                        } else {
                            callback.c(response);
                        }
                        callback.d();
                    }
                });
            }
        }).start();
    }
}
