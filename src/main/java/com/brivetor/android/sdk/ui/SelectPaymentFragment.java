/*
 * Shows the main payment dialog: a summary of the current order's amount, currency and
 * description, then a list of payment methods and an "other methods" footer that opens
 * SelectMorePaymentFragment. onCreateView loads the order from DeviceInfo, fills payments from the
 * included IDs or from country or global data, and builds the content into the dialog. One
 * instance is shared through InstanceHolder, and getInstance stores the host activity in the weak
 * reference that BrivetorBaseFragment keeps. Row views are built by createItemView, which leaves
 * the new icon and label in fields for the adapter.
 */
package com.brivetor.android.sdk.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.fragment.app.FragmentActivity;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.util.PayMethodUtils;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.StringUtils;
import com.brivetor.android.sdk.util.BitmapLoader;
import com.brivetor.android.sdk.util.LayoutFactory;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PopularPayment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.List;

/**
 * Main payment picker. Tapping a row passes that payment to selectPopularPayment.
 */
public class SelectPaymentFragment extends BrivetorBaseFragment {
    public static final String TAG = SelectPaymentFragment.class.getSimpleName();
    private ArrayList<PopularPayment> payments;
    private PaymentListAdapter adapter;
    private ListView listView;
    private ImageView iconView;
    private TextView nameView;

    /**
     * Always returns the same instance. It replaces the shared weak activity reference on every
     * call, so the most recent caller is the one remembered.
     */
    public static SelectPaymentFragment getInstance(BrivetorActivity activity) {
        BrivetorBaseFragment.activityRef = new WeakReference<>(activity);
        return SelectPaymentFragment.InstanceHolder.instance;
    }

