/*
 * Exercises the settings activity through its own views. It finds rows by their title text, taps
 * them, answers dialogs, and then checks both stored preferences and what the screen shows. The
 * list's direct children are a title, a tagline, then alternating section headers and cards of
 * rows, and the helpers rely on that shape. Some tests also open a KeyboardDriver to show that the
 * keyboard reads the same preferences, clipboard history and learned words as the screen.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.content.ClipData;
import android.content.ClipboardManager;
import app.obderia.ui.ClipEntry;
import app.obderia.ui.ClipHistory;
import app.obderia.ui.LearnedStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import keyboard.KeyShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * setup runs create, start and resume, so the list exists before the fields below read it.
     * Each test gets a fresh activity.
     */
    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    private final SettingsActivity screen = controller.get();
    /**
     * These are the preferences the screen writes, so assertions read back exactly what it stored.
     */
    private final SharedPreferences stored = screen.prefs.prefs;

    /**
     * Walks depth-first, parents before children, and also collects EditText because it extends
     * TextView.
     */
    private static void collect(View view, List<TextView> into) {
        if (view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private List<TextView> texts() {
        List<TextView> all = new ArrayList<>();
        collect(screen.list, all);
        return all;
    }

    /**
     * Returns the first exact match and fails the test otherwise, so a renamed label fails with
     * its name in the message.
     */
    private TextView text(String shown) {
        for (TextView view : texts()) if (view.getText().toString().equals(shown)) return view;
        throw new AssertionError("no " + shown);
    }

    /** The whole row that holds a title: a tap on it is a tap on the row. */
    private ViewGroup row(String title) {
        View view = text(title);
        // Climbs until the parent is a LinearLayout that is a direct child of the list, which is a
        // card, so the view returned is one row of that card.
        while (!(view.getParent() instanceof LinearLayout && ((View) view.getParent()).getParent() == screen.list)) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    private TextView summary(String title) {
        // Rows tag their summary view with summary.
        return (TextView) row(title).findViewWithTag("summary");
    }

    private TextView status(String title) {
        ViewGroup row = row(title);
        // The status text is the row's last child.
        return (TextView) row.getChildAt(row.getChildCount() - 1);
    }

    @Test
    public void theScreenShowsItsTitleTaglineAndEightCards() {
        assertEquals("ObdeRia", ((TextView) screen.list.getChildAt(0)).getText().toString());
        assertTrue(((TextView) screen.list.getChildAt(1)).getText().toString().startsWith("The fast, smart keyboard"));
        List<String> headers = new ArrayList<>();
        // Headers sit at every second child from index 2, each followed by its card, so eight
        // headers mean eight cards.
        for (int i = 2; i < screen.list.getChildCount(); i += 2) headers.add(((TextView) screen.list.getChildAt(i)).getText().toString());
        assertEquals(List.of("GET STARTED", "LAYOUT", "SIZE", "TYPING", "GESTURES", "VOICE TYPING", "LOOK & FEEL", "PRIVACY & DATA"), headers);
    }

    @Test
    public void setupRowsShowTheirStatusRunTheirActionsAndRefreshOnReturn() {
        assertEquals("Set up", status("2. Make it your keyboard").getText().toString());
        assertEquals("Set up", status("3. Allow the microphone").getText().toString());
        row("1. Turn on ObdeRia").performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        row("2. Make it your keyboard").performClick();
        row("3. Allow the microphone").performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // After the service is made the default input method and the microphone is granted, pause
        // and resume turn both statuses to Done, so they are checked again on resume.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "app.obderia/.ObdeRiaService");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.pause().resume();
        assertEquals("Done", status("2. Make it your keyboard").getText().toString());
        assertEquals("Done", status("3. Allow the microphone").getText().toString());
        EditText tryIt = null;
        // The last EditText found is taken as the try-it field.
        for (TextView view : texts()) if (view instanceof EditText) tryIt = (EditText) view;
        assertEquals(InputType.TYPE_TEXT_FLAG_MULTI_LINE, tryIt.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Committing through the field's input connection puts text in as a keyboard would.
        tryIt.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("Trying", 1);
        assertEquals("Trying", tryIt.getText().toString());
    }

    @Test
    public void startedToAskForTheMicrophoneItAsks() {
        // The request_mic extra makes the screen ask for RECORD_AUDIO as soon as it starts.
        SettingsActivity asked = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("request_mic", true)).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void choiceRowsOpenADialogWithTheStoredValueCheckedAndStoreThePick() {
        stored.edit().putString("autocorrect", "mild").commit();
        // Values are read again on resume, so mild appears checked at index 1. Picking index 3
        // stores aggressive and updates the summary.
        controller.pause().resume();
        row("Autocorrect").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Autocorrect", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        assertEquals("aggressive", stored.getString("autocorrect", ""));
        assertEquals("Aggressive", summary("Autocorrect").getText().toString());
        row("Language & dictionary").performClick();
        // Language item 2 stores fr and shows its native name as the summary.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("fr", stored.getString("language", ""));
        assertEquals("Français", summary("Language & dictionary").getText().toString());
    }

    @Test
    public void switchesAndSlidersStoreTheirValuesAndSlidersShowTheirUnit() {
        ViewGroup glide = row("Glide typing (beta)");
        // A tap anywhere on a switch row flips the switch and stores the value.
        glide.performClick();
        assertTrue(stored.getBoolean("glide", false));
        assertTrue(((Switch) glide.getChildAt(1)).isChecked());
        ViewGroup delay = row("Long-press delay");
        // In a slider row, the SeekBar is the second child, and the value text is the second child
        // of the first column.
        SeekBar bar = (SeekBar) delay.getChildAt(1);
        TextView value = (TextView) ((ViewGroup) delay.getChildAt(0)).getChildAt(1);
        assertEquals("320 ms", value.getText().toString());
        // With a key step of 10, one right press moves the stored value from 320 to 330, and the
        // label follows.
        bar.setKeyProgressIncrement(10);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(330, stored.getInt("long_press", 0));
        assertEquals("330 ms", value.getText().toString());
        // Key sound shows Off by default, and the split gap shows one decimal with keys as its
        // unit.
        assertEquals("Off", ((TextView) ((ViewGroup) row("Key sound").getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("3.0 keys", ((TextView) ((ViewGroup) row("Gap between split halves").getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void thePreviewFollowsTheLayoutAndThemeChangesRebuildTheScreen() {
        assertEquals(KeyShape.HEX, screen.keyboardView.getLayout().shape);
        // The preview follows the Key style pick at once, changing from HEX to RECT.
        row("Key style").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(KeyShape.RECT, screen.keyboardView.getLayout().shape);
        assertFalse(screen.keyboardView.getTheme().dark);
        // A theme change builds a new list, so earlier row views go stale, and the helpers look
        // rows up again on every call.
        LinearLayout before = screen.list;
        row("Theme").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNotEquals(before, screen.list);
        assertTrue(screen.keyboardView.getTheme().dark);
        row("Accent color").performClick();
        // The accent pick colours the first section header and the preview theme with the same
        // value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(-10633622, ((TextView) screen.list.getChildAt(2)).getCurrentTextColor());
        assertEquals(-10633622, screen.keyboardView.getTheme().accent);
    }

    @Test
    public void privacyRowsClearTheClipboardAndForgetLearnedWordsAfterAsking() throws Exception {
        // This keyboard has its own host activity but shares preferences and files with the
        // screen.
        KeyboardDriver kb = new KeyboardDriver(Robolectric.buildActivity(Activity.class).setup().get(), InputType.TYPE_CLASS_TEXT);
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "kept"));
        // The history is set by hand to one pinned kept entry, and gone is then recorded beside
        // it. Clearing removes gone and keeps the pinned entry, both in storage and in the
        // reopened keyboard.
        kb.ime.clipHistory.items = List.of(new ClipEntry("kept", 2, true));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "gone"));
        row("Clear clipboard history").performClick();
        assertEquals(1, new ClipHistory(screen.prefs).items.size());
        kb.open();
        assertEquals(List.of(new ClipEntry("kept", 2, true)), kb.ime.clipHistory.items);

        // Three uses make zorbix learned, and finishing input saves learned_en.txt.
        kb.type("zorbix zorbix zorbix ");
        kb.ime.onFinishInputView(true);
        kb.settle();
        File saved = new File(screen.getFilesDir(), "learned_en.txt");
        assertTrue(saved.exists());
        row("Forget learned words").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forget learned words?", shadowOf(ask).getTitle().toString());
        // After confirming, the looper is idled and an empty task on LearnedStore.executor is
        // awaited before the file is checked.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LearnedStore.executor.submit(() -> { }).get();
        assertFalse(saved.exists());
        // The open keyboard's model is emptied too, so zorbi no longer offers zorbix.
        assertEquals(0, kb.ime.controller.suggester.model.getWordCount("zorbix"));
        assertTrue(kb.ime.controller.suggester.model.bigramCounts.isEmpty());
        kb.type("zorbi");
        assertTrue(kb.strip().toString(), kb.strip().stream().noneMatch(item -> item.text.equals("zorbix")));
    }

    @Test
    public void theKeyboardReadsWhatTheScreenStores() {
        row("Letter arrangement").performClick();
        // Arrangement item 4 and the microphone switch are stored. A keyboard opened on a password
        // field then shows a comma key and no mic key, and places a and u on the same row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        row("Microphone key").performClick();
        KeyboardDriver kb = new KeyboardDriver(Robolectric.buildActivity(Activity.class).setup().get(),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertNotNull(kb.key(","));
        assertEquals(null, kb.key(keyboard.KeyType.MIC));
        kb.type("aoeui");
        assertEquals("aoeui", kb.text());
        assertEquals(kb.key("a").key.cy, kb.key("u").key.cy, 0f);
    }
}
