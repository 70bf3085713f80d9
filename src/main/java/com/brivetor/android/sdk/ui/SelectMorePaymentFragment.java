/*
 * Builds a dialog that lists further payment methods, either the included IDs past the first seven
 * or popular payments for a country, and switches to listing every payment of a country the user
 * picks. Data flows from loadPayments or loadCountryPayments into a fresh adapter, then
 * createContentView calls createLayout and wires that adapter and click handlers onto whichever
 * list view createLayout made. Both list views share the single adapter field, so the load method
 * that ran last decides what is shown. Row views come from createItemView, which leaves its icon
 * and label in fields that the adapter picks up straight away.
 */
package com.brivetor.android.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetor.android.sdk.util.PayMethodUtils;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.StringUtils;
import com.brivetor.android.sdk.util.BitmapLoader;
import com.brivetor.android.sdk.util.LayoutFactory;
import com.brivetor.android.sdk.model.PopularPayment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog fragment that shows more payment options. Picking a row hands the payment to
 * selectPopularPayment, and picking a country rebuilds the whole content in place.
 */
public class SelectMorePaymentFragment extends BrivetorBaseFragment {
    public static final String TAG = SelectMorePaymentFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it, and each newInstance call replaces it with a new
     * picker.
     */
    protected static SelectCountryFragment selectCountryFragment;
    /**
     * Holds a recycled row's icon and label so getView does not have to rebuild the row.
     */
    static class MoreViewHolder {
        public ImageView icon;
        public TextView label;
    }
    /**
     * Payments from loadPayments. createLayout checks this list first, so clearing it switches the
     * dialog to country mode.
     */
    protected ArrayList<PopularPayment> usedPayments;
    /**
     * Payments for a picked country. They are shown only while usedPayments is null or empty.
     */
    protected ArrayList<PopularPayment> countryPayments;
    private ListView usedListView;
    private ListView countryListView;
    /**
     * Shared by both list views and replaced by each load method, so it must be set before
     * createContentView runs.
     */
    private MorePaymentAdapter adapter;
    /**
     * Icon and label of the row built most recently by createItemView. getView reads them right
     * after that call.
     */
    private ImageView iconView;
    private TextView nameView;
    private TextView countryView;

    /**
     * Stores the country under the "COUNTRY" argument and makes a new shared country picker for
     * the country selector to open.
     */
    public static SelectMorePaymentFragment newInstance(String country) {
        SelectMorePaymentFragment fragment = new SelectMorePaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("COUNTRY", country);
        fragment.setArguments(args);
        selectCountryFragment = SelectCountryFragment.newInstance();

        return fragment;
    }

