/*
 * Runs one checkout as an activity. onCreate builds a PayRequest from the launching intent's
 * extras, publishes it through DeviceInfo and shows the method selection dialog. The dialogs then
 * call startPayment to open the chosen method's form, and afterwards either submitOrder to send it
 * or onFormCancel. Each exit goes through finishWith, which reads the result field, so result must
 * be set before finishWith is called.
 */
package com.brivetor.android.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivetor.android.sdk.gateway.PaymentGateway;
import com.brivetor.android.sdk.model.OrderInfo;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.ui.FillFormPaymentFragment;
import com.brivetor.android.sdk.ui.SelectPaymentFragment;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.PayMethodUtils;

/**
 * Takes an order (the EXTRA_ extras), lets the user choose a method and fill its form, sends the
 * order to the gateway and returns: RESULT_OK when paid, else RESULT_CANCELED, with EXTRA_RESULT
 * ("paid" or "unpaid"), EXTRA_ORDER_ID and, once sent, EXTRA_PAYMENT_ID.
 */
public class BrivetorActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_PAYMENT_ID = "payment_id";

    /**
     * Holds the gateway status of this checkout; finishWith compares it with PaymentGateway.PAID
     * to pick the result code.
     */
    public String result;
    private PayRequest order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        order = new PayRequest(intent.getStringExtra(EXTRA_ORDER_ID), intent.getStringExtra(EXTRA_AMOUNT),
                intent.getStringExtra(EXTRA_CURRENCY), intent.getStringExtra(EXTRA_DESCRIPTION));
        // Stored statically so that code without a reference to this activity can reach the order
        // through DeviceInfo.getCurrentOrder.
        DeviceInfo.setCurrentOrder(order);
        SelectPaymentFragment fragment = SelectPaymentFragment.getInstance(this);
        // The selection dialog is shown only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            fragment.showDialog(getSupportFragmentManager(), SelectPaymentFragment.TAG);
        }
    }

    public OrderInfo getOrderInfo() {
        return order;
    }

    /** Opens the chosen method's form. */
    public void startPayment(PayRequest request, boolean again) {
        // The form is looked up in the catalogue by the method id already set on the request; an
        // unknown id gives an empty field list.
        request.setForm(PayMethodUtils.getForm(this, request.getPMId()));
        FillFormPaymentFragment.newInstance(this).showDialog(getSupportFragmentManager(), FillFormPaymentFragment.TAG);
    }

    /** Sends the order to the gateway and returns its answer to the caller. */
    public void submitOrder(OrderInfo orderInfo, boolean again) {
        String paymentId = PaymentGateway.submit(orderInfo.getValues());
        result = PaymentGateway.status(paymentId);
        finishWith(paymentId);
    }

    public void onFormCancel() {
        result = PaymentGateway.UNPAID;
        finishWith(null);
    }

    public void showMessage(String type, String message, DialogInterface.OnClickListener onOk,
                            DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon("info".equals(type) ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk);
        // Without onCancel, the dialog offers only OK.
        if (onCancel != null) {
            builder.setNegativeButton(android.R.string.cancel, onCancel);
        }
        builder.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After finishWith has run, isFinishing is true, so a dialog closing as the activity ends
        // cannot overwrite a paid result. A dismissal during a configuration change is ignored as
        // well. Any other dismissal ends the checkout as unpaid.
        if (!isFinishing() && !isChangingConfigurations()) {
            result = PaymentGateway.UNPAID;
            finishWith(null);
        }
    }

    private void finishWith(String paymentId) {
        Intent data = new Intent()
                .putExtra(EXTRA_RESULT, result)
                .putExtra(EXTRA_ORDER_ID, order.getOrderId())
                .putExtra(EXTRA_PAYMENT_ID, paymentId);
        // A cancel carries a null EXTRA_PAYMENT_ID, since nothing was sent.
        setResult(PaymentGateway.PAID.equals(result) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
