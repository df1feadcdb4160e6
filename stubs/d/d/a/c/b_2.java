// Small stand-in for an asynchronous HTTP client library that no registry serves: download callback.
package d.d.a.c;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Callback that saves the body into a file and reports progress through b. */
public abstract class b_2 extends a_2<File> {
    /** Folder to save into; null = the public Downloads folder. */
    public final String dir;
    /** File name to save as; null = the last part of the URL path. */
    public final String name;

    public b_2(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    /** Called on the main looper while the file is received. */
    public void b(d.d.a.i.c_2 progress) {
    }

    @Override
    public File a(HttpURLConnection conn, Handler main) throws IOException {
        File folder = dir != null ? new File(dir)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = name != null ? name : new File(conn.getURL().getPath()).getName();
        File file = new File(folder, fileName.isEmpty() ? "download" : fileName);
        folder.mkdirs();
        long total = conn.getContentLengthLong();
        long done = 0;
        long last = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                long now = System.nanoTime() / 1000000;
                if (now - last >= 100 || done == total) {
                    last = now;
                    final d.d.a.i.c_2 progress = new d.d.a.i.c_2();
                    progress.g = total;
                    progress.h = done;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            b(progress);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // A broken or cancelled download leaves no partial file behind.
            file.delete();
            throw e;
        }
        return file;
    }
}
