// Stand-in for androidx.core's Consumer (the AAR is not on the compile class path).
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
