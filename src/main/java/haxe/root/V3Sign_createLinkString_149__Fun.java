/*
 * Haxe function object used as a sort comparator: the two-argument invoke ignores the float
 * arguments, casts both dynamic ones to String and returns compareTo, so "a" before "b" gives a
 * negative number.
 */
package haxe.root;

/**
 * V3Sign.createLinkString's key comparator: ascending String order.
 */
public class V3Sign_createLinkString_149__Fun extends haxe.lang.Function {
    public static V3Sign_createLinkString_149__Fun __hx_current;

    public V3Sign_createLinkString_149__Fun() {
        super();
    }

    @Override
    public Object __hx_invoke2_o(double __fn_float1, Object __fn_dyn1, double __fn_float2, Object __fn_dyn2) {
        String a = (String) __fn_dyn1;
        String b = (String) __fn_dyn2;
        return a.compareTo(b);
    }
}
