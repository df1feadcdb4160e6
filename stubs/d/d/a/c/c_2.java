// Small stand-in for an asynchronous HTTP client library that no registry serves: text callback.
package d.d.a.c;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Callback that receives the body as text. */
public abstract class c_2 extends a_2<String> {
    @Override
    public String a(HttpURLConnection conn, Handler main) throws IOException {
        return text(conn);
    }
}
