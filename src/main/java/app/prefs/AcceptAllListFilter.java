package app.prefs;

/**
 * File filter for the APK list scan; like AcceptAllFilter it lets every entry through.
 */
public class AcceptAllListFilter extends AcceptAllFilter {
}
