/*
 * Drives a keyboard in a Robolectric host activity through its toolbar, clipboard history, word
 * panel, resize handles and end-of-input handling. It checks the views shown, and also the values
 * written to preferences and files. Each test opens a KeyboardDriver on that test's host. A panel
 * is found among the siblings of the key view, because an open panel sits in the same container as
 * the keys. Copies go through the system ClipboardManager, so what is recorded is exactly what the
 * keyboard sees there.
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
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.PersistableBundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.obderia.ui.ClipEntry;
import app.obderia.ui.ClipboardPanel;
import app.obderia.ui.GestureStage;
import app.obderia.ui.WordPanel;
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
public class PanelsTest {
    /**
     * JUnit makes one instance per test, so every test gets its own host activity and clipboard.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final ClipboardManager clipboard = host.getSystemService(ClipboardManager.class);

    private KeyboardDriver open() {
        return new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Scans only the direct children of the container that holds the key view and returns the
     * first of the given type. It returns null when no such panel is attached, and nested views
     * are never searched.
     */
    private <T extends View> T shown(KeyboardDriver kb, Class<T> type) {
        ViewGroup container = (ViewGroup) kb.keys.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) return type.cast(container.getChildAt(i));
        }
        return null;
    }

    private void copy(String text) {
        // The clip label is empty because only the text is checked here.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void toolbarActionsOpenSettingsAndHideAndHintsClearAfterTheirTime() {
        KeyboardDriver kb = open();
        // Toolbar actions are addressed by index. Per the assertions, 0 starts the settings
        // activity, 1 opens the clipboard panel, 3 the word panel, 5 closes the toolbar, and 4
        // enters resize mode with a hint.
        kb.toolbarAction(0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        kb.toolbarAction(1);
        assertNotNull(shown(kb, ClipboardPanel.class));
        kb.toolbarAction(3);
        assertNotNull(shown(kb, WordPanel.class));
        // Opening the word panel removes the clipboard panel, so only one panel is shown at a
        // time.
        assertNull(shown(kb, ClipboardPanel.class));
        kb.toolbarAction(5);
        assertFalse(kb.toolbar.toolbarOpen);
        kb.toolbarAction(4);
        assertEquals("Resize: drag the handles, then tap Done", kb.toolbar.hint);
        // The hint expires within 2700 ms of advanced time.
        kb.wait(2700);
        assertNull(kb.toolbar.hint);
    }

    @Test
    public void copiedTextIsRecordedUnlessSensitiveOrTooLongOrSwitchedOff() {
        KeyboardDriver kb = open();
        copy("first");
        copy("second");
        // 5001 characters is over the length limit, so this copy is dropped and the limit is at
        // most 5000.
        copy("x".repeat(5001));
        ClipData secret = ClipData.newPlainText("", "password");
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
        secret.getDescription().setExtras(extras);
        // A clip carrying the platform's sensitive extra is dropped too, leaving second and first,
        // newest first.
        clipboard.setPrimaryClip(secret);
        List<String> texts = new ArrayList<>();
        for (ClipEntry e : kb.ime.clipHistory.items) texts.add(e.text);
        assertEquals(List.of("second", "first"), texts);
        // After 35 more copies, 30 entries remain, so the oldest are trimmed to a cap of 30.
        for (int i = 0; i < 35; i++) copy("clip " + i);
        assertEquals(30, kb.ime.clipHistory.items.size());
        // With the clipboard setting off, new copies are ignored, so the newest entry stays clip
        // 34.
        kb.set("clipboard", false);
        copy("ignored");
        assertEquals("clip 34", kb.ime.clipHistory.items.get(0).text);
    }

    @Test
    public void clipboardPanelPastesPinsClearsAndSurvivesARestart() {
        KeyboardDriver kb = open();
        copy("alpha");
        copy("beta");
        kb.tap(KeyType.CLIPBOARD);
        ClipboardPanel panel = shown(kb, ClipboardPanel.class);
        // The keys are INVISIBLE rather than GONE, so they still hold their space in the layout
        // under the panel.
        assertEquals(View.INVISIBLE, kb.keys.getVisibility());
        LinearLayout rows = panel.itemsContainer;
        assertEquals("beta", ((TextView) rows.getChildAt(0)).getText().toString());
        // A long press pins the row, and the pinned entry moves to the top with a pin prefix, so
        // row indices shift after a pin.
        rows.getChildAt(1).performLongClick();
        kb.settle();
        assertEquals("📌 alpha", ((TextView) rows.getChildAt(0)).getText().toString());
        // Copying text that is already in the history keeps its pinned flag on the top entry.
        copy("alpha");
        assertTrue(kb.ime.clipHistory.items.get(0).pinned);
        // Row 1 is now beta, and tapping it commits that text into the field.
        rows.getChildAt(1).performClick();
        kb.settle();
        assertEquals("beta", kb.text());
        // Toolbar child 2 clears the history down to the one pinned row, and child 0 closes the
        // panel and shows the keys again.
        panel.toolbar.getChildAt(2).performClick();
        assertEquals(1, rows.getChildCount());
        panel.toolbar.getChildAt(0).performClick();
        kb.settle();
        assertNull(shown(kb, ClipboardPanel.class));
        assertEquals(View.VISIBLE, kb.keys.getVisibility());
        // A second driver on the same host reads the history back, so the pinned entry survives a
        // restart.
        KeyboardDriver again = open();
        assertEquals("alpha", again.ime.clipHistory.items.get(0).text);
        assertTrue(again.ime.clipHistory.items.get(0).pinned);
    }

    @Test
    public void wordPanelOpensInPlaceOfTheKeysAndItsButtonsWork() {
        KeyboardDriver kb = open();
        kb.ime.prefs.prefs.edit().putString("", "ok").commit();
        // The typed letters come before the inserted item, and the assertion shows the first grid
        // item of the default tab appended with a trailing space.
        kb.type("ab");
        kb.tap(KeyType.EMOJI);
        WordPanel panel = shown(kb, WordPanel.class);
        // The panel takes exactly the height of the key view it covers.
        assertEquals(kb.keys.getHeight(), panel.getHeight());
        assertEquals(0, panel.selectedTab);
        GridView grid = panel.grid;
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        kb.settle();
        assertEquals("Abok ", kb.text());
        // Child 0 of the tab bar closes the panel, so tab i sits at child i + 1, and child 3
        // selects tab 2.
        panel.tabBar.getChildAt(3).performClick();
        assertEquals(2, panel.selectedTab);
        // The last child of the tab bar deletes backwards, here removing the trailing space.
        panel.tabBar.getChildAt(panel.tabBar.getChildCount() - 1).performClick();
        kb.settle();
        assertEquals("Abok", kb.text());
        panel.tabBar.getChildAt(0).performClick();
        kb.settle();
        assertNull(shown(kb, WordPanel.class));
        assertEquals(View.VISIBLE, kb.keys.getVisibility());
    }

    /**
     * Reads the handle rectangle after frame, then sends a down at its centre, a move and an up
     * offset by dx and dy, and settles.
     */
    private void drag(KeyboardDriver kb, GestureStage handle, float dx, float dy) {
        kb.frame();
        android.graphics.RectF r = kb.keys.handleRects.get(handle);
        kb.touch(kb.keys, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        kb.touch(kb.keys, MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY() + dy);
        kb.touch(kb.keys, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY() + dy);
        kb.settle();
    }

    @Test
    public void resizeHandlesChangeTheSizeAndResetAndDoneEndIt() {
        KeyboardDriver kb = open();
        int height = kb.keys.getHeight();
        kb.toolbarAction(4);
        assertTrue(kb.keys.getResizeMode());
        // Dragging the top handle up 60 px raises height_folded above its default of 100 and makes
        // the key view taller.
        drag(kb, GestureStage.TOP, 0, -60);
        assertTrue(kb.ime.prefs.prefs.getInt("height_folded", 100) > 100);
        assertTrue(kb.keys.getHeight() > height);
        // A drag of the left handle stores a positive inset_l_f. MOVE then shifts both _f insets,
        // lowering the left and raising the right, and never touches inset_l_u.
        drag(kb, GestureStage.LEFT, 50, 0);
        int left = kb.ime.prefs.prefs.getInt("inset_l_f", 0);
        assertTrue(left > 0);
        drag(kb, GestureStage.MOVE, -20, 0);
        assertTrue(kb.ime.prefs.prefs.getInt("inset_l_f", 0) < left);
        assertTrue(kb.ime.prefs.prefs.getInt("inset_r_f", 0) > 0);
        assertEquals(0, kb.ime.prefs.prefs.getInt("inset_l_u", 0));
        // RESET puts height_folded back to 100 and inset_l_f back to 0, and DONE leaves resize
        // mode.
        drag(kb, GestureStage.RESET, 0, 0);
        assertEquals(100, kb.ime.prefs.prefs.getInt("height_folded", 0));
        assertEquals(0, kb.ime.prefs.prefs.getInt("inset_l_f", -1));
        drag(kb, GestureStage.DONE, 0, 0);
        assertFalse(kb.keys.getResizeMode());
        // Under the wide, short qualifiers, the keyboard opened again writes height_unfolded, and
        // height_folded stays at 100.
        RuntimeEnvironment.setQualifiers("w720dp-h400dp");
        kb.open();
        kb.toolbarAction(4);
        drag(kb, GestureStage.TOP, 0, -30);
        assertTrue(kb.ime.prefs.prefs.getInt("height_unfolded", 100) > 100);
        assertEquals(100, kb.ime.prefs.prefs.getInt("height_folded", 0));
    }

    @Test
    public void leavingTheFieldHidesTheKeyboardAndSavesLearnedWords() {
        KeyboardDriver kb = open();
        // zorbix is typed twice because learning needs a second use, as RulesTest checks.
        kb.type("zorbix zorbix wor");
        kb.toolbarAction(4);
        // Finishing the input view ends resize mode, clears the composing word and leaves
        // learned_en.txt in the files directory.
        kb.ime.onFinishInputView(true);
        kb.settle();
        assertFalse(kb.keys.getResizeMode());
        assertEquals(0, kb.ime.controller.composing.length());
        assertTrue(new java.io.File(host.getFilesDir(), "learned_en.txt").exists());
    }
}
