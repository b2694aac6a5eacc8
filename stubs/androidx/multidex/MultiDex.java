// Stand-in for androidx.multidex's MultiDex: install does nothing, as the real one does on API 21+.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
