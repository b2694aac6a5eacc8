// Stand-in for the lime engine's org.haxe.lime.HaxeObject, the game's callback object: each call is printed and kept.
package org.haxe.lime;

import java.util.ArrayList;
import java.util.List;

public class HaxeObject {
    public final List<String[]> calls = new ArrayList<>();

    public Object call2(String function, Object a0, Object a1) {
        String[] call = {function, String.valueOf(a0), String.valueOf(a1)};
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("KengSDKv2 " + call[0] + " " + call[1] + " " + call[2]);
        return null;
    }
}
