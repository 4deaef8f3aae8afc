package ir.pribedex.konjed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ir.pribedex.konjed.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/**
 * Starts the app as a phone would, under Robolectric against the stand-in server, and prints the
 * text each screen shows: `mvn -q test -Dtest=AppStart`. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ShopServer server = TestSupport.startShop();
        System.out.println("Stand-in shop and SMS gateway at " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        TestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TestSupport.await(() -> TestSupport.texts(main).size() > 6);
            show(main);
        }
        server.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", TestSupport.texts(activity)));
    }
}
