package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.brivetor.android.sdk.util.StringUtils;

/** A form's text input: a required value, optionally shaped by a mask and checked by a validator. */
public class FormEdit extends EditText {
    /** Validator codes: the value must match the regex, or be digits only. */
    public static final int VALIDATE_REGEX = 0;
    public static final int VALIDATE_NUMBER = 16;

    private int formType;
    private String mask;
    private int validator = -1;
    private String errorMessage;
    private String regex;
    private String testErrorString;
    private boolean rememberable;

    public FormEdit(Context context) {
        super(context);
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    /** Whether the value may be remembered on the device for the next form. */
    public void setRememberable(boolean rememberable) {
        this.rememberable = rememberable;
    }

    public boolean isRememberable() {
        return rememberable;
    }

    /** Mask characters '#' take one typed character each; the others are put in as they stand. */
    public void setMask(String mask) {
        if (StringUtils.isBlank(mask)) {
            return;
        }
        this.mask = mask;
        addTextChangedListener(new MaskWatcher(mask));
    }

    public void setValidator(int validator, String errorMessage) {
        setValidator(validator, errorMessage, null);
    }

    public void setValidator(int validator, String errorMessage, String regex) {
        this.validator = validator;
        this.errorMessage = errorMessage;
        this.regex = regex;
    }

    /** The value as the gateway takes it: trimmed, without the mask's characters or, for numbers and phones, spaces. */
    public String getValue() {
        String value = getText().toString().trim();
        if (mask != null) {
            value = unmask(value);
        } else if (formType == 4 || formType == 6 || formType == 9) {
            value = value.replace(" ", "");
        }
        return value;
    }

    /** Validates the value, showing the error on the field when it fails. */
    public boolean validate() {
        String value = getValue();
        boolean valid = value.length() > 0;
        if (valid && validator == VALIDATE_NUMBER) {
            valid = value.matches("[0-9]+");
        } else if (valid && validator == VALIDATE_REGEX && !StringUtils.isBlank(regex)) {
            valid = value.matches(regex);
        }
        testErrorString = valid ? null : (StringUtils.isBlank(errorMessage) ? String.valueOf(getHint()) : errorMessage);
        setError(testErrorString);
        return valid;
    }

    public String getTestErrorString() {
        return testErrorString;
    }

    static String unmask(String text) {
        return text.replaceAll("[^0-9A-Za-z]", "");
    }

    static String applyMask(String mask, String text) {
        String raw = unmask(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            out.append(mask.charAt(i) == '#' ? raw.charAt(next++) : mask.charAt(i));
        }
        return out.toString();
    }

    static class MaskWatcher implements TextWatcher {
        private final String mask;
        private boolean formatting;

        MaskWatcher(String mask) {
            this.mask = mask;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String formatted = applyMask(mask, s.toString());
            if (!formatting && !formatted.equals(s.toString())) {
                formatting = true;
                // a number field's key listener would filter the mask's characters out
                InputFilter[] filters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), formatted);
                s.setFilters(filters);
                formatting = false;
            }
        }
    }
}
