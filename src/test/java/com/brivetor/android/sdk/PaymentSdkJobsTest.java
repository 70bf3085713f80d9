/*
 * Robolectric tests that drive the payment screens end to end. launch() starts BrivetorActivity
 * with an order intent, each screen is a DialogFragment found by its tag, and the helpers read and
 * tap the dialogs' view trees the way a user would. A test follows a path from the method list to
 * the form, then checks what the activity stores in getOrderInfo() and returns as its result.
 * Several tests close and relaunch inside one test to check what a second launch remembers.
 * close() is public and acts on the current controller, so it can run mid-test and again after the
 * test.
 */
package com.brivetor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.ui.FillFormPaymentFragment;
import com.brivetor.android.sdk.ui.SelectCountryFragment;
import com.brivetor.android.sdk.ui.SelectMorePaymentFragment;
import com.brivetor.android.sdk.ui.SelectPaymentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The payment SDK's screens, opened with an order as the app's BriveTor / AliBriveTor open them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkJobsTest {
    /** DeviceInfo ignores a tap within half a second of the last one, and each test restarts the clock. */
    private static int launches;
    /**
     * Replaced by every launch(), so close() tears down whichever activity was launched last.
     */
    private ActivityController<BrivetorActivity> controller;
    private BrivetorActivity activity;

    @After
    public void close() {
        // Running pause, stop and destroy, then idling, lets the activity's own teardown finish
        // before a relaunch or the next test.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void choosePaymentMethod() {
        launch();
        // The first screen shows the order description and the amount with the currency in upper
        // case; launch() sends "usd", which appears as "9.99 USD".
        View select = dialog(SelectPaymentFragment.TAG);
        List<String> shown = texts(select);
        assertTrue(shown.contains("VIP 1 month"));
        assertTrue(shown.contains("9.99 USD"));
        ListView methods = find(select, ListView.class);
        // The default locale offers these four methods in this order; the Brazilian and Dutch
        // tests below get other methods.
        assertEquals(Arrays.asList("Visa", "Mastercard", "American Express", "Alipay"), rowNames(methods));
        // getView with a null convertView builds a fresh row, so the icon is checked on a row the
        // list never laid out.
        ImageView icon = find(methods.getAdapter().getView(0, null, methods), ImageView.class);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());

        tap(select, "Visa");
        // Tapping a row stores the method id, here lower-case "visa", on the order before the form
        // opens.
        assertEquals("visa", ((PayRequest) activity.getOrderInfo()).getPMId());
        assertTrue(texts(dialog(FillFormPaymentFragment.TAG)).contains("Visa"));
    }

    @Test
    public void morePaymentMethodsOfAnotherCountry() {
        launch();
        // The more-methods dialog shows a country that comes from the list loaded in the
        // background, so the wait comes before the tap.
        waitForCountries();
        tap(dialog(SelectPaymentFragment.TAG), "Other payment methods");
        View more = dialog(SelectMorePaymentFragment.TAG);
        List<String> shown = texts(more);
        // The country label appears shortened as "United State...", and unlike the first screen
        // this list leaves out American Express.
        assertTrue(shown.containsAll(Arrays.asList("Other payment options", "United State...", "Visa", "Mastercard")));
        assertFalse(shown.contains("American Express"));

        tap(more, "United State...");
        View picker = dialog(SelectCountryFragment.TAG);
        // Typing part of a name filters the list to one row, whose name joins the local and
        // English names.
        find(picker, AutoCompleteTextView.class).setText("germ");
        ListView countries = find(picker, ListView.class);
        assertEquals(Arrays.asList("Deutschland Germany"), rowNames(countries));
        assertEquals(View.VISIBLE, find(countries.getAdapter().getView(0, null, countries), ImageView.class).getVisibility());
        // Choosing a country reopens the more-methods list with that country's methods, such as
        // Sofort, beside the cards.
        tap(picker, "Deutschland");
        shown = texts(dialog(SelectMorePaymentFragment.TAG));
        assertTrue(shown.containsAll(Arrays.asList("Deutschland", "Sofort", "Visa", "Mastercard")));

        tap(dialog(SelectMorePaymentFragment.TAG), "Sofort");
        View form = dialog(FillFormPaymentFragment.TAG);
        type(form, "account_holder", "Max Muster");
        type(form, "email", "max@example.de");
        // A completed form ends the flow by finishing the activity.
        tap(form, "Continue");
        assertTrue(activity.isFinishing());

        // Closing and relaunching checks what is kept: the last used method now heads the first
        // screen's list.
        close();
        launch();
        assertEquals("Sofort", rowNames(find(dialog(SelectPaymentFragment.TAG), ListView.class)).get(0));
    }

    @Test
    public void fillTheForm() {
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Visa");
        View form = dialog(FillFormPaymentFragment.TAG);
        assertTrue(texts(form).contains("Charged : at once, in the order's currency"));
        tap(form, "Continue");
        // With nothing typed, the name on the card is the field reported, and the activity stays
        // open.
        assertEquals("Please enter the name on the card", message());
        assertFalse(activity.isFinishing());

        fillCard(form, "ann@example");
        tap(form, "Continue");
        // Every card field is now filled, so the email without a top-level domain is what gets
        // reported.
        assertEquals("Please enter a valid email address", message());
        assertFalse(activity.isFinishing());

        type(form, "email", "ann@example.com");
        // The number field shows digits in groups of four, while getOrderInfo() below keeps them
        // without spaces.
        assertEquals("4111 1111 1111 1111", ((TextView) form.findViewWithTag("card_number")).getText().toString());
        tap(form, "Continue");
        assertTrue(activity.isFinishing());
        assertEquals("4111111111111111", activity.getOrderInfo().get("card_number"));
        // The expiry typed as four digits, 1235, is stored as month/year, 12/35.
        assertEquals("12/35", activity.getOrderInfo().get("expiry_date"));

        close();
        // After a relaunch the holder name is filled in again, but the card number field is empty.
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Visa");
        form = dialog(FillFormPaymentFragment.TAG);
        assertEquals("Ann Lee", ((TextView) form.findViewWithTag("card_holder")).getText().toString());
        assertEquals("", ((TextView) form.findViewWithTag("card_number")).getText().toString());
    }

    @Test
    public void resultIsUnpaid() {
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Alipay");
        View form = dialog(FillFormPaymentFragment.TAG);
        type(form, "phone", "+86 138 0013 8000");
        type(form, "email", "li@example.cn");
        tap(form, "Continue");
        // Spaces typed in the phone number are dropped in the stored value.
        assertEquals("+8613800138000", activity.getOrderInfo().get("phone"));
        // A submitted Alipay form still ends with RESULT_CANCELED and result unpaid, carrying the
        // order id from launch() and a payment id.
        Intent data = result(Activity.RESULT_CANCELED);
        assertEquals("unpaid", data.getStringExtra(BrivetorActivity.EXTRA_RESULT));
        assertEquals("1001", data.getStringExtra(BrivetorActivity.EXTRA_ORDER_ID));
        assertNotNull(data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID));

        close();
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Alipay");
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FillFormPaymentFragment.TAG)).getDialog().cancel();
        idle();
        // Cancelling the form dialog also ends unpaid, but without a payment id.
        data = result(Activity.RESULT_CANCELED);
        assertEquals("unpaid", data.getStringExtra(BrivetorActivity.EXTRA_RESULT));
        assertNull(data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID));

        close();
        launch();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SelectPaymentFragment.TAG)).getDialog().cancel();
        idle();
        // Cancelling the very first screen still returns a result, also unpaid.
        assertEquals("unpaid", result(Activity.RESULT_CANCELED).getStringExtra(BrivetorActivity.EXTRA_RESULT));
    }

    @Test
    public void cardExpiryMustBeARealMonthNotPast() {
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Mastercard");
        View form = dialog(FillFormPaymentFragment.TAG);
        fillCard(form, "ann@example.com");
        // The three inputs cover a month already past, month 13 and month 00; each must keep the
        // activity open and set the error on the expiry field.
        for (String expiry : new String[]{"0120", "1330", "00/30"}) {
            type(form, "expiry_date", expiry);
            tap(form, "Continue");
            assertFalse(expiry, activity.isFinishing());
            // This check reads the field's own error text, not an alert.
            assertEquals("Please enter the card's expiry date", ((TextView) form.findViewWithTag("expiry_date")).getError().toString());
        }
    }

    /**
     * The Brazilian Portuguese locale offers Boleto Bancário, whose form asks for a CPF and a
     * birth date.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void birthDateMustBeARealPastDate() {
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "Boleto Bancário");
        View form = dialog(FillFormPaymentFragment.TAG);
        type(form, "full_name", "João Silva");
        type(form, "cpf", "12345678909");
        // The CPF field shows dots and a dash, while the stored value below keeps only the 11
        // digits.
        assertEquals("123.456.789-09", ((TextView) form.findViewWithTag("cpf")).getText().toString());
        type(form, "email", "joao@example.com.br");
        // One date is the 31st of February and one lies in the future; both must keep the activity
        // open.
        for (String date : new String[]{"31021990", "01012999"}) {
            type(form, "birth_date", date);
            tap(form, "Continue");
            assertFalse(date, activity.isFinishing());
        }
        type(form, "birth_date", "28021990");
        tap(form, "Continue");
        // The eight digits DDMMYYYY are stored as DD/MM/YYYY.
        assertEquals("28/02/1990", activity.getOrderInfo().get("birth_date"));
        assertEquals("12345678909", activity.getOrderInfo().get("cpf"));
    }

    /**
     * The Dutch locale offers iDEAL, whose form needs a bank picked from a list dialog.
     */
    @Test
    @Config(qualifiers = "nl-rNL")
    public void bankMustBeChosen() {
        launch();
        tap(dialog(SelectPaymentFragment.TAG), "iDEAL");
        View form = dialog(FillFormPaymentFragment.TAG);
        type(form, "account_holder", "Eva de Vries");
        tap(form, "Continue");
        assertEquals("Please choose your bank", message());
        assertFalse(activity.isFinishing());

        form.findViewWithTag("bank").performClick();
        idle();
        ListView banks = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 is the second bank in the list, which is then stored as ING.
        banks.performItemClick(null, 1, 1);
        idle();
        tap(form, "Continue");
        assertEquals("ING", activity.getOrderInfo().get("bank"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Every launch sends the same order, and setup() runs the activity through create, start and
     * resume before the dialogs are read.
     */
    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent order = new Intent(context, BrivetorActivity.class)
                .putExtra(BrivetorActivity.EXTRA_ORDER_ID, "1001")
                .putExtra(BrivetorActivity.EXTRA_AMOUNT, "9.99")
                .putExtra(BrivetorActivity.EXTRA_CURRENCY, "usd")
                .putExtra(BrivetorActivity.EXTRA_DESCRIPTION, "VIP 1 month");
        controller = Robolectric.buildActivity(BrivetorActivity.class, order).setup();
        activity = controller.get();
        // Idling runs the work queued at launch and moves the clock on. The step grows by a minute
        // per launch, 1, then 2, then 3, because launches is static and never reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(++launches));
    }

    /**
     * Valid only once the activity has finished; the code is checked before the intent is returned
     * so that callers can read its extras.
     */
    private Intent result(int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Fills every card field with values the form accepts except the email, which the caller
     * chooses so that both invalid and valid emails can be tried.
     */
    private void fillCard(View form, String email) {
        type(form, "card_holder", "Ann Lee");
        type(form, "card_number", "4111111111111111");
        type(form, "expiry_date", "1235");
        type(form, "cvv", "123");
        type(form, "email", email);
    }

    /**
     * Fields are found by view tag, using the same keys the tests read from getOrderInfo().
     */
    private static void type(View form, String key, String text) {
        ((TextView) form.findViewWithTag(key)).setText(text);
    }

    /**
     * Returns the text of the latest alert and dismisses it, as a user would before correcting the
     * form.
     */
    private static String message() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String text = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return text;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the country list that the dialogs load in the background. */
    private static void waitForCountries() {
        // The countDown is queued behind any work already on AsyncTask's serial executor, which
        // runs tasks one at a time in order; idle() then runs what that work posted to the main
        // looper.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        try {
            // A timeout fails the test instead of leaving it hanging.
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure, so the checked exception need not be declared.
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Returns the root view of the dialog window that belongs to the tagged fragment; if no
     * fragment carries the tag, the call throws a NullPointerException.
     */
    private View dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog().getWindow().getDecorView();
    }

    /** Taps what shows the text: a list row (through the list), or a view. */
    private static void tap(View root, String text) {
        // Advancing one second before each tap is more than the half-second gap, so no tap is
        // ignored as too close to the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // all() lists views breadth-first, so the match nearest the root wins.
        for (View v : all(root)) {
            if (v instanceof ListView) {
                Adapter adapter = ((ListView) v).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Rows are built fresh from the adapter, because all() does not enter list
                    // children.
                    View row = adapter.getView(i, null, (ListView) v);
                    if (texts(row).contains(text)) {
                        // A row with its own listener is clicked directly; otherwise the
                        // ListView's item click is fired with the row's position, as a real tap on
                        // the list would.
                        if (row.hasOnClickListeners()) {
                            row.performClick();
                        } else {
                            ((ListView) v).performItemClick(row, i, i);
                        }
                        idle();
                        return;
                    }
                }
            } else if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
                v.performClick();
                idle();
                return;
            }
        }
        // The failure lists every text found, to show what could have been tapped.
        throw new AssertionError("nothing shows " + text + " in " + texts(root));
    }

    /**
     * Rows with their own click listener are left out, so only rows chosen through the list's item
     * click are named. Each name joins the row's texts with a space: "Deutschland" and "Germany"
     * give "Deutschland Germany".
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (!row.hasOnClickListeners()) {
                names.add(String.join(" ", texts(row)));
            }
        }
        return names;
    }

    /**
     * Collects trimmed, non-empty texts breadth-first and adds every adapter row, whether or not
     * it is on screen. Only each TextView's own visibility is checked, so text inside a hidden
     * parent still counts.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof ListView) {
                ListView list = (ListView) v;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    out.addAll(texts(list.getAdapter().getView(i, null, list)));
                }
            } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString().trim());
            }
        }
        return out;
    }

    /**
     * Returns the first view of the type in breadth-first order, the root included; if none is
     * found, the test fails.
     */
    private static <T> T find(View root, Class<T> type) {
        for (View v : all(root)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * out is both the result and the queue: the loop reads it while it grows. ListView children
     * are not entered, since their rows are read through the adapter instead.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup && !(out.get(i) instanceof ListView)) {
                ViewGroup group = (ViewGroup) out.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    out.add(group.getChildAt(j));
                }
            }
        }
        return out;
    }
}
