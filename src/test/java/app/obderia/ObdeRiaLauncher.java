/*
 * Draws the settings activity and a keyboard attached to a sentence-capitalising text field into
 * PNG files under target, then types one line, prints the field text and prints each suggestion
 * strip entry. The line comes from the line system property, and the test is run on demand.
 */
package app.obderia;

import android.text.InputType;
import app.obderia.ui.StripItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the settings screen, then the keyboard on a text field, which types
 * the line given as -Dline by tapping keys. Named so that the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ObdeRiaLauncher {
    @Test
    public void run() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        KeyboardDriver.png(settings.getWindow().getDecorView(), "target/settings.png");
        System.out.println("Settings screen drawn to target/settings.png");

        // These are the platform's plain-text class and sentence-capitalisation flag, so a typed
        // line can come back with a capital first letter.
        KeyboardDriver kb = new KeyboardDriver(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        KeyboardDriver.png(kb.root, "target/keyboard.png");
        System.out.println("Keyboard drawn to target/keyboard.png");
        // Without -Dline, the default line is typed.
        kb.type(System.getProperty("line", "hello world"));
        System.out.println("Field: " + kb.text());
        StringBuilder strip = new StringBuilder();
        // Each entry prints as [text kind], so an empty strip prints only the label.
        for (StripItem item : kb.strip()) strip.append(" [").append(item.text).append(' ').append(item.kind).append(']');
        System.out.println("Strip:" + strip);
    }
}
