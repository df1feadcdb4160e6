// Small stand-in for an asynchronous HTTP client library that no registry serves: a response.
package d.d.a.i;

/** Result of one request, handed to the callback. */
public class d_2<T> {
    /** The converted body: text, saved file or parsed object, as the callback converts it. */
    public T a;
    /** The failure, when the request did not succeed. */
    public Throwable b;
}
