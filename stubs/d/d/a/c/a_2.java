// Small stand-in for an asynchronous HTTP client library that no registry serves: base callback.
package d.d.a.c;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * Callback of a request, called on the main looper in this order: e (start), then f (success) or
 * c (error), then d (finish). The body is parsed with Gson into the type argument T of the subclass.
 */
public abstract class a_2<T> {
    /** Called when the request starts. */
    public void e(d.d.a.j.c.e_2<T, ? extends d.d.a.j.c.e_2> request) {
    }

    /** Called with the converted body when the request succeeded. */
    public abstract void f(d.d.a.i.d_2<T> response);

    /** Called when the request failed or was cancelled; logs the failure. */
    public void c(d.d.a.i.d_2<T> response) {
        Log.w("http", "request failed", response.b);
    }

    /** Called after f or c. */
    public void d() {
    }

    /** Converts the response body, on the request's background thread. */
    public T a(HttpURLConnection conn, Handler main) throws IOException {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(text(conn), type);
    }

    /** Reads the whole body as UTF-8 text. */
    public static String text(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
