/*
 * A Robolectric test that types a phrase key by key and checks that the field receives it, with
 * the first letter capitalized at the start.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    private KeyboardDriver open(int inputType) {
        // A fresh activity is built for every driver so fields do not carry over.
        return new KeyboardDriver(Robolectric.buildActivity(Activity.class).setup().get(), inputType);
    }

    @Test
    public void tappingLetterKeysTypesThemIntoTheField() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.type("hello world");
        assertEquals("Hello world", kb.text());
    }
}
