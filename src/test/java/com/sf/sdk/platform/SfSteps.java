package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFUser;

import org.haxe.lime.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import lib.core.libsofish.SDKInit;
import testsupport.TestSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SF tests' shared steps: start the game (SDKInit → SF init → auto login), dialogs, pages. */
final class SfSteps {
    private static ActivityController<? extends Activity> game, page;

    private SfSteps() {
    }

    static void await(BooleanSupplier cond) {
        assertTrue(TestSupport.until(cond, 15000));
    }

    /** Starts the game activity as the engine does, waits for the first login and agrees to the privacy prompt. */
    static Activity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        await(() -> SDKInit.isLogin);
        if (alert() != null) click(alert(), AlertDialog.BUTTON_POSITIVE);
        return game.get();
    }

    static String uid() {
        SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /** The latest alert dialog if it is showing. */
    static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        TestSupport.until(() -> true, 0);
    }

    /** The last activity the app started since the previous call, or null. */
    static Intent started() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** Opens a started page over the game (the game pauses). */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        game.pause();
        page = Robolectric.buildActivity(cls, intent).setup();
        return cls.cast(page.get());
    }

    /** Closes the page and resumes the game, as the system does. */
    static void back() {
        page.pause().stop().destroy();
        game.resume();
    }

    /** The view of this type (with this text, when text is not null) in the tree, or null. */
    static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls, text);
            if (found != null) return found;
        }
        return null;
    }

    static void press(Activity page, String button) {
        find(page.getWindow().getDecorView(), Button.class, button).performClick();
    }

    static SFPlatform sf() {
        return SFPlatform.getInstance();
    }

    /** Records each callback of the listeners it hands out as a line: "onLoginFailed -3 <msg>", "onSuccess <SDK data as JSON>". */
    static final class Calls {
        final List<String> lines = new CopyOnWriteArrayList<>();

        <T> T as(Class<T> listener) {
            return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                StringBuilder line = new StringBuilder(method.getName());
                for (Object a : args == null ? new Object[0] : args) {
                    boolean data = a instanceof List || a != null && a.getClass().getName().startsWith("com.sf.sdk.data");
                    line.append(' ').append(data ? new Gson().toJson(a).replace('"', '\'') : a);
                }
                lines.add(line.toString());
                return null;
            }));
        }

        String last(String prefix) {
            String found = null;
            for (String line : lines) if (line.startsWith(prefix)) found = line;
            return found;
        }
    }
}
