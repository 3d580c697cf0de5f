package bkm.cforcat.volumepanel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app on a 1080x1920 device in Robolectric. It does the host's
 * part only (what a user grants in system settings, a camera with a flash), starts the app's own
 * screens and service, and saves a picture of each under target/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.grantAll();
        CFORCAT_SetupActivity setup = Robolectric.buildActivity(CFORCAT_SetupActivity.class).setup().get();
        AppHost.connect();
        save(setup.getWindow().getDecorView(), "setup.png");

        setup.findViewById(R.id.btnsetting).performClick();
        CFORCAT_SettingActivity settings = Robolectric.buildActivity(CFORCAT_SettingActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        AppHost.idle();
        ScrollView rows = (ScrollView) settings.findViewById(R.id.line).getParent().getParent();
        save(rows.getChildAt(0), "settings.png");

        AppHost.openPanel();
        save(CFORCAT_MyAccessibilityService.floatView, "panel.png");
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
