/*
 * Robolectric tests that drive the keyboard through KeyboardDriver and check the field's text, the
 * key layout and the service's state. Each test opens a driver on an input type, types or touches
 * keys, and asserts on what reached the EditText. Automatic capitals and periods therefore show up
 * in the expected strings. Settings change through set, which reopens the keyboard, so the
 * assertions after it see the rebuilt layout. Native graphics mode lets views draw into real
 * bitmaps.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import app.obderia.ui.KeyTrail;
import app.obderia.ui.PointerState;
import app.obderia.ui.ToggleState;
import android.media.AudioManager;
import android.os.VibratorManager;
import keyboard.Cluster;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowVibrator;
import java.util.ArrayList;
import java.util.List;
import keyboard.KeyType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeysTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private KeyboardDriver open(int inputType) {
        return new KeyboardDriver(host, inputType);
    }

    @Test
    public void fieldsOpenOnTheirPageAndEnterShowsTheEditorAction() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_NUMBER);
        // A number field opens on a page with digit keys and a letters key.
        assertNotNull(kb.key("1"));
        assertNotNull(kb.key(KeyType.LETTERS));
        kb.field.setInputType(InputType.TYPE_CLASS_TEXT);
        kb.field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        kb.open();
        assertNotNull(kb.key(KeyType.SHIFT));
        assertEquals("Search", kb.keys.getEnterLabel());
        kb.field.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        kb.open();
        // IME_FLAG_NO_ENTER_ACTION leaves the enter key with no action label.
        assertNull(kb.keys.getEnterLabel());
    }

    @Test
    public void shiftGivesOneCapitalAndLocksOnDoubleTapOrLongPress() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.type("ab");
        kb.tap(KeyType.SHIFT);
        kb.tap(kb.key("c"));
        kb.tap(kb.key("d"));
        KeyTrail shift = kb.key(KeyType.SHIFT);
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP with no wait between, and a full tap
        // follows at once. This makes a double tap, which locks shift for E and F.
        kb.touch(kb.keys, 0, shift.cx, shift.cy);
        kb.touch(kb.keys, 1, shift.cx, shift.cy);
        kb.tap(shift);
        kb.type("ef");
        // A comes from the automatic capital at the start of the field, and C from the single
        // shift.
        assertEquals("AbCdEF", kb.text());
        kb.tap(KeyType.SHIFT);
        // Holding shift for 400 ms must leave it LOCKED, whatever the tap before it left.
        kb.drag(shift, 0, 0, 400);
        assertEquals(ToggleState.LOCKED, kb.keys.getShift());
    }

    @Test
    public void passwordFieldsGetNoAutoCapitals() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        kb.type("ab");
        assertEquals("ab", kb.text());
    }

    @Test
    public void doubleSpaceEndsTheSentence() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.type("hi  ");
        // Two spaces after a word become a period and one space, and the first word is
        // capitalised.
        assertEquals("Hi. ", kb.text());
    }

    @Test
    public void enterBreaksTheLineOrRunsTheEditorAction() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        kb.type("a");
        kb.tap(KeyType.ENTER);
        kb.type("b");
        assertEquals("A\nB", kb.text());
        List<Integer> actions = new ArrayList<>();
        kb.field.setInputType(InputType.TYPE_CLASS_TEXT);
        kb.field.setImeOptions(EditorInfo.IME_ACTION_GO);
        kb.field.setOnEditorActionListener((v, action, event) -> actions.add(action));
        kb.open();
        kb.tap(KeyType.ENTER);
        // Without the multi-line flag, enter reports the GO action to the field's listener exactly
        // once.
        assertEquals(List.of(EditorInfo.IME_ACTION_GO), actions);
    }

    @Test
    public void backspaceDeletesACharacterOrTheSelection() {
        // The backspace key is off by default, as the mic test shows, so it is turned on first.
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT).set("backspace_key", true);
        kb.type("abc ");
        kb.tap(KeyType.BACKSPACE);
        kb.tap(KeyType.BACKSPACE);
        // The first backspace removes the trailing space and the second removes the c. A is the
        // automatic capital.
        assertEquals("Ab", kb.text());
        kb.field.setSelection(0, 1);
        // settle reports the new selection to the service before the backspace acts on it.
        kb.settle();
        kb.tap(KeyType.BACKSPACE);
        assertEquals("b", kb.text());
    }

    @Test
    public void pageKeysSwitchBetweenLettersAndTheTwoSymbolPages() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.tap(KeyType.SYMBOLS);
        assertNotNull(kb.key("1"));
        kb.tap(KeyType.SYMBOLS_ALT);
        assertNotNull(kb.key("π"));
        kb.tap(KeyType.SYMBOLS_ALT);
        assertNotNull(kb.key("1"));
        kb.tap(KeyType.LETTERS);
        assertNotNull(kb.key("q"));
    }

    @Test
    public void longPressOpensTheAlternatesAndSlidingPicksOne() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        KeyTrail e = kb.key("e");
        kb.touch(kb.keys, 0, e.cx, e.cy);
        kb.wait(400);
        PointerState popup = kb.keys.activePointers.values().iterator().next();
        assertEquals(List.of("3", "è", "é", "ê", "ë", "ē", "ę", "ė"), popup.candidates);
        // 2.5 units from the popup's left edge is the middle of the third candidate, è. It arrives
        // as É because the start of the field is capitalised.
        float x = popup.layoutX + popup.unitWidth * 2.5f;
        kb.touch(kb.keys, 2, x, e.cy);
        kb.touch(kb.keys, 1, x, e.cy);
        kb.settle();
        assertEquals("É", kb.text());
    }

    @Test
    public void heldBackspaceRepeats() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT).set("backspace_key", true);
        kb.type("abcdefgh ");
        kb.drag(kb.key(KeyType.BACKSPACE), 0, 0, 600);
        // Nine characters were typed, so fewer than 6 left means the held key deleted at least
        // four.
        assertTrue(kb.text(), kb.text().length() < 6);
    }

    @Test
    public void longPressOnSpaceTypesNothingAndOnTheEmojiKeyOpensSettings() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.type("a");
        kb.drag(kb.key(KeyType.SPACE), 0, 0, 800);
        assertEquals("A", kb.text());
        kb.drag(kb.key(KeyType.EMOJI), 0, 0, 500);
        Intent activity = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), activity.getComponent().getClassName());
    }

    @Test
    public void swipesOnALetterTypeTheCapitalOrTheSymbolAndFollowTheirSwitches() {
        // The password variation turns off automatic capitals, so the plain letters below stay
        // lower case.
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        KeyTrail q = kb.key("q");
        float unit = q.width;
        kb.drag(q, 0, -unit, 80);
        kb.drag(q, 0, unit, 80);
        // A swipe up on q types the capital, and a swipe down types 1.
        assertEquals("Q1", kb.text());
        kb.set("swipe_up", false).set("swipe_down", false);
        kb.drag(kb.key("q"), 0, -unit, 80);
        kb.drag(kb.key("q"), 0, unit, 80);
        // With both swipes turned off, the same gestures type a plain q each.
        assertEquals("Q1qq", kb.text());
    }

    @Test
    public void swipeLeftDeletesMoreWhileDraggingAndSwipeRightRestores() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        kb.type("abcdef");
        KeyTrail p = kb.key("p");
        float unit = kb.keys.unitWidth;
        kb.touch(kb.keys, 0, p.cx, p.cy);
        // The finger moves left in 0.2-unit steps up to 2.2 units without lifting, and deletes
        // three characters on the way.
        for (float dx = 0.2f; dx <= 2.21f; dx += 0.2f) kb.touch(kb.keys, 2, p.cx - unit * dx, p.cy);
        assertEquals("abc", kb.text());
        kb.touch(kb.keys, 2, p.cx - unit * 1.6f, p.cy);
        kb.touch(kb.keys, 1, p.cx - unit * 1.6f, p.cy);
        kb.settle();
        // Moving back to 1.6 units before the lift gives one character back.
        assertEquals("abcd", kb.text());
        kb.drag(kb.key("a"), unit, 0, 80);
        // A right swipe on a restores the rest of what the left swipe deleted.
        assertEquals("abcdef", kb.text());
        kb.set("swipe_left_mode", "word");
        kb.type(" gh");
        kb.drag(kb.key("p"), -unit * 3, 0, 80);
        // In word mode, a 3-unit left swipe deletes the word gh and leaves the space before it.
        assertEquals("abcdef ", kb.text());
    }

    @Test
    public void slidingOnSpaceMovesTheCursorAndADoubleTapThenSlideSelects() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        kb.type("abc def");
        KeyTrail space = kb.key(KeyType.SPACE);
        float step = kb.keys.unitWidth * 0.38f;
        kb.drag(space, -step * 4.5f, 0, 200);
        int cursor = kb.field.getSelectionStart();
        // Sliding left moved the cursor back from the end of the 7-character text.
        assertTrue(cursor < 6);
        kb.tap(space);
        // The tap just before makes this slide the second touch of a double tap, so it selects
        // instead of moving the cursor and types no space.
        kb.drag(space, step * 4.5f, 0, 200);
        assertEquals("Abc def", kb.text());
        assertEquals(cursor, kb.field.getSelectionStart());
        // The selection keeps its start at the earlier cursor and grows right by more than one
        // character.
        assertTrue(kb.field.getSelectionEnd() > cursor + 1);
    }

    private static void typeLetters(KeyboardDriver kb, String layout) {
        // Starts from an empty field each time. The callers use password fields, so no letter is
        // capitalised.
        kb.field.setText("");
        kb.settle();
        for (char c = 'a'; c <= 'z'; c++) {
            KeyTrail key = kb.key(String.valueOf(c));
            assertNotNull(layout + " has " + c, key);
            kb.tap(key);
        }
        assertEquals(layout, "abcdefghijklmnopqrstuvwxyz", kb.text());
    }

    @Test
    public void everyAlphabetAndKeyStyleLaysOutAndTypesItsLetters() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        for (String alphabet : List.of("qwerty", "qwertz", "azerty", "colemak", "dvorak", "thumbhex")) {
            for (String style : List.of("hex", "classic")) {
                // Each set reopens the keyboard, so the layout is rebuilt before typing.
                kb.set("alphabet", alphabet).set("key_style", style).set("split_mode", "never");
                typeLetters(kb, alphabet + " " + style);
                kb.set("split_mode", "always");
                typeLetters(kb, alphabet + " " + style + " split");
            }
        }
    }

    @Test
    public void splitFollowsItsSettingWithTheNumberPanelAndTheGap() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT).set("split_mode", "always");
        // With split on, the number panel's 5 sits in the CENTER cluster until center_panel is
        // turned off.
        assertEquals(Cluster.CENTER, kb.key("5").key.cluster);
        kb.set("center_panel", false);
        assertNull(kb.key("5"));
        float narrow = kb.key("y").key.cx - kb.key("t").key.cx;
        kb.set("split_gap", 80);
        // split_gap 80 must widen the distance from t to y by exactly 5 px, within 0.01.
        assertEquals(narrow + 5f, kb.key("y").key.cx - kb.key("t").key.cx, 0.01f);
        kb.set("split_mode", "auto");
        assertFalse(kb.ime.keyIndex.split);
        RuntimeEnvironment.setQualifiers("w720dp-h400dp");
        kb.open();
        // Auto split stays off on the default screen and turns on for a 720 dp wide screen after
        // reopening.
        assertTrue(kb.ime.keyIndex.split);
    }

    @Test
    public void micAndBackspaceKeysAndOneHandedModeFollowTheSettings() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertNotNull(kb.key(KeyType.MIC));
        assertNull(kb.key(KeyType.BACKSPACE));
        kb.set("mic_key", false).set("backspace_key", true);
        assertNull(kb.key(KeyType.MIC));
        assertNotNull(kb.key(KeyType.BACKSPACE));
        int width = kb.keys.getWidth();
        kb.set("one_handed", "left");
        // Left one-handed mode keeps p's right edge under 85% of the full width; right mode moves
        // q's left edge past 15%.
        assertTrue(kb.key("p").bounds.right < width * 0.85f);
        kb.set("one_handed", "right");
        assertTrue(kb.key("q").bounds.left > width * 0.15f);
        typeLetters(kb.set("key_style", "classic"), "one-handed");
    }

    /** Records the click sounds the keyboard plays. */
    @Implements(AudioManager.class)
    public static class Clicks extends ShadowAudioManager {
        /**
         * Static, and shared by every test that installs this shadow.
         */
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            // Replaces the platform call, so no sound plays and each effect id is only recorded.
            played.add(effect);
        }
    }

    @Test
    @Config(shadows = Clicks.class)
    public void keyFeedbackFollowsTheVibrationAndSoundSettings() {
        KeyboardDriver kb = open(InputType.TYPE_CLASS_TEXT);
        ShadowVibrator vibrator = shadowOf(host.getSystemService(VibratorManager.class).getDefaultVibrator());
        kb.type("a");
        // The defaults give a 10 ms vibration per key and no click sound.
        assertEquals(10, vibrator.getMilliseconds());
        assertTrue(Clicks.played.isEmpty());
        kb.set("haptics", 100).set("sound", 50);
        kb.type("b");
        // haptics 100 lengthens the vibration to 18 ms, and sound 50 plays the standard key press
        // effect once.
        assertEquals(18, vibrator.getMilliseconds());
        assertEquals(List.of(AudioManager.FX_KEYPRESS_STANDARD), Clicks.played);
        kb.set("haptics", 0);
        kb.type("c");
        // With haptics 0 the last recorded vibration stays at 18 ms, so typing c added no new
        // vibration.
        assertEquals(18, vibrator.getMilliseconds());
    }
}