    /**
     * Adds the footer when there are no included IDs, or at least seven of them. For example, with
     * five IDs all five are shown and there is nothing more to open. With nine IDs, seven appear
     * here and two in the more dialog.
     */
    private View createContentView() {
        View view = createMainLayout();
        if (DeviceInfo.getIncludedIdArray().length > 0 && DeviceInfo.getIncludedIdArray().length < 7) {
            listView.removeFooterView(createOtherMethodsView());
        } else {
            listView.addFooterView(createOtherMethodsView());
        }

        listView.setAdapter(adapter);
        listView.setDrawSelectorOnTop(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (DeviceInfo.isRapidClick()) {
                    return;
                }

                // The position indexes payments, which holds the same items, in the same order, as
                // the adapter. The footer row handles its own clicks.
                selectPopularPayment(payments.get(i));
            }
        });
        return view;
    }

    /**
     * Builds one row: a 40 dp icon with a 5 dp gap, then the label. It overwrites iconView and
     * nameView, which getView reads immediately.
     */
    private View createItemView() {
        int smallMarginPx = dpToPx(5);
        int paddingHorizontal = dpToPx(10);
        int paddingVertical = dpToPx(10);
        int widthPx = dpToPx(40);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        iconView = new ImageView(getActivity());
        LinearLayout.LayoutParams ivParams = LayoutFactory.createLinearParams(
                widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        if (isRtlSupported()) {
            ivParams.setMarginEnd(smallMarginPx);
        }
        // The right margin is always set, so older versions also get the gap that the end margin
        // supplies on newer ones.
        ivParams.rightMargin = smallMarginPx;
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
     * Shows the amount and upper-cased currency on the trailing side, for example "9.99 USD", with
     * the description filling the space before it. Without a payRequest, both texts are blank.
     */
    private View createSummaryView() {
        int smallMarginPx = dpToPx(5);

        RelativeLayout sumLayout = LayoutFactory.createSizedRelativeLayout(getActivity(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sumLayout.setPadding(0, 0, 0, smallMarginPx);

        TextView tv = new TextView(getActivity());
        // The ID lets the description be placed relative to the amount. It only has to be unique
        // within this layout.
        tv.setId(1);
        RelativeLayout.LayoutParams tvParams = LayoutFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isRtlSupported()) {
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        tv.setTextSize(20);
        tv.setText((payRequest != null ? payRequest.getAmount() : "") + " "
                + (payRequest != null ? payRequest.getCurrency().toUpperCase(Locale.ENGLISH) : ""));
        // Limits the amount to about four ems on one line and cuts long values in the middle, so
        // the currency at the end stays visible.
        tv.setMaxEms(4);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setTextColor(getAccentColor());
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        sumLayout.addView(tv, tvParams);

        TextView tv2 = new TextView(getActivity());
        RelativeLayout.LayoutParams tv2Params = LayoutFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Keeps the description left of, or before, the amount so the two never overlap. Long
        // descriptions wrap to two lines and end in an ellipsis.
        tv2Params.addRule(RelativeLayout.LEFT_OF, tv.getId());
        if (isRtlSupported()) {
            tv2Params.addRule(RelativeLayout.ALIGN_PARENT_START);
            tv2Params.addRule(RelativeLayout.START_OF, tv.getId());
            tv2Params.setMarginEnd(smallMarginPx);
        }
        tv2Params.rightMargin = smallMarginPx;

        tv2.setTextSize(20);
        tv2.setText(payRequest != null ? payRequest.getDescription() : "");
        tv2.setMaxLines(2);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setTextColor(Color.BLACK);
        tv2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        sumLayout.addView(tv2, tv2Params);

        return sumLayout;
    }

    /**
     * Footer row: a localized label, and an arrow on the trailing side that is mirrored in
     * right-to-left layouts. It has a pressed-state background, and a click opens the more dialog
     * unless it came too quickly after the last tap.
     */
    private View createOtherMethodsView() {
        int fullMarginPx = dpToPx(10);

        RelativeLayout relativeLayout = LayoutFactory.createBaseRelativeLayout(getActivity());
        int paddingVertical = fullMarginPx;
        int paddingHorizontal = fullMarginPx;
        // The end padding is zero so the arrow sits against the edge.
        relativeLayout.setPadding(paddingHorizontal, paddingVertical, 0, paddingVertical);
        applyRippleBackground(relativeLayout);

        TextView tv = new TextView(getActivity());
        RelativeLayout.LayoutParams tvParams = LayoutFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (isRtlSupported()) {
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(0, 0, fullMarginPx, 0);
        tv.setPaddingRelative(0, 0, fullMarginPx, 0);
        relativeLayout.addView(tv, tvParams);
        tv.setText(getLocalizedString("OTHER_PAYMENT_METHODS"));
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidClick()) {
                    return;
                }

                showMorePayments();
            }

        });
        ImageView iv = new ImageView(getActivity());
        iv.setId(1);
        // The arrow size is given in raw pixels, not converted from dp, and FIT_XY stretches the
        // bitmap to it.
        RelativeLayout.LayoutParams ivParams = LayoutFactory.createRelativeParams(30, 40);
        ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isRtlSupported()) {
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        Bitmap arrowBitmap = BitmapLoader.loadSdkBitmap(getActivity(), "arrow");
        // A horizontal scale of -1 flips the arrow so it points toward the end side in
        // right-to-left layouts.
        iv.setImageBitmap(isRtlUsed() ? scaleBitmap(arrowBitmap, -1, 1) : arrowBitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        relativeLayout.addView(iv, ivParams);
        return relativeLayout;
    }

    /**
     * Needs payments to be loaded. listView is always created, even when the empty view is shown
     * instead, because createContentView configures it either way.
     */
    private View createMainLayout() {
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

        mainLayout.addView(createSummaryView());

        // divider
        mainLayout.addView(LayoutFactory.createDividerView(getActivity()));

        // payment methods
        this.listView = LayoutFactory.createListView(getActivity());
        mainLayout.addView(this.payments.size() > 0 ? this.listView : createEmptyView());
        return mainLayout;
    }

    /**
     * From API 21 on, this wraps the selector in a ripple of a light grey color. Below that, it
     * sets the plain selector, using setBackgroundDrawable before API 16 where setBackground is
     * missing.
     */
    private void applyRippleBackground(View view) {
        Drawable selectedDrawable = createSelectorDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] colorStates = new int[][]{new int[]{android.R.attr.state_pressed}};
            int[] colors = new int[]{Color.parseColor("#EEEEEE")};
            ColorStateList rippleColors = new ColorStateList(colorStates, colors);
            view.setBackground(new RippleDrawable(rippleColors, selectedDrawable, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(createSelectorDrawable());
        } else {
            view.setBackgroundDrawable(createSelectorDrawable());
        }

    }

    /**
     * A StateListDrawable uses the first state set that matches, so the accent entries come before
     * the enabled entry and the empty catch-all entry. Below API 16, neither drawable is given a
     * color.
     */
    public static Drawable createSelectorDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable accentDrawable = new GradientDrawable();
        GradientDrawable selectedDrawable = new GradientDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accentDrawable.setColor(Color.parseColor("#999999"));
            selectedDrawable.setColor(Color.parseColor("#EEEEEE"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedDrawable.setColor(Color.parseColor("#EEEEEE"));
            accentDrawable.setColor(Color.parseColor("#90D7EE"));
        }

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, accentDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, accentDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, accentDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, accentDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, accentDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, selectedDrawable);
        stateListDrawable.addState(new int[0], selectedDrawable);
        return stateListDrawable;
    }

    /**
     * With included IDs, this takes the first seven, matching what SelectMorePaymentFragment
     * skips. Otherwise it tries the "COUNTRY" preference, then the device country if that country
     * has payments.
     */
    private void loadPayments() {
        if (DeviceInfo.getIncludedIdArray().length > 0) {
            payments = PayMethodUtils.getPaymentsByIds(getActivity(),
                    Arrays.copyOfRange(DeviceInfo.getIncludedIdArray(), 0, Math.min(7, DeviceInfo.getIncludedIdArray().length)));

        } else {
            if (!StringUtils.isEmptyArray(new String[]{getStringPreference("COUNTRY")}))
                payments = PayMethodUtils.getPaymentsForCountry(getActivity(), getStringPreference("COUNTRY"));
            else if (PayMethodUtils.hasCountryPayments(getActivity(), DeviceInfo.getCountryCode(getActivity())))
                payments = PayMethodUtils.getPaymentsForCountry(getActivity(), DeviceInfo.getCountryCode(getActivity()));

            // Falls back to "global" when neither country gave any payments. Exclusions are then
            // applied to whichever list was chosen.
            if (payments == null || payments.size() == 0)
                payments = PayMethodUtils.getPaymentsForCountry(getActivity(), "global");

            // filter excluded payments
            payments = DeviceInfo.filterExcludedPayments(payments);
        }

        adapter = new PaymentListAdapter();
        adapter.setItems(payments);
    }

    /**
     * Opens the more dialog for the device country, not the "COUNTRY" preference.
     */
    public void showMorePayments() {
        SelectMorePaymentFragment
                .newInstance(DeviceInfo.getCountryCode(getActivity()))
                .showDialog(getFragmentManager(), SelectMorePaymentFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before createContentView, because the summary reads payRequest.
        payRequest = (PayRequest) DeviceInfo.getCurrentOrder();
        loadPayments();
        getDialog().setContentView(createContentView());
        return null;
    }

    public class PaymentListAdapter extends BaseAdapter {
        private List<PopularPayment> items;

        public PaymentListAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public PopularPayment getItem(int position) {
            return items.get(position);
        }

        /**
         * Copies the items into the adapter's own list and refreshes the list view.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentViewHolder holder;
            View view = convertView;

            // A new row takes its views from the fields that createItemView has just set. Recycled
            // rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new PaymentViewHolder();
                view = createItemView();
                holder.icon = iconView;
                holder.label = nameView;
                view.setTag(holder);
            } else {
                holder = (PaymentViewHolder) view.getTag();
            }

            holder.label.setText(getItem(position).getName());

            // A missing icon hides the image view so the label moves to the leading side.
            // Rebinding a recycled row with an icon shows it again.
            final Bitmap bitmap = BitmapLoader.loadPaymentMethodIcon(getActivity(), getItem(position).getPMId());
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
                holder.icon.setVisibility(View.VISIBLE);
            } else
                holder.icon.setVisibility(View.GONE);

            return view;
        }

    }

    /**
     * Drops view references so the shared instance does not keep the old dialog's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        iconView = null;
        nameView = null;
    }

    /**
     * Passes the dismissal on to the hosting activity when it listens for dismissals.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        FragmentActivity act = getActivity();
        if (act instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) act).onDismiss(dialogInterface);
        }

    }

    /**
     * Caches a row's icon and label for reuse.
     */
    class PaymentViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * The instance is created when this holder class is first used, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static SelectPaymentFragment instance = new SelectPaymentFragment();
    }
}
