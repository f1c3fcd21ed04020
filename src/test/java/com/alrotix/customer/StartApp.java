package com.alrotix.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.payumoney.core.PayUmoneySDK;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PaymentServer;

/**
 * Starts one activity of the app under Robolectric, its host (README: "Start the app"): prints the
 * texts on its screen and saves a screenshot to target/screen.png. -Dstart names the activity
 * (default: the launcher); -Dextra.NAME=VALUE adds a String extra, -Dintextra.NAME=VALUE an int.
 * -Dparam.NAME=VALUE fills PayUmoneySDK's payment, as a host app does before the checkout, and
 * starts the stand-in payment server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The cast is unchecked, so a named class that is not an Activity is not caught here.
        Class<? extends Activity> type = (Class<? extends Activity>)
                Class.forName(System.getProperty("start", HomeActivity.class.getName()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                // 6 and 9 are the lengths of "extra." and "intextra.".
                intent.putExtra(name.substring(6), System.getProperty(name));
            } else if (name.startsWith("intextra.")) {
                // A value that is not an int throws NumberFormatException and ends the run.
                intent.putExtra(name.substring(9), Integer.parseInt(System.getProperty(name)));
            } else if (name.startsWith("param.")) {
                PaymentServer.start();
                // These params must be in place before buildActivity, because PayUmoneyActivity
                // fetches the options in its onCreate.
                PayUmoneySDK.getInstance().getPaymentParam().getParams().put(name.substring(6), System.getProperty(name));
            }
        }
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Answers of the stand-in server come from another thread.
        for (int i = 0; i < 40; i++) {
            // The main looper is idled for up to 40 rounds of 50 ms, about 2 seconds in all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target is
        // missing.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
