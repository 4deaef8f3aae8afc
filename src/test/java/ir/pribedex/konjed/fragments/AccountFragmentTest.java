/*
 * Exercises the account tab of the home screen, which has four sub-tabs: orders, contact, wallet
 * and profile. Each test logs in customer 5 by writing the login preferences and then opens the
 * account tab. The orders tests wait on network callbacks through TestSupport.await. They check
 * how orders are filtered, the order detail fragment, and that the list survives saved state and
 * being fetched again. The wallet tests cover how the balance is shown, how the amount is
 * validated, how the gateway intent is built, and the dialog shown on a server error. Static flags
 * on MainActivity are cleared before and after every test.
 */
package ir.pribedex.konjed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;
import ir.pribedex.konjed.TestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends TestSupport {

    /**
     * The controller is kept so a test can pause, stop and save the state of the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Static fields outlive a single test, so the wallet flags are cleared before it starts.
     */
    @Before
    public void setUp() {
        MainActivity.ACTIVE_WALLET_TAB = false;
        MainActivity.ACTIVE_GET_BALANCE = false;
    }

    @After
    public void tearDown() {
        MainActivity.ACTIVE_WALLET_TAB = false;
        MainActivity.ACTIVE_GET_BALANCE = false;
        // WALLET is set when the balance is read, so it is cleared along with the flags.
        MainActivity.WALLET = 0;
    }

    /** The seed customer logged in as ConfirmFragment stores it, on the account tab. */
    private void startLoggedIn() {
        // Name, family, phone and address are all stored here so the profile sub-tab has values to
        // show.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("id", 5)
                .putString("name", "علی").putString("family", "رضایی").putString("phone", "09120000000")
                .putString("address", "تهران، خیابان آزادی، پلاک ۱۰").apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The account tab has to be open before any of its sub-tab views are clicked.
        main.findViewById(R.id.navAccount).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * This takes the next started intent off the queue, so each call sees only the intent from its
     * own row.
     */
    private Intent started(int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Only the text is set before Pay is tapped; validation and the request both happen in the
     * click handler.
     */
    private void topUp(String amount) {
        ((EditText) main.findViewById(R.id.walletChargeAmount)).setText(amount);
        main.findViewById(R.id.goToPay).performClick();
    }

    @Test
    public void tabsSwitchFramesAndProfileShowsCustomer() {
        startLoggedIn();
        // While ACTIVE_WALLET_TAB is false, the wallet sub-tab is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.wallet).getVisibility());
        // Each pair links a sub-tab button to the frame it shows.
        int[][] tabs = {{R.id.orders, R.id.frmOrders}, {R.id.contactUs, R.id.frmContact},
                {R.id.wallet, R.id.frmWallet}, {R.id.profile, R.id.frmProfile}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            for (int[] other : tabs) {
                // The identity test other == tab picks out the pair that was just clicked. Its
                // frame must be VISIBLE and the other three INVISIBLE, not GONE.
                assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE, main.findViewById(other[1]).getVisibility());
            }
        }
        assertEquals("علی", text(R.id.tvProfileName));
        assertEquals("رضایی", text(R.id.tvProfileFamily));
        // The stored phone 09120000000 is shown in Persian digits.
        assertEquals("۰۹۱۲۰۰۰۰۰۰۰", text(R.id.tvProfilePhone));
        assertEquals("تهران، خیابان آزادی، پلاک ۱۰", text(R.id.tvProfileAddress));
    }

    /**
     * Only orders whose billing phone matches the stored phone are listed.
     */
    @Test
    public void ordersOfStoredPhoneListedWithDetail() throws Exception {
        // an order of the same customer given with another phone is left out
        ApiClient.getClient().create(ApiInterface.class).submitOrder(JsonParser.parseString(
                "{customer_id:5,billing:{phone:'09129999999'},line_items:[{product_id:21}]}").getAsJsonObject()).execute();
        startLoggedIn();
        main.findViewById(R.id.orders).performClick();

        View frame = main.findViewById(R.id.frmOrders);
        TestSupport.await(() -> TestSupport.texts(frame).contains("سفارش شماره ی #40"));
        // Exactly one row means the order with phone 09129999999 was left out.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.lastOrdersRecycler)).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(frame).containsAll(List.of("علی رضایی", "تهران، خیابان آزادی، پلاک ۱۰", "انجام شده")));

        // Opening the detail adds a fragment that owns closeFragment; once it is closed, the view
        // is no longer found.
        main.findViewById(R.id.ordersDetail).performClick();
        TestSupport.await(() -> main.findViewById(R.id.closeFragment) != null
                && TestSupport.texts(main).contains("پیتزا مخصوص - سایز معمولی"));
        assertTrue(TestSupport.texts(main).containsAll(List.of("۲", "۱۲۰۰۰۰ تومان", "نوشابه", "۱۵۰۰۰ تومان")));
        // The order total is shown with Latin digits, unlike the row prices above it.
        assertEquals("جمع کل :۲۸۵۰۰۰ تومان", text(R.id.itemTotalPrice));
        main.findViewById(R.id.closeFragment).performClick();
        assertNull(main.findViewById(R.id.closeFragment));
    }

    /**
     * Saving state, writing it to a parcel and reading it back is what happens when the system
     * keeps the state outside the process. Anything in the bundle that cannot be parcelled would
     * fail at this point.
     */
    @Test
    public void openOrderDetailSurvivesLeavingTheApp() {
        startLoggedIn();
        main.findViewById(R.id.orders).performClick();
        TestSupport.await(() -> main.findViewById(R.id.ordersDetail) != null);
        main.findViewById(R.id.ordersDetail).performClick();
        TestSupport.await(() -> main.findViewById(R.id.closeFragment) != null);

        // the Home key: the screen's state is saved and handed to the system as a parcel
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // A new activity built from the restored bundle has to show the open order detail again.
        main = Robolectric.buildActivity(MainActivity.class).setup(restored).get();
        TestSupport.await(() -> TestSupport.texts(main).contains("پیتزا مخصوص - سایز معمولی"));
        // The parcel is recycled only after the bundle has been read from it.
        parcel.recycle();
    }

    @Test
    public void ordersFetchedAgainAreNotRepeated() {
        startLoggedIn();
        RecyclerView list = main.findViewById(R.id.lastOrdersRecycler);
        // The first fetch is finished once the list has an adapter.
        TestSupport.await(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> first = list.getAdapter();
        main.accountFragment.ordersFragment.getAllOrders(); // as MainActivity's one-minute timer does

        // A second fetch puts in a new adapter, and the count stays at 1, so the orders are not
        // added to the old list a second time.
        TestSupport.await(() -> list.getAdapter() != first);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void contactRowsStartTheirIntents() {
        startLoggedIn();
        main.findViewById(R.id.contactUs).performClick();

        // Each contact row starts an intent whose data is the address, map link or tel: number for
        // that row.
        assertEquals("http://shop.example", started(R.id.webSiteContactUs).getDataString());
        assertEquals("https://maps.example/shop", started(R.id.addressContactUs).getDataString());
        assertEquals("tel:00000000000", started(R.id.supportContactUs).getDataString());
        assertEquals("tel:00000000001", started(R.id.phoneNumberContactUs).getDataString());
        // The email row starts a wrapper that holds the real SENDTO intent in EXTRA_INTENT.
        Intent email = started(R.id.emailContactUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@shop.example", email.getDataString());
        // The first attempt for Instagram targets the Instagram package.
        assertEquals("com.instagram.android", started(R.id.instagramContactUs).getPackage());
        // without the Instagram app: the browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_shop"));
        // Only the browser form of the link is registered as resolvable.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        // filterEquals compares action, data, type, component, package and categories, so the
        // fallback has to be exactly the browser link.
        assertTrue(browser.filterEquals(started(R.id.instagramContactUs)));
    }

    @Test
    public void walletShowsBalanceAndTopUpOpensGateway() {
        // Setting both flags shows the wallet sub-tab and makes the balance be fetched.
        MainActivity.ACTIVE_WALLET_TAB = true;
        MainActivity.ACTIVE_GET_BALANCE = true;
        startLoggedIn();
        main.findViewById(R.id.wallet).performClick();

        assertEquals(View.VISIBLE, main.findViewById(R.id.wallet).getVisibility());
        TestSupport.await(() -> text(R.id.cash).equals("موجودی شما : 50000 تومان"));
        // The balance fetched from the server is also kept in the static WALLET.
        assertEquals(50000, MainActivity.WALLET);
        topUp("20000");
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway link is the shop address followed by gateway/pay with the amount as typed.
        assertEquals(server.baseUrl() + "gateway/pay?amount=20000", gateway.getDataString());
    }

    /**
     * Each refused amount sets a different field error and shows no dialog.
     */
    @Test
    public void topUpEmptyUnder10000OrPastNineDigitsIsRefused() {
        startLoggedIn();
        EditText amount = main.findViewById(R.id.walletChargeAmount);
        topUp("");
        assertEquals("مبلغ شارژ  کیف پول را وارد نمایید", amount.getError().toString());
        topUp("9999");
        assertEquals("حداقل مقدار جهت شارژ کیف پول 10000 تومان می باشد", amount.getError().toString());
        // Eleven digits is more than nine, so the amount is refused as invalid rather than as too
        // small.
        topUp("99999999999");
        assertEquals("مبلغ وارد شده معتبر نیست", amount.getError().toString());
        // No dialog is shown, which means none of the three inputs started a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedIncreasePriceReplyShowsErrorDialog() {
        startLoggedIn();
        // The address is changed after the screen has started, so this expects the top-up request
        // to read the setting when it is sent.
        System.setProperty("konjed.shop", server.baseUrl() + "gone/"); // the shop answers 404 there
        topUp("20000");

        // A dialog with a title view is the server error dialog, so the wait ends only when it
        // appears.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("خطای سرور", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // After the failed request, no gateway is opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
