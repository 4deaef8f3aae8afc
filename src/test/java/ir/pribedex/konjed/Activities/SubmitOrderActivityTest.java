/*
 * Walks the order form from a real checkout to each way an order can end. checkout seeds the login
 * preferences and one cart row, opens the main screen's cart tab and presses its checkout button.
 * It then builds SubmitOrderActivity from the intent that was started. Tests edit fields, apply
 * coupons through the stub shop, toggle delivery and the wallet, and submit. They read totals from
 * the form and read orders, balances and notes from the stub server. Feature switches, the wallet
 * balance and the paid-gateway result are statics, so they are reset around each test.
 */
package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;
import ir.pribedex.konjed.TestSupport;
import ir.pribedex.konjed.fragments.CartFragment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest extends TestSupport {

    // cart rows as the product screens store them: name, count, price, id, variations
    private static final String[] SODAS = {"نوشابه", "2", "15000", "21", "[]"};
    /**
     * The count "[0,1]" is one normal and one large pizza. The markup carries both sizes' prices,
     * and the variation ids are ordered large first, then normal, as the order lines below show.
     */
    private static final String[] PIZZAS = {"پیتزا مخصوص", "[0,1]",
            "<span>120,000&nbsp;تومان</span> &ndash; <span>160,000&nbsp;تومان</span>", "11", "[111,112]"};
    private static final String[] STORED = {"علی", "رضایی", "09120000000", "تهران"};
    private static final int[] FIELDS = {R.id.editName, R.id.editFamily, R.id.editMobile, R.id.editAddress};

    private MainActivity main;
    private SubmitOrderActivity form;

    @Before
    public void setUp() {
        // The cart total is static; clearing it makes checkout wait for this test's cart instead
        // of reading a value left by an earlier test.
        CartFragment.TOTAL_PRICE = 0;
    }

    @After
    public void tearDown() {
        MainActivity.ACTIVE_DELIVERY_TIME = MainActivity.ACTIVE_SUBMIT_ORDER_GIFT = MainActivity.ACTIVE_WITH_WALLET_PAY = false;
        MainActivity.ACTIVE_GET_BALANCE = MainActivity.ACTIVE_DELIVER_FREE_PRICE_UP_X = false;
        MainActivity.WALLET = 0;
        // Clears the paid result so that a later gateway return is not treated as paid.
        ZarinPal.setPaidForTest(null, 0);
    }

    /** Logged in as the seed customer with these cart rows: the cart tab's checkout button opens the form. */
    private void checkout(String[] row) {
        Context app = RuntimeEnvironment.getApplication();
        // Customer id 5 is the one whose stub balance later tests read and debit.
        app.getSharedPreferences("login", 0).edit().putInt("id", 5).putString("name", STORED[0])
                .putString("family", STORED[1]).putString("phone", STORED[2]).putString("address", STORED[3]).apply();
        new DataBaseHelper(app).insertData(row[0], row[1], row[2], row[3], "img/x.png", row[4]);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bubbleToggleView.setCurrentActiveItem(1);
        // The checkout button needs the cart total to be computed and, when balance fetching is
        // on, the wallet balance to be loaded from the server.
        TestSupport.await(() -> CartFragment.TOTAL_PRICE > 0 && (!MainActivity.ACTIVE_GET_BALANCE || MainActivity.WALLET > 0));
        main.findViewById(R.id.button7).performClick();
        // peek leaves the intent queued so that getNextStartedActivity can take it for the form.
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        form = Robolectric.buildActivity(SubmitOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void wallet() {
        // Turns on both wallet payment and balance fetching; it must be called before checkout so
        // that the balance is loaded there.
        MainActivity.ACTIVE_WITH_WALLET_PAY = MainActivity.ACTIVE_GET_BALANCE = true;
    }

    private static String toman(int amount) {
        // Expected prices are built the same way the screen renders them: the amount and currency
        // word, with its digits converted by the app's converter.
        return PersianDigitConverter.PerisanNumber(amount + " تومان");
    }

    private TextView view(int id) {
        return form.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void click(int id) {
        form.findViewById(id).performClick();
    }

    private Intent started() {
        // Robolectric captures started activities, so this waits for one and takes it rather than
        // opening it.
        TestSupport.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    private void awaitToast(String text) {
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Applies a coupon and gives the dialog that shows it. */
    private Dialog coupon(String code) {
        view(R.id.editDiscount).setText(code);
        click(R.id.btnDiscount);
        // Each coupon reply opens a dialog that echoes the code, so waiting for this code tells a
        // new dialog apart from one left by an earlier coupon.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText9) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText9)).getText().toString().equals(code));
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void formIsPrefilledPricedAndCheckedInOrder() {
        checkout(SODAS);
        // Two sodas at 15000 make 30000; with 15000 delivery and no discount, the total is 45000.
        assertEquals(toman(30000), text(R.id.tvPriceAll));
        assertEquals(toman(15000), text(R.id.tvPriceDelivery));
        assertEquals("ندارد", text(R.id.tvDiscountPrice));
        assertEquals(toman(45000), text(R.id.tvPrices));
        for (int i = 0; i < 4; i++) {
            assertEquals(STORED[i], text(FIELDS[i]));
            view(FIELDS[i]).setText("");
        }
        for (int i = 0; i < 4; i++) {
            click(R.id.btnProduct);
            assertNotNull(view(FIELDS[i]).getError());
            // Submitting flags only the first empty field in order: the next field has no error
            // yet, and filling the current one moves the error on.
            if (i < 3) assertNull(view(FIELDS[i + 1]).getError());
            view(FIELDS[i]).setText(STORED[i]);
        }
    }

    @Test
    public void couponEmptyUnknownUsedUpOrExpiredIsRefused() throws Exception {
        // the seed's expired coupon "old" expires yesterday instead
        Path data = Files.createTempFile("shop", ".json");
        // A temporary copy of the seed data replaces the fixed past expiry with yesterday, so
        // "old" has only just expired. The stub then restarts on a free port and the app is
        // pointed at it.
        Files.writeString(data, Files.readString(Path.of("stubs/server/shop-data.json"))
                .replace("2020-01-01T00:00:00", LocalDate.now().minusDays(1) + "T00:00:00"));
        server.stop();
        server = ShopServer.start(0, data.toString());
        System.setProperty("konjed.shop", server.baseUrl());
        checkout(SODAS);
        click(R.id.btnDiscount);
        // An empty code is refused on the field itself, without any request.
        assertNotNull(view(R.id.editDiscount).getError());
        String[][] cases = {{"nope", "کد تخفیف یافت نشد"}, {"used", "تعداد استفاده از این کدتخفیف به اتمام رسیده است"},
                {"old", "تاریخ انقضای کد تخفیف گذشته است"}};
        for (String[] c : cases) {
            view(R.id.editDiscount).setText(c[0]);
            click(R.id.btnDiscount);
            // The unknown, used-up and expired codes are each answered with their own toast, and
            // none of them changes the totals.
            awaitToast(c[1]);
        }
        assertEquals("ندارد", text(R.id.tvDiscountPrice));
        assertEquals(toman(45000), text(R.id.tvPrices));
    }

    @Test
    public void percentAndFixedFreeShippingCouponsChangeTotals() {
        checkout(SODAS);
        Dialog percent = coupon("off10");
        assertEquals("۱۰ درصد", dialogText(percent, R.id.editText11));
        assertEquals("ندارد", dialogText(percent, R.id.editText12));
        // off10 takes 10% of the 30000 for items, which is 3000, giving 27000 + 15000 delivery =
        // 42000.
        assertEquals(toman(42000), text(R.id.tvPrices));
        Dialog fixed = coupon("fixed20");
        assertEquals("۲۰۰۰۰ تومان", dialogText(fixed, R.id.editText11));
        assertEquals("دارد", dialogText(fixed, R.id.editText12));
        assertEquals("رایگان", text(R.id.tvPriceDelivery));
        // fixed20 replaces off10 rather than stacking with it: 30000 - 20000 = 10000, and its free
        // shipping removes the delivery, so the total is 10000. Stacking would have given 7000.
        assertEquals(toman(10000), text(R.id.tvPrices));
    }

    @Test
    public void deliveryBelowThresholdIsStruckAndLeftOutWhenCollected() {
        MainActivity.ACTIVE_DELIVER_FREE_PRICE_UP_X = true;
        checkout(SODAS);
        // The threshold hint is shown because 30000 is below it.
        assertEquals("(بالای ۲۰۰۰۰۰ تومان رایگان است)", text(R.id.peykPriceFree));
        click(R.id.checkDeliverCancel);
        // Choosing to collect the order strikes through the delivery price and leaves it out, so
        // the total is 30000; unchecking brings back 45000.
        assertTrue((view(R.id.tvPriceDelivery).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(toman(30000), text(R.id.tvPrices));
        click(R.id.checkDeliverCancel);
        assertEquals(toman(45000), text(R.id.tvPrices));
    }

    @Test
    public void deliveryIsFreeAboveThreshold() {
        MainActivity.ACTIVE_DELIVER_FREE_PRICE_UP_X = true;
        checkout(PIZZAS);
        assertEquals("رایگان", text(R.id.tvPriceDelivery));
        assertEquals(View.INVISIBLE, view(R.id.peykPriceFree).getVisibility());
        // One normal and one large pizza make 120000 + 160000 = 280000, above the 200000
        // threshold. Delivery is therefore free and the hint is hidden.
        assertEquals(toman(280000), text(R.id.tvPrices));
    }

    private void pickDate(int daysFromToday) {
        click(R.id.btnTime);
        // The latest AlertDialog here is the platform date picker, and its view is the DatePicker.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) shadowOf(picker).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm button posted before the test reads the
        // labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliveryTimeNeedsAFutureDateAndAnHour() {
        MainActivity.ACTIVE_DELIVERY_TIME = true;
        checkout(SODAS);
        click(R.id.btnProduct);
        // With delivery time on, a missing date blocks submission with an error on the date label.
        assertNotNull(view(R.id.tvDeliveryTime).getError());
        pickDate(-1);
        // A past date is rejected and the placeholder stays.
        assertEquals(form.getString(R.string.select_date), text(R.id.tvDeliveryTime));
        pickDate(1);
        assertNull(view(R.id.tvDeliveryTime).getError());
        assertNotEquals(form.getString(R.string.select_date), text(R.id.tvDeliveryTime));
        click(R.id.btnProduct);
        assertNotNull(view(R.id.tvDeliveryHour).getError());
        click(R.id.btnHour);
        ListView hours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the hour list is the slot from 17 to 18.
        hours.performItemClick(null, 1, 1);
        assertEquals("ساعت 17 الی 18", text(R.id.tvDeliveryHour));
        click(R.id.btnProduct);
        // notes is a static list filled at submission, so it can be read after the click.
        assertTrue(SubmitOrderActivity.notes.contains("ساعت تحویل : ساعت 17 الی 18"));
        assertTrue(SubmitOrderActivity.notes.contains("تاریخ تحویل : " + text(R.id.tvDeliveryTime)));
    }

    @Test
    public void giftSheetAcceptGoesBackToHomeTab() {
        MainActivity.ACTIVE_SUBMIT_ORDER_GIFT = true;
        checkout(SODAS);
        click(R.id.btnGift);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its tag once the looper has run the fragment transaction.
        DialogFragment sheet = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Fragment_Bottom_Dialog_End_Work");
        sheet.requireView().findViewById(R.id.btn_cans).performClick();
        assertTrue(form.isFinishing());
        // Accepting the sheet finishes the form and returns main to tab 2, its home frame.
        assertEquals(2, main.bubbleToggleView.getCurrentActiveItemPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmHome).getVisibility());
    }

    @Test
    public void gatewayOrderOpensTheServersPayPage() {
        checkout(SODAS);
        click(R.id.btnProduct);
        Intent pay = started();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The pay page opens through a VIEW intent at the stub's gateway, carrying the full 45000.
        assertEquals(server.baseUrl() + "gateway/pay?amount=45000", pay.getDataString());
        // The order list still has one entry, as in the wallet refusal test; the paid-return test
        // finds the placed order at index 1.
        assertEquals(1, server.orders().size());
    }

    @Test
    public void serverErrorDialogRetryRunsTheOrderAgain() throws Exception {
        checkout(SODAS);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // The reply is a 200 with status 0 and a message, so the failure comes from the body,
            // not from the HTTP status.
            byte[] body = "{\"request\":1,\"status\":0,\"msg\":\"سفارش ثبت نشد\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        System.setProperty("konjed.shop", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            click(R.id.btnProduct);
            // The test waits for the error dialog, found by its retry button, before the failing
            // server is stopped.
            TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        } finally {
            failing.stop(0);
        }
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("خطا در ثبت سفارش", dialogText(error, R.id.txt_title));
        assertEquals("سفارش ثبت نشد", dialogText(error, R.id.txt_desc));
        // With the app pointed back at the working stub, retry runs the whole order again and
        // opens the pay page.
        System.setProperty("konjed.shop", server.baseUrl());
        error.findViewById(R.id.btn_retry).performClick();
        assertEquals(server.baseUrl() + "gateway/pay?amount=45000", started().getDataString());
    }

    private SubmitOrderActivity gatewayReturn() {
        return Robolectric.buildActivity(SubmitOrderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("konjed://zarinpalpayment?Authority=1&Status=OK"))).setup().get();
    }

    @Test
    public void paidGatewayReturnSubmitsTheCheckoutsOrder() {
        checkout(SODAS);
        click(R.id.btnProduct);
        started();
        // Marks reference R1 as paid for 45000 so that the returning activity verifies the
        // payment.
        ZarinPal.setPaidForTest("R1", 45000);
        SubmitOrderActivity back = gatewayReturn();
        TestSupport.await(back::isFinishing);
        // Index 1 is the order placed by this return, after the one the stub already held.
        JsonObject order = server.orders().get(1).getAsJsonObject();
        assertEquals("45000", order.get("total").getAsString());
        assertEquals("WC_ZPal", order.get("payment_method").getAsString());
        assertEquals("processing", order.get("status").getAsString());
        // A verified order empties the local cart table.
        assertEquals(0, new DataBaseHelper(back).getAllData().getCount());
    }

    @Test
    public void walletOrderIsPaidByTheServerAndOpensTheReceipt() {
        wallet();
        checkout(SODAS);
        coupon("off10");
        click(R.id.checkWallet);
        // The 50000 balance covers the 42000 total, so the whole amount is taken from the wallet.
        assertEquals("کل مبلغ از موجودی شما کسر می شود.", ShadowToast.getTextOfLatestToast());
        assertEquals(toman(42000), text(R.id.tvWalletPrice));
        click(R.id.btnProduct);
        Intent receipt = started();
        JsonObject order = server.orders().get(1).getAsJsonObject();
        assertEquals(FactorActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("پرداخت سفارش شماره " + order.get("id"), receipt.getStringExtra("title"));
        assertEquals(42000, receipt.getIntExtra("price", 0));
        assertEquals("42000", order.get("total").getAsString());
        assertEquals("off10", order.getAsJsonArray("coupon_lines").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals("wallet", order.get("payment_method").getAsString());
        // 50000 less 42000 leaves 8000 on the server.
        assertEquals(8000, server.balance(5));
        assertEquals(8000, MainActivity.WALLET); // the next checkout starts from the server's balance
        assertEquals(0, new DataBaseHelper(form).getAllData().getCount());
        assertTrue(form.isFinishing());
    }

    @Test
    public void walletRefusalShowsTheServersMessage() throws Exception {
        wallet();
        checkout(SODAS);
        // the balance is spent elsewhere after the app read it
        ApiClient.getClient().create(ApiInterface.class).newTransaction("5", "40000", "debit", "").execute();
        click(R.id.checkWallet);
        click(R.id.btnProduct);
        awaitToast("موجودی کیف پول کافی نیست");
        // No order is stored and the cart row is kept.
        assertEquals(1, server.orders().size());
        assertEquals(1, new DataBaseHelper(form).getAllData().getCount());
    }

    @Test
    public void shortWalletPaysTheRestByGatewayAndPaidReturnSubmitsTheOrder() {
        wallet();
        checkout(PIZZAS);
        click(R.id.checkWallet);
        // The balance covers only 50000 of the 280000 + 15000 delivery = 295000, leaving 245000
        // for the gateway.
        assertEquals(toman(50000), text(R.id.tvWalletPrice));
        assertEquals(toman(245000), text(R.id.tvPrices));
        click(R.id.btnProduct);
        // Submission ends in this payment-request toast, and the balance still reads 50000, so the
        // wallet share is not taken before the gateway is paid.
        awaitToast("خطا در ایجاد درخواست پرداخت");
        assertEquals(50000, server.balance(5));

        // Only the gateway's share, 245000, is reported as paid.
        ZarinPal.setPaidForTest("R1", 245000);
        SubmitOrderActivity back = gatewayReturn();
        // The paid return finishes both the callback screen and the main screen opened at
        // checkout.
        TestSupport.await(() -> back.isFinishing() && main.isFinishing());
        JsonObject order = server.orders().get(1).getAsJsonObject();
        int id = order.get("id").getAsInt();
        // the pizza's sizes as two lines: normal with the second variation id, large with the first
        JsonObject normal = order.getAsJsonArray("line_items").get(0).getAsJsonObject();
        JsonObject large = order.getAsJsonArray("line_items").get(1).getAsJsonObject();
        assertEquals(112, normal.get("variation_id").getAsInt());
        assertEquals("120000", normal.get("total").getAsString());
        assertEquals(111, large.get("variation_id").getAsInt());
        assertEquals("160000", large.get("total").getAsString());
        // Each line carries one unit's price, while the order total is the full 295000 including
        // delivery.
        assertEquals("295000", order.get("total").getAsString());
        // The customer note records how the amount was split between the wallet and the gateway.
        assertTrue(order.get("customer_note").getAsString().contains("پرداخت مبلغ ۵۰۰۰۰تومان از کیف پول و ۲۴۵۰۰۰ تومان توسط درگاه"));
        // The wallet share is debited only now, leaving a balance of 0.
        assertEquals(0, server.balance(5));
        assertEquals(0, new DataBaseHelper(back).getAllData().getCount());
        // Notes reach the stub after the return has finished, so the test waits until the stub's
        // count for this order matches the form's list.
        TestSupport.await(() -> server.notes(id).size() == SubmitOrderActivity.notes.size());
    }
}
