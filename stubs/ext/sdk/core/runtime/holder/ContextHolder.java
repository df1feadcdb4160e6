// Stands in for an outside SDK's context holder (not served by any registry): only the static
// application Context that MyApplication sets.
package ext.sdk.core.runtime.holder;

import android.content.Context;

public class ContextHolder {
    public static Context appContext;
}