    /**
     * Needs adapter to be set first. createLayout assigns countryView and at most one of the two
     * list views, which this method then configures.
     */
    private View createContentView() {
        View view = createLayout();
        // set on listeners
        countryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores taps that come too quickly after the last one, so the picker is not
                // opened twice.
                if (DeviceInfo.isRapidClick())
                    return;

                selectCountryFragment.setCountryPickListener(new SelectCountryFragment.CountryPickListener() {

                    @Override
                    public void onCountryPicked(String countryName, String countryCode) {

                        // Emptying usedPayments makes createLayout skip its first branch and build
                        // countryListView from the freshly loaded countryPayments. The adapter
                        // keeps its own copy of the items, so clearing this list does not empty
                        // the list on screen.
                        usedPayments.clear();
                        // Stores the picked code under "USED_COUNTRY". The code the dialog shows
                        // at startup comes from "COUNTRY" instead.
                        setStringPreference("USED_COUNTRY", countryCode);
                        loadCountryPayments(countryCode);
                        // Rebuilds the whole dialog. This replaces countryView, so the text set
                        // below lands on the new selector and overrides the text createLayout gave
                        // it.
                        getDialog().setContentView(createContentView());

                        // Names of 12 characters or more are cut to 12 and given "...". For
                        // example, "United Kingdom" (14 characters) becomes "United Kingd...".
                        if (countryName.length() >= 12)
                            countryName = countryName.substring(0, 12) + "...";
                        countryView.setText(countryName);

                        // Records the display name, possibly truncated, in DeviceInfo's selected
                        // list.
                        DeviceInfo.getSelectedList().add(countryName);
                    }
                });

                selectCountryFragment.showDialog(getFragmentManager(), SelectCountryFragment.TAG);
            }
        });

        // May be null because createLayout creates this view only when usedPayments has items.
        if (usedListView != null) {
            usedListView.setAdapter(adapter);
            usedListView.setDrawSelectorOnTop(true);
            usedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (DeviceInfo.isRapidClick())
                        return;

                    // The position indexes usedPayments, which holds the same items, in the same
                    // order, as the adapter loaded by loadPayments.
                    PopularPayment popularPayment = usedPayments.get(i);
                    selectPopularPayment(popularPayment);

                    // Appends the chosen ID plus "|" to the stored "USED_PM" history. For example,
                    // "A|" becomes "A|B|" after choosing B. Choosing the same method again adds a
                    // duplicate.
                    String usedPM = new StringBuilder(getStringPreference("USED_PM"))
                            .append(popularPayment.getPMId() + "|").toString();

                    setStringPreference("USED_PM", usedPM);
                }
            });
        }

        if (countryListView != null) {
            countryListView.setAdapter(adapter);
            countryListView.setDrawSelectorOnTop(true);
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (DeviceInfo.isRapidClick())
                        return;

                    // In country mode the adapter holds countryPayments, so the position indexes
                    // that list.
                    selectPopularPayment(countryPayments.get(i));
                }

            });
        }

        return view;
    }

    /**
     * With included IDs, this skips the first seven, which SelectPaymentFragment already shows on
     * the main list. For example, ten IDs leave indices 7 to 9 here, and seven or fewer leave none.
     * This path applies no exclusion filter. Without included IDs, it uses the country's popular
     * payments, or "global" ones when the country has none, and then drops excluded methods.
     */
    private void loadPayments(String country) {
        if (DeviceInfo.getIncludedIdArray().length > 0) {
            usedPayments = PayMethodUtils.getPaymentsByIds(getActivity(),
                    Arrays.copyOfRange(DeviceInfo.getIncludedIdArray(), Math.min(7, DeviceInfo.getIncludedIdArray().length),
                            DeviceInfo.getIncludedIdArray().length));

        } else {
            if (PayMethodUtils.hasCountryPayments(getActivity(), country))
                usedPayments = PayMethodUtils.getPopularPayments(getActivity(), country);
            else
                usedPayments = PayMethodUtils.getPopularPayments(getActivity(), "global");

            // filter excluded payments
            usedPayments = DeviceInfo.filterExcludedPayments(usedPayments);
        }

        // A fresh adapter holding a copy of usedPayments, attached later by createContentView.
        adapter = new MorePaymentAdapter();
        adapter.setItems(usedPayments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Uses the "COUNTRY" preference, or the device country when that is empty. It installs the
     * content on the dialog directly instead of returning a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // set up content view
        loadPayments(StringUtils.isEmptyArray(new String[]{getStringPreference("COUNTRY")}) ?
                DeviceInfo.getCountryCode(getActivity()) : getStringPreference("COUNTRY"));
        getDialog().setContentView(createContentView());

        return null;
    }

    /**
     * Stacks the title row, a divider, and then exactly one body: the used list, else the country
     * list, else the empty view. The body is chosen by which data list has items.
     */
    private View createLayout() {
        // Converts the dp spacing into pixels for the padding below: 5 dp inside the title row,
        // and 17 dp vertical by 15 dp horizontal around the dialog.
        int smallMarginPx = dpToPx(5);
        int titleMarginPx = dpToPx(17);
        int fullMarginPx = dpToPx(15);
        int paddingVertical = titleMarginPx;
        int paddingHorizontal = fullMarginPx;

        LinearLayout mainLayout = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
        );

        // title view
        RelativeLayout titleLayout = LayoutFactory.createSizedRelativeLayout(getActivity(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setPadding(0, smallMarginPx, 0, dpToPx(10));

        TextView tv = new TextView(getActivity());
        RelativeLayout.LayoutParams tvParams = LayoutFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // On versions where isRtlSupported holds, a start rule is added next to the left
        // rule so the title follows right-to-left layouts.
        if (isRtlSupported()) {
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        tv.setTextSize(20);
        tv.setTextColor(Color.BLACK);
        tv.setText(getLocalizedString("OTHER_PAYMENT_OPTION"));
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        titleLayout.addView(tv, tvParams);

        // "country mode" for specify all payments in particular country
        RelativeLayout.LayoutParams countryParams = LayoutFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countryParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isRtlSupported()) {
            countryParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        countryView = new TextView(getActivity());
        // Uses the same country choice as onCreateView, so the selector's label matches the list
        // that was loaded.
        String country = StringUtils.isEmptyArray(new String[]{getStringPreference("COUNTRY")}) ?
                DeviceInfo.getCountryCode(getActivity()) : getStringPreference("COUNTRY");
        String countryName = getCountryNameByCode(country);
        // Same 12-character cut as in the picker callback, so the label keeps a steady width.
        if (countryName.length() >= 12)
            countryName = countryName.substring(0, 12) + "...";
        countryView.setText(countryName);
        countryView.setTextSize(20);
        countryView.setTextColor(Color.BLACK);
        countryView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        Bitmap downBitmap = BitmapLoader.loadSdkBitmap(getActivity(), "expand_more");
        BitmapDrawable down = new BitmapDrawable(downBitmap);
        // Compound drawables set through setCompoundDrawables are drawn at their bounds, so the
        // arrow is given a fixed 60 by 60 pixel size. mutate keeps the alpha of 66 out of 255 from
        // changing other users of the same bitmap state.
        down.setBounds(0, 0, 60, 60);
        down.mutate().setAlpha(66);
        countryView.setCompoundDrawables(null, null, down, null);
        // Sets the arrow again in relative terms, so it sits at the end side in right-to-left
        // layouts.
        countryView.setCompoundDrawablesRelative(null, null, down, null);
        countryView.setCompoundDrawablePadding(5);

        // show in full mode
        if (DeviceInfo.getIncludedIdArray().length <= 0)
            titleLayout.addView(countryView, countryParams);

        mainLayout.addView(titleLayout);

        // divider
        mainLayout.addView(LayoutFactory.createDividerView(getActivity()));

        // used payment methods
        View view;
        // usedPayments takes precedence, so the country list can appear only after usedPayments
        // has been cleared.
        if (usedPayments != null && usedPayments.size() > 0) {
            usedListView = LayoutFactory.createListView(getActivity());
            view = usedListView;
        }
        else if (countryPayments != null && countryPayments.size() > 0) {
            countryListView = LayoutFactory.createListView(getActivity());
            view = countryListView;
        } else {
            // no payment view displayed
            view = createEmptyView();
        }

        mainLayout.addView(view);

        return mainLayout;
    }

    /**
     * Falls back to "global" when the country has no payments of its own, then drops excluded
     * methods. It replaces adapter so that the next createContentView shows this list.
     */
    private void loadCountryPayments(String country) {
        if (PayMethodUtils.hasCountryPayments(getActivity(), country))
            countryPayments = PayMethodUtils.getCountryPayments(getActivity(), country);
        else
            countryPayments = PayMethodUtils.getCountryPayments(getActivity(), "global");

        // filter excluded payments
        countryPayments = DeviceInfo.filterExcludedPayments(countryPayments);

        adapter = new MorePaymentAdapter();
        adapter.setItems(countryPayments);
    }

    /**
     * Builds one row: a 40 dp icon and a label, with 10 dp padding. As a side effect it overwrites
     * iconView and nameView, so the caller must read them before building another row.
     */
    private View createItemView() {
        int fullMarginPx = dpToPx(10);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int paddingHorizontal = fullMarginPx;
        int paddingVertical = fullMarginPx;
        int widthPx = dpToPx(40);

        linearLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        iconView = new ImageView(getActivity());
        LinearLayout.LayoutParams ivParams = LayoutFactory.createLinearParams(
                widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Start alignment plus a right margin keeps the icon on the leading side. On versions
        // where isRtlSupported holds, the end margin also sets the gap in right-to-left
        // layouts.
        ivParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        ivParams.rightMargin = fullMarginPx;
        if (isRtlSupported()) {
            ivParams.setMarginEnd(fullMarginPx);
        }

        linearLayout.addView(iconView, ivParams);

        nameView = new TextView(getActivity());
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        LinearLayout.LayoutParams labelParams = LayoutFactory.createLinearParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        linearLayout.addView(nameView, labelParams);

        return linearLayout;
    }

    /**
     * Drops the fragment's references to its views once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        usedListView = null;
        countryListView = null;
        iconView = null;
        nameView = null;
        countryView = null;
        if (selectCountryFragment != null)
            selectCountryFragment.setCountryPickListener(null);
    }

    /**
     * Adapter backing whichever list view is shown.
     */
    class MorePaymentAdapter extends BaseAdapter {
        private List<PopularPayment> items;

        public MorePaymentAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        public PopularPayment getItem(int position) {
            return items.get(position);
        }

        /**
         * Copies the given items into its own list, so later changes to the source list are not
         * seen until the next setItems.
         */
        public void setItems(List<PopularPayment> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable IDs, so the position serves as the ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreViewHolder holder;
            View view = convertView;
            PopularPayment item = getItem(position);

            // A new row gets its holder from the fields that createItemView has just set. Recycled
            // rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new MoreViewHolder();
                view = createItemView();
                holder.icon = iconView;
                holder.label = nameView;
                holder.label.setTypeface(Typeface.create("sans-serif-light", Typeface
                        .NORMAL));
                view.setTag(holder);
            } else {
                holder = (MoreViewHolder) view.getTag();
            }

            holder.label.setText(item.getName());

            // Loads the icon on every bind. When none is found, the icon is set to GONE so the
            // label moves to the leading edge, and it is made VISIBLE again when a recycled row
            // gets an icon.
            final Bitmap bitmap = BitmapLoader.loadPaymentMethodIcon(getActivity(), item.getPMId());
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
                holder.icon.setVisibility(View.VISIBLE);
            } else
                holder.icon.setVisibility(View.GONE);

            return view;
        }

    }
}
