package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: answers of the stand-in arrive from other threads. */
public final class Await {
    private Await() {
    }

    /**
     * Gives up after 200 rounds with a 25 ms sleep each, about 5 s plus idling.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            // Posted work runs before each check, so a result that has already arrived is seen
            // without a sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
