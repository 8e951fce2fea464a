/*
 * Base class for the app's dialogs, all styled with authDialogTheme. Its onCreate fixes the build
 * order: beforeContent runs first, then the layout id a subclass returns from getLayout is
 * inflated, then afterContent runs. Subclasses must supply getLayout and may override either hook.
 * It also carries an int type tag with three constants, and a helper that hides the soft keyboard.
 */
package com.cytario.ir.utils.versioncheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cytario.oaklandtellus.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{

    public static int LOGIN_DIALOGUE = 1;
    public static int CODE_DIALOGUE = 2;
    public static int LOGOUT_DIALOGUE = 3;
    /**
     * Starts at 0, which matches none of the three constants until setType is called.
     */
    public int type = 0;
    private Context mContext;

    public void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token
        View view = activity.getCurrentFocus();
        // With nothing focused there is no view to ask for a window token, so a new view takes its
        // place.
        if(view == null){
            view = new View(activity);
        }
        //Hide the keyboard
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        //Toggle the soft input
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseDialog(Context context){
        super(context, R.style.authDialogTheme);
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeContent(savedInstanceState);
        // The dialog's views exist only after this call, so lookups belong in afterContent, not
        // beforeContent.
        setContentView(getLayout());
        afterContent(savedInstanceState);
    }

    public void beforeContent(Bundle savedInstanceState){

    }

    public abstract int getLayout();
    public void afterContent(Bundle savedInstanceState){

    }
}
