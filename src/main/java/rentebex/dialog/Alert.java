package rentebex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

/**
 * Message dialog with an OK (close) and a cancel (cannel) button; a null text hides its button.
 * A listener answer of true, or no listener, closes the dialog. onBuilderDisplay runs inside this
 * constructor, after the buttons are wired, so subclass fields are not set yet when it runs.
 */
public class Alert extends BaseDialog {
    protected String title;
    protected String body;
    private AlertCallListener _listener;

    public Alert(String title, String body, String okText, String cancelText, AlertCallListener listener) {
        this.title = title;
        this.body = body;
        _listener = listener;
        builder(R.layout.rentebex_alert);
        findTextViewById(R.id.alert_title).setText(title);
        initButton(findButtonById(R.id.close), okText, true);
        initButton(findButtonById(R.id.cannel), cancelText, false);
        onBuilderDisplay();
    }

    private void initButton(Button button, String text, final boolean ok) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener == null) {
                    dismiss();
                    return;
                }
                Boolean close = ok ? _listener.onOk(Alert.this) : _listener.onCannel(Alert.this);
                if (Boolean.TRUE.equals(close)) dismiss();
            }
        });
    }

    /**
     * Shows body as text in the content box.
     */
    protected void onBuilderDisplay() {
        if (body == null) return;
        TextView text = new TextView(Utils.getContext());
        text.setText(body);
        findViewGroupById(R.id.box).addView(text);
    }

    public static Alert show(String title, String body) {
        return new Alert(title, body, "确定", null, null);
    }

    /**
     * okText null gives a dialog without buttons (e.g. a waiting note) that only code can close.
     */
    public static Alert show(String title, String body, String okText) {
        return new Alert(title, body, okText, null, null);
    }

    public static Alert show(String title, String body, String okText, String cancelText, AlertCallListener listener) {
        return new Alert(title, body, okText, cancelText, listener);
    }
}
