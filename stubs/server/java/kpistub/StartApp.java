/*
 * The start, with Robolectric as the Android host: starts the stand-in KPI server, points the demo
 * connection at it and runs the app as Android would (the manifest's MetricsApplication, then
 * MainActivity). It prints what the screen shows and, with Robolectric's native graphics, writes
 * screenshots under target/. It does the host's part only; run it with the README's start command:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=NATIVE
 */
package kpistub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.presentation.MainActivity;
import com.tibco.spotfire.metrics.presentation.StandInApp;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInApp.startServer();
        try {
            MainActivity activity = StandInApp.launch();
            System.out.println("First start, the tour: " + StandInApp.texts(StandInApp.tour(activity).getView()));
            screenshot(StandInApp.tour(activity).getDialog().getWindow().getDecorView(), "target/start-tour.png");

            StandInApp.tourExitButton(activity).performClick();
            StandInApp.waitFor("the tour to close", () -> StandInApp.tour(activity) == null);
            StandInApp.idle(1000);
            screenshot(activity.getWindow().getDecorView(), "target/start.png");
            System.out.println("Title: " + activity.getActionBar().getTitle());
            System.out.println("Drawer: " + StandInApp.drawerTitles(activity));
            System.out.println("Screen: " + StandInApp.texts(activity.findViewById(R.id.container)));
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                System.out.println("Screenshots: target/start-tour.png, target/start.png");
            }
        } finally {
            StandInApp.stopServer();
        }
    }


    private static void screenshot(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A device draws a frame about every 16 ms; drawing steps running animations, such as the
        // drawer's slide, so the last frame shows where they settle.
        for (int frame = 0; frame < 40; frame++) {
            view.draw(new Canvas(bitmap));
            StandInApp.idle(16);
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
