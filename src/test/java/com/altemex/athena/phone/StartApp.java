package com.altemex.athena.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altemex.standin.Broker;
import com.altemex.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (see README): starts the stand-ins (the mosquitto broker unless one runs, the
 * HTTP stand-in with the robot), launches the manifest's launcher activity, follows it
 * to the screen it reaches, prints that screen's title and visible texts and saves its picture to
 * target/start-screen.png. Not a test: surefire picks it up only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Broker.ensure may return null, so at the end only a process it actually returned is
        // destroyed.
        Process broker = Broker.ensure(Broker.port());
        StandIn standIn = StandIn.start(0);
        standIn.useAsProxy();
        System.out.println("stand-ins: HTTP on 127.0.0.1:" + standIn.port() + ", broker on 127.0.0.1:" + Broker.port());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = null;
            // Bounded to five hops so screens that keep starting one another still end; a null
            // next intent ends the walk earlier.
            for (int hop = 0; intent != null && hop < 5; hop++) {
                String name = intent.getComponent().getClassName();
                System.out.println("-> " + name);
                Class<?> type = Class.forName(name);
                screen = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
                // Two seconds of looper time lets delayed posts, such as a timed route, fire
                // before the next started activity is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
                // Robolectric hands back and consumes the intent this screen started, or null when
                // it started none.
                intent = shadowOf(screen).getNextStartedActivity();
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("screen: " + screen.getClass().getSimpleName() + "  title: " + screen.getTitle());
            printTexts(root);
            // Sized to the decor view after setup, so the picture covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            standIn.stop();
            if (broker != null) {
                broker.destroy();
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; a view with neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
