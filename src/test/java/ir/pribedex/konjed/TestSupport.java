package ir.pribedex.konjed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting for network replies on the paused main looper. */
public final class TestSupport {

    static {
        // On a phone Retrofit and OkHttp see the Dalvik VM and deliver callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private TestSupport() {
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

    /** A port on this machine where nothing listens. */
    public static int unusedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
