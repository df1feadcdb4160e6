// Small stand-in for an asynchronous HTTP client library that no registry serves: plain request.
package d.d.a.j;

/** Request sent as GET, its parameters in the query string. */
public class a_2<T> extends d.d.a.j.c.e_2<T, a_2<T>> {
    public a_2(String url) {
        super(url);
    }
}
