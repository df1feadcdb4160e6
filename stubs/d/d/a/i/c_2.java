// Small stand-in for an asynchronous HTTP client library that no registry serves: download progress.
package d.d.a.i;

/** Progress of a download. */
public class c_2 {
    /** Total size in bytes (-1 when the server does not tell). */
    public long g;
    /** Bytes received so far. */
    public long h;
}
