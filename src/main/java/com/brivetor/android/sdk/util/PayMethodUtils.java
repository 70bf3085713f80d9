/*
 * Answers payment method queries from a JSON catalogue that is read once and cached for the life
 * of the process. The catalogue maps "methods" by id to their name, popular flag, tips and form
 * name. It maps "countries" by lower-case country code, plus "global", to id arrays, and "forms"
 * by name to field arrays. Each public method reads through catalogue, resolves ids with method,
 * and for lists collects results through addPayments, which keeps order and drops unknown or
 * repeated ids.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;

import com.brivetor.android.sdk.model.FormField;
import com.brivetor.android.sdk.model.PayTips;
import com.brivetor.android.sdk.model.PopularPayment;
import com.brivetor.android.sdk.model.TipEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/** Reads the payment method catalogue, assets/brivetor/payments.json. */
public class PayMethodUtils {
    /**
     * Cached parsed catalogue; it stays null until a load succeeds.
     */
    private static JSONObject catalogue;

    /**
     * Synchronized so that concurrent first calls do not both load the file.
     */
    private static synchronized JSONObject catalogue(Context context) {
        if (catalogue == null) {
            try {
                InputStream in = context.getAssets().open("brivetor/payments.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads the whole file into memory before parsing.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                catalogue = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A failure returns an empty object without caching it, so the next call tries
                // again, and until then every query sees no methods.
                return new JSONObject();
            }
        }
        return catalogue;
    }

    private static JSONObject method(Context context, String pmId) {
        JSONObject methods = catalogue(context).optJSONObject("methods");
        // A null id or a missing "methods" object gives null, which callers treat as an unknown
        // method.
        return methods == null || pmId == null ? null : methods.optJSONObject(pmId);
    }

    private static JSONArray countryIds(Context context, String country) {
        JSONObject countries = catalogue(context).optJSONObject("countries");
        // Country codes are lower-cased first, so "US" and "us" find the same entry.
        return countries == null || country == null ? null
                : countries.optJSONArray(country.toLowerCase(Locale.ENGLISH));
    }

    private static void addPayments(Context context, ArrayList<PopularPayment> payments, JSONArray ids, boolean popularOnly) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject method = method(context, id);
            // Skips ids with no catalogue entry and, when popularOnly is set, methods without a
            // true "popular" flag.
            if (method == null || (popularOnly && !method.optBoolean("popular"))) {
                continue;
            }
            boolean listed = false;
            for (PopularPayment payment : payments) {
                // This linear scan keeps the first occurrence of each id; for example, country ids
                // [a, b] then global [b, c] give a, b, c.
                listed |= payment.getPMId().equals(id);
            }
            if (!listed) {
                payments.add(new PopularPayment(id, method.optString("name")));
            }
        }
    }

    public static ArrayList<PopularPayment> getPaymentsByIds(Context context, String[] ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            // Null ids are dropped here, and ids unknown to the catalogue are dropped in
            // addPayments.
            if (id != null) {
                array.put(id);
            }
        }
        ArrayList<PopularPayment> payments = new ArrayList<PopularPayment>();
        addPayments(context, payments, array, false);
        return payments;
    }

    /** The country's methods followed by the worldwide ("global") ones. */
    public static ArrayList<PopularPayment> getPaymentsForCountry(Context context, String country) {
        ArrayList<PopularPayment> payments = getCountryPayments(context, country);
        // Global methods already listed for the country are not added again.
        addPayments(context, payments, countryIds(context, "global"), false);
        return payments;
    }

    public static boolean hasCountryPayments(Context context, String country) {
        JSONArray ids = countryIds(context, country);
        // True for any non-empty id array, even if none of its ids resolve to a method.
        return ids != null && ids.length() > 0;
    }

    public static ArrayList<PopularPayment> getPopularPayments(Context context, String country) {
        ArrayList<PopularPayment> payments = new ArrayList<PopularPayment>();
        addPayments(context, payments, countryIds(context, country), true);
        return payments;
    }

    public static ArrayList<PopularPayment> getCountryPayments(Context context, String country) {
        ArrayList<PopularPayment> payments = new ArrayList<PopularPayment>();
        addPayments(context, payments, countryIds(context, country), false);
        return payments;
    }

    public static String getPaymentMethodName(Context context, String pmId) {
        JSONObject method = method(context, pmId);
        // Returns an empty string for an unknown id or a method without a name.
        return method == null ? "" : method.optString("name");
    }

    public static PayTips getPayTips(Context context, String pmId) {
        JSONObject method = method(context, pmId);
        JSONObject tips = method == null ? null : method.optJSONObject("tips");
        if (tips == null) {
            // Returns null, not an empty PayTips, when the method is unknown or has no tips.
            return null;
        }
        PayTips payTips = new PayTips();
        for (Iterator<String> keys = tips.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payTips.getValue().add(new TipEntry(key, tips.optString(key)));
        }
        return payTips;
    }

    /** The input fields of the method's form. */
    public static ArrayList<FormField> getForm(Context context, String pmId) {
        ArrayList<FormField> form = new ArrayList<FormField>();
        JSONObject method = method(context, pmId);
        JSONObject forms = catalogue(context).optJSONObject("forms");
        // The method's "form" value names an entry in "forms"; if any step is missing, the loop
        // does not run and the list is empty.
        JSONArray fields = method == null || forms == null ? null : forms.optJSONArray(method.optString("form"));
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject json = fields.optJSONObject(i);
            FormField field = new FormField();
            field.type = json.optInt("type");
            field.key = json.optString("key");
            field.tips = json.optString("tips");
            // With a null default, an absent mask or regex stays null rather than becoming an
            // empty string.
            field.mask = json.optString("mask", null);
            field.regex = json.optString("regex", null);
            field.errmsg = json.optString("errmsg");
            field.rememberable = json.optBoolean("rememberable");
            // Only a "value" array fills the options that a select field lists; otherwise value
            // stays null.
            JSONArray options = json.optJSONArray("value");
            if (options != null) {
                field.value = new String[options.length()];
                for (int j = 0; j < options.length(); j++) {
                    field.value[j] = options.optString(j);
                }
            }
            form.add(field);
        }
        return form;
    }
}
