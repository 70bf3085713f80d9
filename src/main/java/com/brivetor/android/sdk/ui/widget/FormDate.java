/*
 * A date input whose setDateTheme chooses the parsing pattern and whose setFormType chooses the
 * range check. Both should be given the same value, 5 or 8.
 */
package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.widget.EditText;

import com.brivetor.android.sdk.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A form's date input: theme 5 a card's expiry (MM/YY), theme 8 a date of birth (DD/MM/YYYY). */
public class FormDate extends EditText {
    private int formType;
    /**
     * Until setDateTheme is called, input is read as a full day/month/year date.
     */
    private String pattern = "dd/MM/yyyy";
    private String errorMessage;
    private String regex;

    public FormDate(Context context) {
        super(context);
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public void setMask(String mask) {
        // This reuses FormEdit's mask watcher, so the date is formatted as the user types.
        if (!StringUtils.isBlank(mask)) {
            addTextChangedListener(new FormEdit.MaskWatcher(mask));
        }
    }

    public void setDateTheme(int theme) {
        pattern = theme == 5 ? "MM/yy" : "dd/MM/yyyy";
    }

    public void setValidator(int validator, String errorMessage, String regex) {
        this.errorMessage = errorMessage;
        this.regex = regex;
    }

    public String getValue() {
        return getText().toString().trim();
    }

    /** A real date in the theme's pattern, matching the regex: an expiry not past, a birth date not to come. */
    public boolean validate() {
        String value = getValue();
        // The length must equal the pattern's length: 5 for "MM/yy" and 10 for "dd/MM/yyyy". For
        // example, "3/25" fails before any parsing.
        boolean valid = value.length() == pattern.length()
                && (StringUtils.isBlank(regex) || value.matches(regex));
        if (valid) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // Non-lenient parsing rejects impossible dates such as "31/02/2000" instead of rolling
            // them forward.
            format.setLenient(false);
            try {
                Date date = format.parse(value);
                Calendar now = Calendar.getInstance();
                if (formType == 5) {
                    Calendar end = Calendar.getInstance();
                    end.setTime(date);
                    // "12/25" parses to the first of December 2025, and one month later is the
                    // first of January 2026. The card therefore counts as valid through the whole
                    // of December.
                    end.add(Calendar.MONTH, 1);
                    valid = end.after(now);
                } else if (formType == 8) {
                    valid = date.before(now.getTime());
                }
            } catch (ParseException e) {
                valid = false;
            }
        }
        // A failed check shows errorMessage on the field, or the hint when no message is set.
        setError(valid ? null : (StringUtils.isBlank(errorMessage) ? String.valueOf(getHint()) : errorMessage));
        return valid;
    }
}
