/*
 * Full-screen text input activity. It reads its hint text, length limit and two listeners from
 * static KengSDK fields, so a caller must set these before starting it. It pre-fills the field,
 * shows the keyboard after a delay, and when the surrounding view is tapped it returns the text
 * and closes.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.EditTextListener;
import rentebex.utils.Utils;

public class EditActivity extends KengBaseActivity{
    private RelativeLayout editbgview;
    private EditText edittext;
    private RelativeLayout editview;

    private String hinttext;
    private int textsize;

    private CommonCloseListener _mCmmonCloseListener;
    private EditTextListener _mEditTextListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape and portrait use different layouts, and both must contain the same three view
        // ids.
        if(Utils.getIsLandScape()){
            setContentView(R.layout.rentebex_editview2);
        }else{
            setContentView(R.layout.rentebex_editview);
        } 

        hinttext = null;
        textsize = 7;

        hinttext = KengSDK.mHintText;
        textsize = KengSDK.mWordNumber;
        // A stored limit of 0 means unset, so the default of 120 characters is used.
        if(textsize==0){
            textsize = 120;
        }

        _mCmmonCloseListener = KengSDK.mCmmonCloseListener;
        _mEditTextListener = KengSDK.mEditTextListener;

        edittext = (EditText) findViewById(R.id.rentebex_editview);
        editview = (RelativeLayout)findViewById(R.id.rentebex_editactivityview);
        editbgview = (RelativeLayout)findViewById(R.id.rentebex_editbgview);

        SpannableString ss = new SpannableString(hinttext);
        // The hint string becomes the field's actual text, not a placeholder, so it is part of
        // what is returned unless the user deletes it.
        edittext.setText(ss);
        // Focus and the soft keyboard are requested 500 ms after onCreate instead of at once.
        edittext.postDelayed(new Runnable() {

                @Override
                public void run() {
                    edittext.setFocusable(true);
                    edittext.setFocusableInTouchMode(true);
                    edittext.requestFocus();
                    InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edittext, 0);
                }
            }, 500);
        
        // The first filter returns null, which under the InputFilter contract accepts the input
        // unchanged. Only the LengthFilter limits input, to textsize characters.
        edittext.setFilters(new InputFilter[]{new InputFilter() {  
                @Override 
                public CharSequence filter(CharSequence source, int start, 
                    int end, Spanned dest, int dstart, int dend) {    
                    return null; 
                } 
            },new InputFilter.LengthFilter(textsize)}); 
        
        edittext.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable edit) {
                    int length =edittext.getText().length();
                    String text =edittext.getText().toString();
                }
            });
        // Tapping the outer layout is the only shown way to close, and it delivers the text
        // through closeEditView.
        editview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeEditView();
                }
            });
    }

    /**
     * The text listener is called first, then the close listener, then the activity finishes. Both
     * listeners must be non-null.
     */
    public void closeEditView() {
        _mEditTextListener.getText(edittext.getText().toString());
        _mCmmonCloseListener.onClose();
        finish();
    }
    @Override
    public void finish() {
        super.finish();
    }
}
