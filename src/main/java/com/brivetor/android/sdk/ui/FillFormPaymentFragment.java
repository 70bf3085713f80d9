/*
 * Builds a dialog form for entering payment details, either from a PayResponse passed in the
 * fragment arguments or, failing that, from the current order held by DeviceInfo. onCreateView
 * picks the source, buildResponseView or buildPaymentView lays out a title, a divider and a field
 * column, and addFormFields turns each FormField into an input view through createFieldView,
 * recording each view in formViews. The Continue button from addContinueButton walks formViews in
 * order, copies each accepted value into the order info and, depending on the remember-me boxes,
 * into saved preferences, then asks the activity held in activityRef to submit. The check box
 * fields and formRequest are shared between view building and that click handler.
 */
package com.brivetor.android.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.FormField;
import com.brivetor.android.sdk.model.OrderInfo;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.model.PayTips;
import com.brivetor.android.sdk.model.TipEntry;
import com.brivetor.android.sdk.ui.widget.FormDate;
import com.brivetor.android.sdk.ui.widget.FormEdit;
import com.brivetor.android.sdk.ui.widget.FormSelect;
import com.brivetor.android.sdk.ui.widget.MDButton;
import com.brivetor.android.sdk.util.BitmapLoader;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.LayoutFactory;
import com.brivetor.android.sdk.util.PayMethodUtils;
import com.brivetor.android.sdk.util.StringUtils;
import com.brivetor.android.sdk.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FillFormPaymentFragment extends BrivetorBaseFragment {
    public static final String TAG = FillFormPaymentFragment.class.getSimpleName();

    /**
     * Every view created by createFieldView, in form order. The Continue handler checks them in
     * this order and stops at the first one it rejects.
     */
    protected ArrayList<View> formViews;
    /**
     * Created only for a field of type 2. Its checked state is mirrored into the "saveAdded"
     * preference and decides on Continue whether values are remembered.
     */
    private CheckBox saveAddedBox;
    /**
     * Added once after all fields when any field is rememberable. Its state is mirrored into the
     * "saveNeeded" preference.
     */
    private AppCompatCheckBox saveNeededBox;
    /**
     * Set by addFormFields when a field is rememberable. Nothing in this class resets it to false.
     */
    private boolean hasRememberableField;

    /**
     * The current order read in onCreateView. On the request path the Continue handler submits
     * this object.
     */
    private PayRequest formRequest;

    /**
     * Uses an empty arguments bundle, so onCreateView finds no response and builds the form from
     * the current order. activityRef is assigned from a static method, so it is static and the
     * last call sets it for every instance.
     */
    public static FillFormPaymentFragment newInstance(BrivetorActivity activity) {
        FillFormPaymentFragment fillFormPaymentFragment = new FillFormPaymentFragment();

        Bundle args = new Bundle();
        fillFormPaymentFragment.setArguments(args);

        // Save a reference to the Activity
        activityRef = new WeakReference<BrivetorActivity>(activity);

        return fillFormPaymentFragment;
    }

    /**
     * The holder idiom creates the single instance when getInstance first touches this nested
     * class, with no explicit locking.
     */
    private static class InstanceHolder {
        private static final FillFormPaymentFragment instance = new FillFormPaymentFragment();
    }

    public static final FillFormPaymentFragment getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The response goes in under "Pay_Response", the key that onCreateView checks to choose the
     * response path.
     */
    public static FillFormPaymentFragment newInstanceWithResponse(BrivetorActivity activity, PayResponse response) {
        FillFormPaymentFragment fillFormResponseFragment = new FillFormPaymentFragment();

        // Add arguments which will be used during onCreateView
        Bundle args = new Bundle();
        args.putSerializable("Pay_Response", response);
        fillFormResponseFragment.setArguments(args);

        // Save a reference to the Activity
        activityRef = new WeakReference<>(activity);

        return fillFormResponseFragment;
    }

    /**
     * formViews is created here so that it exists before any view-building method adds to it.
     */
    public FillFormPaymentFragment() {
        super();
        formViews = new ArrayList<View>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Touching outside the dialog cancels it, which runs onCancel and reports onFormCancel to
        // the activity. getDialog() must return a dialog here, so the fragment is expected to be
        // shown as one.
        getDialog().setCanceledOnTouchOutside(true);
        View v = null;

        // The order is read before the branch because the Continue handler on the request path
        // submits formRequest.
        formRequest = (PayRequest) DeviceInfo.getCurrentOrder();
        formViews.clear();
        // A response argument takes precedence over the current order. If neither exists, v stays
        // null and the dialog gets no content view.
        if (getArguments() != null && getArguments().getSerializable("Pay_Response") != null) {
            v = buildResponseView((PayResponse) getArguments().getSerializable("Pay_Response"));
        } else {
            if (formRequest != null) {
                v = buildPaymentView(formRequest);
            }
        }
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The weak reference may already be cleared, so the cancel is forwarded only while the
        // activity is still reachable.
        if (activityRef.get() != null) {
            activityRef.get().onFormCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();
        // The host hears of the dismissal only if it implements OnDismissListener and the activity
        // in activityRef has a non-blank result. A form closed before any result is set is not
        // forwarded.
        if (activity instanceof DialogInterface.OnDismissListener && activityRef != null && activityRef.get() != null && !StringUtils.isBlank(activityRef.get().result)) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Nests the views as: padded outer column, then a ScrollView, then an inner column holding the
     * title, a divider, the form fields and the Continue row. Here the button goes into the inner
     * column with submitFormRequest false, so it submits the activity's order info rather than formRequest.
     */
    public View buildResponseView(PayResponse payResponse) {

        int marginSmall = spToPx(5f);
        int marginMedium = spToPx(15f);
        int marginExtraLarge = spToPx(17f);

        LinearLayout container = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Gives 15sp of padding at the sides and 17sp at the top and bottom, converted to pixels
        // by spToPx.
        container.setPadding(marginMedium, marginExtraLarge, marginMedium, marginExtraLarge);

        ScrollView scrollView = new ScrollView(getActivity());
        LayoutParams svParams = LayoutFactory.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // fillViewport stretches short content to the scroll view's height instead of leaving it
        // at its own height.
        scrollView.setFillViewport(true);
        container.addView(scrollView, svParams);

        LinearLayout innerContainer = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        scrollView.addView(innerContainer);

        LinearLayout formContainer = LayoutFactory.createMarginLinearLayout(getActivity(), LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0, marginSmall, 0, 0);

        //Display pm name

        TextView tv = new TextView(getActivity());
        LayoutParams tvLayout = LayoutFactory.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setTextSize(18);
        tv.setPadding(0, marginSmall, 0, marginSmall);
        tv.setTextColor(Color.BLACK);
        // A null method name leaves the title empty rather than showing "null".
        if (payResponse.getPMName() != null)
            tv.setText(payResponse.getPMName());
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        innerContainer.addView(tv, tvLayout);

        innerContainer.addView(LayoutFactory.createDividerView(getActivity()));

        //Display payment form
        innerContainer.addView(formContainer);
        // The fields go into formContainer, which sits below the divider. A null form adds
        // nothing.
        addFormFields(payResponse.getForm(), formContainer);

        // With false, a valid Continue submits activityRef.get().getOrderInfo().
        addContinueButton(innerContainer, false);

        return container;
    }

    //Fill form fields
    private void addFormFields(ArrayList<FormField> form, LinearLayout formContainer) {
        // Returning here also skips the soft input mode choice below, so the dialog window keeps
        // its existing mode.
        if (form == null) {
            return;
        }

        // createFieldView appends each field view both to formContainer and to formViews, keeping
        // both in form order.
        for (FormField formField : form) {
            createFieldView(formContainer, formField);
            if (formField.rememberable) {
                hasRememberableField = true;
            }
        }

        // A single remember-me box is placed after all the fields. Because the flag is a field, it
        // stays true for any later call on this instance.
        if (hasRememberableField) {
            addRememberMeCheckBox(formContainer);
        }

        // 7: input, 3: select, 5: date
        List<Integer> formViewsTypes = new ArrayList<Integer>();
        // Check boxes and any other views are skipped, so only real inputs decide the keyboard
        // mode.
        for (View v : formViews) {
            if (v instanceof FormEdit) {
                formViewsTypes.add(7);
            } else if (v instanceof FormSelect) {
                formViewsTypes.add(3);
            } else if (v instanceof FormDate) {
                formViewsTypes.add(5);
            } else {
                continue;
            }
        }

        // Only the first input view decides the mode. A form that opens with a drop-down (3) or a
        // date (5) keeps the keyboard hidden even if a text field follows, while a leading text
        // field (7) shows it at once.
        if (formViewsTypes.size() > 0) {
            if (formViewsTypes.get(0) == 3 || formViewsTypes.get(0) == 5) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    //Create field view
    public View createFieldView(ViewGroup formContainer, final FormField formField) {
        // Stays null for types the switch does not handle, so those fields add no view.
        View view = null;
        // Types 1, 4, 6, 7 and 9 become text boxes, 2 a check box, 3 a drop-down, and 5 and 8 date
        // inputs.
        switch (formField.type) {
            // text input fields
            case 1:
            case 4:
            case 6:
            case 7:
            case 9: {
                final FormEdit mFormEdit = new FormEdit(getActivity());
                // Each box's id is its place in the form, so saved state goes back to the same box.
                mFormEdit.setId(formViews.size() + 1);
                mFormEdit.setFormType(formField.type);
                // The tag holds the field key. The Continue handler uses it as the name of both
                // the order entry and the remembered preference.
                mFormEdit.setTag(formField.key);
                mFormEdit.setRememberable(formField.rememberable);
                mFormEdit.setHint(formField.tips);
                mFormEdit.setMask(formField.mask);
                mFormEdit.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                // A value remembered under this field key pre-fills the box, and the cursor is
                // moved to the end of it.
                String saveText = getStringPreference(formField.key);
                // In right-to-left locales, text alignment, direction and layout direction are all
                // forced to match.
                if (isRtlUsed()) {
                    mFormEdit.setGravity(Gravity.START);
                    mFormEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    mFormEdit.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    mFormEdit.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                if (!StringUtils.isBlank(saveText)) {
                    mFormEdit.setText(saveText);
                    mFormEdit.setSelection(mFormEdit.getText().length());
                }
                // Type 4 is numeric and uses validator code 16 with the field's error message. Its
                // regex, if any, is not applied.
                if (4 == formField.type) {
                    mFormEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mFormEdit.setValidator(FormEdit.VALIDATE_NUMBER, formField.errmsg);
                } else {
                    // Types 5 and 8 never reach this case, so this else branch is hit only by type
                    // 6, which is numeric. Type 7 gets email input, type 9 phone input, and type 1
                    // keeps the default input type.
                    if (6 != formField.type && 5 != formField.type && 8 != formField.type) {
                        if (7 == formField.type) {
                            //can accept engish letter @ .
                            mFormEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            // The localized "EMAIL" string is the hint when it is not blank.
                            // Otherwise the field's own tips stay.
                            mFormEdit.setHint(StringUtils.isBlank(getLocalizedString("EMAIL")) ? formField.tips : getLocalizedString("EMAIL"));
                        } else if (9 == formField.type) {
                            mFormEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                        }
                    } else {
                        mFormEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }

                    // For email fields the localized error message is used and the regex loses its
                    // first and last characters, so "/^.+@.+$/" becomes "^.+@.+$". Other types use
                    // their regex and error message unchanged.
                    if (!StringUtils.isBlank(formField.regex)) {
                        String errMsg;
                        String regexStr;
                        if (7 == formField.type) {
                            String regex = formField.regex;
                            errMsg = getLocalizedString("EMAIL_ERROR_MSG");
                            regexStr = regex.substring(1, regex.length() - 1);
                        } else {
                            errMsg = formField.errmsg;
                            regexStr = formField.regex;
                        }
                        mFormEdit.setValidator(FormEdit.VALIDATE_REGEX, errMsg, regexStr);
                    }
                }
                mFormEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mFormEdit.validate();
                        }
                    }
                }); // 设置失去焦点后,验证一下输入值
                // applyEditStyle tints the box and its background and returns the same instance.
                view = applyEditStyle(mFormEdit);
            }
            break;

            // remember me check box
            case 2: {
                // The listener is attached before setChecked(true), so turning the new box on also
                // writes true to "saveAdded".
                saveAddedBox = new CheckBox(getActivity());
                saveAddedBox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                setBooleanPreference("saveAdded", isChecked);
                            }
                        });
                saveAddedBox.setText(getLocalizedString("REMEMBER_ME"));
                saveAddedBox.setChecked(true);
                ViewUtils.applyTint(saveAddedBox, getAccentColor());
                view = saveAddedBox;
            }
            break;

            // drop-down
            case 3: {
                final FormSelect mFormSpinner = new FormSelect(getActivity());
                mFormSpinner.setTag(formField.key);
                mFormSpinner.setHint(formField.tips);
                mFormSpinner.setValidator(formField.errmsg);
                // The field's value supplies the drop-down's options.
                mFormSpinner.setData(formField.value);

                mFormSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mFormSpinner.validate();
                        }
                    }
                }); // 设置失去焦点后,验证一下输入值

                // The arrow is drawn at 60x60 pixels on the end side, with alpha 66 of 255.
                // mutate() keeps that alpha change from affecting other drawables that share the
                // bitmap's state.
                Drawable arrow = new BitmapDrawable(getResources(),
                        BitmapLoader.loadSdkBitmap(getContext(), "expand_more"));
                arrow.mutate().setAlpha(66);
                arrow.setBounds(0, 0, 60, 60);
                mFormSpinner.setCompoundDrawablesRelative(null, null, arrow, null);
                ViewUtils.applyBackgroundTint(mFormSpinner, getAccentColor());

                view = mFormSpinner;
            }
            break;

            // date fields
            case 5:
            case 8: {
                // The date theme is set to the field type itself (5 or 8). Validator code 14 is
                // applied with the field's error message and regex.
                final FormDate mFormDate = new FormDate(getActivity());
                mFormDate.setFormType(formField.type);
                mFormDate.setTag(formField.key);
                mFormDate.setHint(formField.tips);
                mFormDate.setMask(formField.mask);
                mFormDate.setInputType(InputType.TYPE_CLASS_NUMBER);     //设置输入类型
                mFormDate.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                if (5 == formField.type) {
                    mFormDate.setDateTheme(5);                      //主题
                } else if (8 == formField.type) {
                    mFormDate.setDateTheme(8);                      //主题
                }
                mFormDate.setInputType(InputType.TYPE_CLASS_NUMBER);     //设置输入类型
                mFormDate.setValidator(14, formField.errmsg, formField.regex);                  //添加验证
                mFormDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mFormDate.validate();
                        }
                    }
                }); // 设置失去焦点后,验证一下输入值
                ViewUtils.applyBackgroundTint(mFormDate, getAccentColor());
                // SRC_ATOP paints the accent colour over the background's visible pixels, on top
                // of the background tint.
                mFormDate.getBackground().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

                view = mFormDate;
            }
            break;

            default:
                break;
        }

        // Only created views are recorded and added, each full-width and wrapped to its height.
        if (view != null) {
            formViews.add(view);
            formContainer.addView(view, LayoutFactory.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    /**
     * Adds the accent tint to the text box, its background tint and a colour filter in one call.
     * It returns the same view so the result can be assigned directly.
     */
    private FormEdit applyEditStyle(FormEdit formEdit) {
        ViewUtils.applyTint(formEdit, getAccentColor());
        ViewUtils.applyBackgroundTint(formEdit, getAccentColor());
        formEdit.getBackground().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        return formEdit;
    }

    /**
     * Builds the form-level remember-me box. Its starting state is the stored "saveNeeded"
     * value. After the listener is attached, setChecked(true) writes true to "saveNeeded"
     * whenever that changes the state.
     */
    private void addRememberMeCheckBox(LinearLayout formContainer) {
        saveNeededBox = new AppCompatCheckBox(getActivity());
        saveNeededBox.setText(getLocalizedString("REMEMBER_ME"));
        // Not focusable, so it never takes focus away from the input fields.
        saveNeededBox.setFocusable(false);
        saveNeededBox.setChecked(getBooleanPreference("saveNeeded"));
        saveNeededBox.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        saveNeededBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setBooleanPreference("saveNeeded", isChecked);
            }
        });
        saveNeededBox.setChecked(true);
        formContainer.addView(saveNeededBox, LayoutFactory.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ViewUtils.applyTint(saveNeededBox, getAccentColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveAddedBox = null;
        saveNeededBox = null;
    }

    //Build up the payment form
    private View buildPaymentView(PayRequest payRequest) {

        // 5sp, 15sp and 17sp converted to pixels, laid out the same way as in buildResponseView.
        int marginSmall = spToPx(5f);
        int marginMedium = spToPx(15f);
        int marginExtraLarge = spToPx(17f);

        LinearLayout container = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        container.setPadding(marginMedium, marginExtraLarge, marginMedium, marginExtraLarge);

        ScrollView scrollView = new ScrollView(getActivity());
        LayoutParams svParams = LayoutFactory.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setFillViewport(true);
        container.addView(scrollView, svParams);

        LinearLayout innerContainer = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        scrollView.addView(innerContainer);

        LinearLayout formContainer = LayoutFactory.createMarginLinearLayout(getActivity(), LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0, marginSmall, 0, 0);

        //Display pm name

        TextView tv = new TextView(getActivity());
        LayoutParams tvLayout = LayoutFactory.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title fills the width and is pinned to the left. The same params object is reused
        // below for the tips text.
        tvLayout.gravity = Gravity.LEFT;
        tv.setPadding(0, marginSmall, 0, marginSmall);
        String payMethodName = payRequest.getPMName();

        // If the request has no method name, a name is looked up from its method id.
        tv.setText(StringUtils.isBlank(payMethodName)
                ? PayMethodUtils.getPaymentMethodName(getActivity(), payRequest.getPMId())
                : payMethodName);
        tv.setTextSize(20);
        tv.setTextColor(Color.BLACK);

        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        innerContainer.addView(tv, tvLayout);

        innerContainer.addView(LayoutFactory.createDividerView(getActivity()));

        //Display payment form
        innerContainer.addView(formContainer);
        //Add form fields
        addFormFields(payRequest.getForm(), formContainer);

        //Display pay tips
        TextView tipsView = new TextView(getActivity());
        StringBuilder sb = new StringBuilder();

        // Each tip entry becomes a "key : value" line, except the "steps_count" entry. No tips for
        // the method id leaves this text view empty.
        PayTips pm = PayMethodUtils.getPayTips(getActivity(), payRequest.getPMId());

        if (pm != null) {
            List<TipEntry> tips = pm.getValue();
            for (TipEntry entry : tips) {
                if (!entry.key.equals("steps_count")) {
                    sb.append(entry.key + " : " + entry.value + "\n");
                }
            }
        }

        tipsView.setText(sb.toString());
        tipsView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        formContainer.addView(tipsView, tvLayout);

        // Here the Continue row goes inside formContainer with submitFormRequest true, so a valid Continue
        // submits formRequest.
        addContinueButton(formContainer, true);

        return container;
    }

    /**
     * Builds a row with the logo at the left or start edge and the Continue button at the right or
     * end edge, and installs the handler that checks the fields and submits. submitFormRequest chooses which
     * order object is submitted.
     */
    private void addContinueButton(ViewGroup innerContainer, final boolean submitFormRequest) {

        // 10sp becomes the row's top margin, and 30sp the button's side padding.
        int topMargin = spToPx(10f);
        int paddingForButton = spToPx(30f);

        RelativeLayout relativeLayout = LayoutFactory.createSizedRelativeLayout(getActivity(),
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        ImageView mImageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = LayoutFactory.createRelativeParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (isRtlSupported()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        // These margins are raw pixels, not converted from sp.
        params.setMargins(30, 0, 0, 10);
        Bitmap logoBitmap = BitmapLoader.loadLogoBitmap(getActivity());
        // The logo is added only if it loads. Its box is a fifth of the screen width and a
        // nineteenth of the height, so a 1080x1920 screen gives 216 by 101 pixels.
        // adjustViewBounds and the bitmap's own size as the maximum keep it from being stretched
        // past its natural size.
        if (logoBitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //设置宽度
            params.width = dm.widthPixels / 5;
            //设置高度
            params.height = dm.heightPixels / 19;
            mImageView.setLayoutParams(params);
            mImageView.setAdjustViewBounds(true);
            mImageView.setMaxWidth(logoBitmap.getWidth());
            mImageView.setMaxHeight(logoBitmap.getHeight());
            mImageView.setImageBitmap(logoBitmap);
            relativeLayout.addView(mImageView, params);
        }

        RelativeLayout.LayoutParams btnlayout = LayoutFactory.createRelativeParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnlayout.addRule(RelativeLayout.CENTER_VERTICAL);
        btnlayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isRtlSupported()) {
            btnlayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        MDButton btn = new MDButton(getActivity(), null);
        btn.setText(getLocalizedString("BUTTON_CONTINUE"));
        btn.setTextColor(Color.WHITE);
        // The vertical padding of 30 is in raw pixels, while the side padding is in sp.
        btn.setPadding(paddingForButton, 30, paddingForButton, 30);
        applyButtonBackground(btn);
        relativeLayout.addView(btn, btnlayout);

        LayoutParams innerlayout = LayoutFactory.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        innerlayout.topMargin = topMargin;

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that DeviceInfo reports as too rapid are ignored, so one tap cannot
                // submit twice.
                if (DeviceInfo.isRapidClick()) {
                    return;
                }
                boolean validated = true;
                // Views are checked in form order. The first one that returns false from validate() sets
                // validated to false and ends the loop, so later fields are not copied.
                for (View formView : formViews) {
                    if (formView instanceof FormEdit) {
                        FormEdit fe = (FormEdit) formView;
                        // The keyboard is hidden for each text box before it is checked.
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(fe.getWindowToken(), 0);

                        // On true, the value is stored under the field key in the activity's order
                        // info, or in DeviceInfo's current order once the activity is gone.
                        if (fe.validate()) {
                            OrderInfo currentOrder;
                            if (activityRef.get() != null) {
                                currentOrder = activityRef.get().getOrderInfo();
                            } else {
                                currentOrder = DeviceInfo.getCurrentOrder();
                            }
                            currentOrder.set(
                                    (String) fe.getTag(),
                                    fe.getValue());

                            // For a rememberable field, a checked box remembers the value under the
                            // field key, and an unchecked one overwrites it with an empty string.
                            // When both boxes exist, the saveAddedBox decision runs second and wins.
                            if (saveNeededBox != null && fe.isRememberable()) {
                                if (saveNeededBox.isChecked()) {
                                    setStringPreference((String) fe.getTag(), fe.getValue());
                                } else {
                                    setStringPreference((String) fe.getTag(), "");
                                }
                            }
                            if (saveAddedBox != null && fe.isRememberable()) {
                                if (saveAddedBox.isChecked()) {
                                    setStringPreference((String) fe.getTag(), fe.getValue());
                                } else {
                                    setStringPreference((String) fe.getTag(), "");
                                }
                            }
                        } else {
                            // The field's error text is shown through the activity when it is
                            // reachable, then the loop stops.
                            validated = false;
                            if (activityRef.get() != null) {
                                activityRef.get().showMessage("info", fe.getTestErrorString(), null, null);
                            }
                            break;
                        }
                    } else if (formView instanceof FormSelect) {
                        FormSelect fs = (FormSelect) formView;
                        if (fs.validate()) {
                            OrderInfo currentOrder;
                            if (activityRef.get() != null) {
                                currentOrder = activityRef.get().getOrderInfo();
                            } else {
                                currentOrder = DeviceInfo.getCurrentOrder();
                            }
                            currentOrder.set(
                                    (String) fs.getTag(),
                                    fs.getValue());
                        } else {
                            validated = false;
                            if (activityRef.get() != null) {
                                activityRef.get().showMessage("info", fs.getTestErrorString(), null, null);
                            }
                            break;
                        }
                    } else if (formView instanceof FormDate) {
                        FormDate fe = (FormDate) formView;
                        if (fe.validate()) {
                            OrderInfo currentOrder;
                            if (activityRef.get() != null) {
                                currentOrder = activityRef.get().getOrderInfo();
                            } else {
                                currentOrder = DeviceInfo.getCurrentOrder();
                            }
                            currentOrder.set(
                                    (String) fe.getTag(),
                                    fe.getValue());
                        } else {
                            validated = false;
                            break;
                        }
                    }
                }

                // Submission happens only when every view was accepted. Both paths pass false as
                // the second argument.
                if (validated) {
                    if (submitFormRequest) {
                        if (activityRef.get() != null) {
                            activityRef.get().submitOrder(formRequest, false);
                        }
                    } else {
                        if (activityRef.get() != null) {
                            activityRef.get().submitOrder(activityRef.get().getOrderInfo(), false);
                        }
                    }
                    // After submitting, a non-blank "USED_COUNTRY" preference is copied into
                    // "COUNTRY".
                    if (!StringUtils.isBlank(getStringPreference("USED_COUNTRY"))) {
                        setStringPreference("COUNTRY", getStringPreference("USED_COUNTRY"));
                    }
                }

            }
        });

        // The row is appended full-width with the 10sp top margin.
        innerContainer.addView(relativeLayout, innerlayout);
    }

    /**
     * A StateListDrawable uses the first state set that matches, in the order added. The darker
     * pressed and focused entries therefore come before the enabled entry, and the empty set is
     * the fallback. Both shapes use the accent colour with 6-pixel corners.
     */
    public Drawable createButtonDrawable() {
        StateListDrawable bg = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(DeviceInfo.darkenColor(getAccentColor()));
        pressed.setCornerRadius(6f);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(getAccentColor());
        normal.setCornerRadius(6f);
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused}, pressed);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * On API 21 and up, the state drawable is wrapped in a RippleDrawable with a grey ripple
     * colour. With no mask, the ripple is bounded by that content. API 16 to 20 sets the
     * background directly, and older versions use setBackgroundDrawable, since setBackground
     * arrived in API 16.
     */
    private void applyButtonBackground(View btn) {
        Drawable drawable = createButtonDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed },
            };

            int[] colors = new int[] {
                    0xFF999999,
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);

            btn.setBackground(new RippleDrawable(colorStateList, drawable, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(createButtonDrawable());
        } else {
            btn.setBackgroundDrawable(createButtonDrawable());
        }
    }
}
