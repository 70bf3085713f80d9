/*
 * A tap-to-choose input with no keyboard entry. A tap opens a list dialog of the options, picking
 * one sets the text, and validate only checks that something was picked.
 */
package com.brivetor.android.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.brivetor.android.sdk.util.StringUtils;

/** A form's drop-down: a tap lists the options, the chosen one becomes the value. */
public class FormSelect extends EditText {
    private String[] options = new String[0];
    private String errorMessage;
    private String testErrorString;

    public FormSelect(Context context) {
        super(context);
        // Without a key listener the keyboard cannot change the text, so the only way to set it is
        // the option dialog.
        setKeyListener(null);
        setCursorVisible(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getHint())
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears any error that a failed validate left on the field.
                                setText(options[which]);
                                setError(null);
                            }
                        })
                        .show();
            }
        });
    }

    public void setData(String[] options) {
        // Null becomes an empty array, so the dialog opens with no items instead of failing.
        this.options = options != null ? options : new String[0];
    }

    public void setValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getValue() {
        return getText().toString();
    }

    /** Valid once one of the options is chosen. */
    public boolean validate() {
        // Any non-empty text passes, since only options can be put in.
        boolean valid = getValue().length() > 0;
        testErrorString = valid ? null : (StringUtils.isBlank(errorMessage) ? String.valueOf(getHint()) : errorMessage);
        setError(testErrorString);
        return valid;
    }

    public String getTestErrorString() {
        return testErrorString;
    }
}
