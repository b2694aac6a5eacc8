/*
 * A consent prompt built on Alert with agree and disagree buttons. Its body text carries two
 * clickable spans for the agreement pages. The wrapped OK handler forwards to the caller's
 * listener only when the checkbox is ticked; otherwise it shows a toast and returns false. Cancel
 * is forwarded unchanged.
 */
package rentebex.dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

public class PermissionPrompt extends Alert
{
    /**
     * Set when the prompt is displayed. onOk reads it, so the prompt must be shown before OK is
     * pressed.
     */
    public CheckBox check;

    public PermissionPrompt(final AlertCallListener listener) {
        super("个人信息保护指引", null, "同意", "不同意",
                new AlertCallListener() {
                    @Override
                    public Boolean onOk(Alert builder) {
                        // Casts the builder, so this handler only works when the Alert passed in
                        // is this PermissionPrompt.
                        if(((PermissionPrompt) builder).check.isChecked())
                            return listener.onOk(builder);
                        Utils.showLongToast("需要先同意《用户协议》与《隐私政策》内的所有内容");
                        return false;
                    }
                    @Override
                    public Boolean onCannel(Alert builder) {
                        return listener.onCannel(builder);
                    }
                });
    }

    @Override
    protected void onBuilderDisplay() {
        LayoutInflater.from(Utils.getContext()).inflate(R.layout.v3_permission_prompt, findViewGroupById(R.id.box));
        SpannableString spanned = new SpannableString("我们非常重视您的个人信息和隐私保护，为了保障您的个人权益，在进入游戏前，请务必阅读《用户协议》与《隐私政策》内的所有条款，尤其是：");
        // Offsets count chars in the string: 《 of 《用户协议》 sits at index 41 and its 》 at 46, so 41
        // to 47 exclusive covers it; 《隐私政策》 spans 48 to 53, hence 48 to 54.
        spanned.setSpan(new ClickEvent(1), 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned.setSpan(new ClickEvent(2), 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findTextViewById(R.id.prompt_desc);
        textView.setText(spanned);
        //点击字符串后，文本链接的object实现功能
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //点击文本后让字体背景色变成透明色，如果不加字体背景色会一直变深，或者变成其他颜色
        textView.setHighlightColor(0x00000000);
        // The checkbox is fetched through the TextView helper and cast back; this works because
        // CheckBox extends TextView.
        check = (CheckBox) findTextViewById(R.id.cheakbox);
    }
}
