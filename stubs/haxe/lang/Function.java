// Working replacement for the Haxe Java runtime's haxe.lang.Function: a compiled Haxe closure; two-argument calls
// arrive at __hx_invoke2_o (numbers in the double slots, other values in the Object slots).
package haxe.lang;

public abstract class Function {
    public abstract Object __hx_invoke2_o(double __fn_float1, Object __fn_dyn1, double __fn_float2, Object __fn_dyn2);
}
