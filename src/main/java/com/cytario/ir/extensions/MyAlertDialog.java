package com.cytario.ir.extensions;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog.Builder that also carries a tag, e.g. the list position of the row whose button
 * opened the dialog.
 */
public class MyAlertDialog extends AlertDialog.Builder {

    private Object tag;

    public MyAlertDialog(Context context) {
        super(context);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
