package ir.pribedex.konjed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.DataBase.DataBaseHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import shopstub.ShopServer;

/**
 * The host's part the tests share: the stand-in server (started before and stopped after each
 * test of a subclass), Picasso's provider, the main looper.
 */
public abstract class TestSupport {

    static {
        // On a phone Retrofit and OkHttp see the Dalvik VM and deliver callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected ShopServer server;

    @Before
    public void startShopServer() {
        server = startShop();
    }

    @After
    public void stopShopServer() {
        server.stop();
    }

    /**
     * Starts the stand-in shop and SMS server, points the app's address setting at it and
     * creates Picasso's provider as the system would.
     */
    public static ShopServer startShop() {
        ShopServer server = ShopServer.start(0, "stubs/server/shop-data.json");
        System.setProperty("konjed.shop", server.baseUrl());
        System.setProperty("konjed.sms", server.smsUrl());
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.pribedex.konjed.com.squareup.picasso");
        SplashActivity.APP_STATUS = true;
        return server;
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps and gives the cursors they left open, as the garbage collector finds them. */
    public static List<String> unclosedCursors(Runnable steps) {
        collectGarbage();
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    if (v.getMessage().startsWith("Finalizing a Cursor")) {
                        leaks.add(v.getMessage());
                    }
                }).build());
        try {
            steps.run();
            collectGarbage();
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        return leaks;
    }

    private static void collectGarbage() {
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
    }

    /** The cart's rows as the app stored them: "itemId x count", in order. */
    public static String cartRows(Context context) {
        Cursor c = new DataBaseHelper(context).getAllData();
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(4)).append('x').append(c.getString(2)).append(' ');
        }
        c.close();
        return rows.toString().trim();
    }

    /** A port on this machine where nothing listens. */
    public static int unusedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The texts of the shown TextViews (buttons and fields included) of a view tree. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
