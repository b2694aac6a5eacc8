// Stand-in for the support library's MultiDex: install does nothing, as the real one does on API 21+.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
