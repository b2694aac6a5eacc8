/*
 * A clickable text span drawn in opaque red. A click calls the SDK singleton's showSxkPublic for
 * jump type 1 or showSxkPrivate for type 2; any other type does nothing.
 */
package rentebex.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import rentebex.core.KengSDK;

class ClickEvent extends ClickableSpan
{
    private int jumpType;

    public ClickEvent(int jumpType)
    {
        this.jumpType = jumpType;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        super.updateDrawState(ds);
        // ARGB value: full alpha, pure red.
        ds.setColor(0xFFFF0000);
    }

    @Override
    public void onClick(View widget) {
        switch(jumpType)
        {
            case 1:
                KengSDK.getInstance().showSxkPublic();
                break;
            case 2:
                KengSDK.getInstance().showSxkPrivate();
                break;
        }
    }
}
