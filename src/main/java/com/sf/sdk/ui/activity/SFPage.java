/*
 * Base for the SDK pages, building a scrolling vertical column in code instead of from a layout.
 * Subclasses call super.onCreate first, which creates the column, then add text and buttons to it
 * in the order they should appear. closeOnSuccess gives the login and link flows a callback that
 * closes the page once they succeed.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.data.SFUser;

/**
 * The SDK pages' plain layout: a title, lines of text and a column of buttons, built in code.
 */
abstract class SFPage extends Activity {

    /**
     * Null until onCreate runs, so addText and addButton work only after super.onCreate.
     */
    LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels; at density 3.0 this gives 72 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }

    /**
     * Returns the view so callers can change its text later, as the user center does on each
     * resume.
     */
    TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        content.addView(view);
        return view;
    }

    Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
        return button;
    }

    /** Closes the page with RESULT_OK once the login or link succeeded; a failure leaves it open. */
    RequestCallback<SFUser> closeOnSuccess() {
        return new RequestCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                setResult(RESULT_OK);
                finish();
            }

            // Does nothing, so after a failure the page stays open for another try.
            @Override
            public void onFailed(int code, String message) {
            }
        };
    }

    /**
     * Display names for account types 1 to 4; any other value shows as its number, so 7 gives "7".
     */
    static String typeName(int accountType) {
        switch (accountType) {
            case 1:
                return "Guest";
            case 2:
                return "E-mail";
            case 3:
                return "Google";
            case 4:
                return "Facebook";
            default:
                return String.valueOf(accountType);
        }
    }
}
