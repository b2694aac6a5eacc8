// Working replacement for Haxe's Array on the Java target: a growable array with a public length.
package haxe.root;

import haxe.lang.Function;

import java.util.Arrays;
import java.util.Comparator;

public class Array<T> {
    public T[] __a;
    public int length;

    public Array(T[] nativeArray) {
        __a = nativeArray;
        length = nativeArray.length;
    }

    public T __get(int index) {
        return index >= 0 && index < length ? __a[index] : null;
    }

    public int push(T x) {
        if (length >= __a.length) {
            __a = Arrays.copyOf(__a, Math.max(4, length * 2));
        }
        __a[length] = x;
        return ++length;
    }

    public void sort(final Function f) {
        Arrays.sort(__a, 0, length, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return ((Number) f.__hx_invoke2_o(0.0, a, 0.0, b)).intValue();
            }
        });
    }
}
