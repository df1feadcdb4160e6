// Small stand-in for an asynchronous HTTP client library that no registry serves: upload request.
package d.d.a.j;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Request sent as a multipart/form-data POST: the parameters and at most one file part. */
public class b_2<T> extends d.d.a.j.c.e_2<T, b_2<T>> {
    /** Multipart even without a file part (the only body form this client sends). */
    public boolean o;
    private String fileKey;
    private File file;

    public b_2(String url) {
        super(url);
    }

    /** Sets the file part. */
    public b_2<T> g(String key, File file) {
        this.fileKey = key;
        this.file = file;
        return this;
    }

    @Override
    protected String target() {
        return url;
    }

    @Override
    protected void send(HttpURLConnection conn) throws IOException {
        String boundary = "----" + Long.toHexString(System.nanoTime());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(p.getKey()).append("\"\r\n\r\n").append(p.getValue()).append("\r\n");
        }
        if (file != null) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(fileKey).append("\"; filename=\"").append(file.getName())
                    .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (file != null) {
                Files.copy(file.toPath(), out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
