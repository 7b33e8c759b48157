/*
 * Robolectric tests that drive the keyboard service through KeyboardDriver by typing into a text
 * field, then read back the field text, the suggestion strip items and the suggester's
 * learned-word counts. Each test builds its own driver on the host activity. Settings change
 * through set. Whenever a test edits the field or selection directly, it calls settle before
 * asserting so the keyboard has caught up with the new text.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import app.obderia.ui.InputMath;
import app.obderia.ui.KeyTrail;
import app.obderia.ui.StripItem;
import app.obderia.ui.SuggestionKind;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import keyboard.KeyType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh activity, with
     * its own files directory and clipboard service.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private KeyboardDriver open() {
        return new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Keeps strip order and returns an empty list when no item has the given kind, so tests can
     * compare exact ordered lists.
     */
    private static List<String> strip(KeyboardDriver kb, SuggestionKind kind) {
        List<String> words = new ArrayList<>();
        for (StripItem item : kb.strip()) if (item.kind == kind) words.add(item.text);
        return words;
    }

    @Test
    public void theChosenLanguagesDictionaryIsLoadedAndSwapped() {
        KeyboardDriver kb = open();
        // English is the language before any setting is changed.
        assertEquals("en", kb.ime.controller.suggester.language);
        kb.set("language", "de");
        assertEquals("de", kb.ime.controller.suggester.language);
        // The typo is corrected when the space commits it, and it is capitalized because it starts
        // the field.
        kb.type("dankd ");
        assertEquals("Danke ", kb.text());
    }

    /**
     * Clearing and settling first means nothing from the previous line is still composing, and
     * each line starts a new sentence. The result is the whole field text.
     */
    private static String typed(KeyboardDriver kb, String line) {
        kb.field.setText("");
        kb.settle();
        kb.type(line);
        return kb.text();
    }

    @Test
    public void everydayWordsStayAndTyposOfCommonWordsAreCorrectedInEachLanguage() {
        KeyboardDriver kb = open();
        assertEquals("My cat sat on the green mat and we went to the park ",
                typed(kb, "my cat sat on the green mat and we went to the park "));
        assertEquals("She bought fresh bread and cheese at the market near the river ",
                typed(kb, "she bought fresh bread and cheese at the market near the river "));
        assertEquals("The world I'm ", typed(kb, "teh wrold im "));
        // Each row holds a language code, a typo line, the corrected result expected, and an
        // everyday sentence that must come back unchanged apart from its first letter.
        String[][] lines = {
                {"es", "graicas ", "Gracias ", "hola como estas hoy quiero comer con mi hermano en la casa "},
                {"fr", "bonjuor le garcon francais tete voila ", "Bonjour le garçon français tête voilà ",
                        "merci pour le travail nous allons manger avec mon ami ce soir "},
                {"de", "dnake ", "Danke ", "ich habe heute keine Zeit aber wir gehen morgen mit dem Hund "},
                {"it", "grzaie ", "Grazie ", "ciao come stai oggi voglio mangiare con la mia famiglia nella casa "},
                {"pt", "obrigdao ", "Obrigado ", "bom dia como vai hoje quero comer com minha mulher na casa "}};
        for (String[] line : lines) {
            kb.set("language", line[0]);
            assertEquals(line[2], typed(kb, line[1]));
            // The only change expected is the capital letter from starting an empty field.
            assertEquals(InputMath.capitalizeFirst(line[3]), typed(kb, line[3]));
        }
    }

    @Test
    public void theStripShowsTheTypedWordAndCorrectionAndATapReplacesTheWord() {
        KeyboardDriver kb = open();
        kb.type("helo");
        // The typed word appears as its own TYPED entry, capitalized like the text it would
        // commit.
        assertEquals(List.of("Hello"), strip(kb, SuggestionKind.CORRECTION));
        assertEquals(List.of("Helo"), strip(kb, SuggestionKind.TYPED));
        // Index 0 is the correction here, and with auto_space still on, the tap also appends a
        // space.
        kb.tapStrip(0);
        assertEquals("Hello ", kb.text());
        kb.set("auto_space", false);
        kb.type("wor");
        // Picks the typed entry, which sits at index 1 when a TYPED item exists and at 0
        // otherwise. With auto_space off, no space may follow.
        kb.tapStrip(strip(kb, SuggestionKind.TYPED).isEmpty() ? 0 : 1);
        assertTrue(kb.text(), kb.text().startsWith("Hello wor") && !kb.text().endsWith(" "));
    }

    @Test
    public void theEnglishStripOffersSpokenWordsAndNoWebSpamTokens() {
        KeyboardDriver kb = open();
        typed(kb, "world");
        // The exact ordered set of alternatives is pinned, not just whether they appear.
        assertEquals(List.of("Worldwide", "Worlds", "Would", "Word"), strip(kb, SuggestionKind.ALT));
        typed(kb, "mil");
        assertFalse(strip(kb, SuggestionKind.ALT).contains("Milf"));
        typed(kb, "hen");
        assertFalse(strip(kb, SuggestionKind.ALT).contains("Hentai"));
    }

    @Test
    public void autocorrectFollowsItsSettingAndBackspaceUndoesIt() {
        // Backspace undoing a correction is checked with the backspace_key setting turned on.
        KeyboardDriver kb = open().set("backspace_key", true);
        kb.type("helo ");
        assertEquals("Hello ", kb.text());
        // A backspace right after an autocorrect removes the space and restores the word as it was
        // typed.
        kb.tap(KeyType.BACKSPACE);
        assertEquals("Helo", kb.text());
        // The restored "Helo" stays, while the new typos are still corrected, with the period
        // committing "world".
        kb.type(" helo wrold.");
        assertEquals("Helo helo world.", kb.text());
        kb.field.setText("");
        kb.set("autocorrect", "off");
        kb.type("helo ");
        // With autocorrect off, only the sentence-start capital changes the word.
        assertEquals("Helo ", kb.text());
    }

    @Test
    public void afterASpaceTheStripPredictsTheNextWordOrOffersTheClipboard() {
        KeyboardDriver kb = open();
        kb.type("i ");
        // Predictions are shown in lower case even though the field shows "I".
        assertEquals(List.of("am", "have", "think"), strip(kb, SuggestionKind.PREDICTION).subList(0, 3));
        // Once the clipboard holds text, the next space puts a CLIP item at the front of the
        // strip, ahead of predictions.
        host.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "copied text"));
        kb.type("a ");
        assertEquals(new StripItem("copied text", SuggestionKind.CLIP), kb.strip().get(0));
        kb.tapStrip(0);
        // The clip is inserted as it is, with no space added after it.
        assertEquals("I a copied text", kb.text());
        kb.set("next_word", false);
        // The text is set directly and followed by settle, so the keyboard re-reads the context
        // before the prediction check.
        kb.field.setText("i ");
        kb.settle();
        assertTrue(strip(kb, SuggestionKind.PREDICTION).isEmpty());
    }

    @Test
    public void typedWordsAreLearnedSavedWhenTheKeyboardHidesAndLoadedBack() throws Exception {
        KeyboardDriver kb = open();
        // The file assertion below expects a count of 2 after these three typed occurrences.
        kb.type("zorbix zorbix zorbix ");
        assertEquals("Zorbix zorbix zorbix ", kb.text());
        // Hiding the input view triggers the save. Settle lets any queued work finish before the
        // file is read.
        kb.ime.onFinishInputView(true);
        kb.settle();
        File saved = new File(host.getFilesDir(), "learned_en.txt");
        // Each saved entry is a tab-separated line: the marker "w", the word, and its count.
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).contains("w\tzorbix\t2"));
        // A second driver on the same host reads the same files directory, so the count must come
        // back from the saved file.
        KeyboardDriver again = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT);
        assertEquals(2, again.ime.controller.suggester.model.getWordCount("zorbix"));
        again.type("zorbi");
        assertEquals(List.of("Zorbix"), strip(again, SuggestionKind.CORRECTION));
    }

    @Test
    public void passwordFieldsAndEditorsAskingForPrivacyLearnNothing() {
        // The password variation must stop every word from being counted.
        KeyboardDriver kb = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        kb.type("secret ");
        assertEquals(0, kb.ime.controller.suggester.model.getWordCount("secret"));
        kb.field.setInputType(InputType.TYPE_CLASS_TEXT);
        kb.field.setImeOptions(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        // open restarts input so the new input type and the no-learning flag are read again.
        kb.open();
        kb.type("private ");
        // Checks the capitalized spelling, because the word is committed at the start of the
        // field.
        assertEquals(0, kb.ime.controller.suggester.model.getWordCount("Private"));
    }

    @Test
    public void aLongPressOnASuggestionRemovesTheLearnedWord() {
        KeyboardDriver kb = open();
        kb.type("zorbix zorbix zorbix zorbi");
        int cell = 0;
        assertEquals("zorbix", kb.toolbar.layoutItems().get(cell).text);
        // The toolbar is taken to have a 44 dp button at each end, with the items sharing the
        // width between them.
        float button = 44 * kb.toolbar.getResources().getDisplayMetrics().density;
        // Centre of the chosen cell. For example, with density 1, a width of 400 and 3 items: 44 +
        // (400 - 88) / 3 * 0.5 = 96.
        float x = button + (kb.toolbar.getWidth() - 2 * button) / kb.toolbar.layoutItems().size() * (cell + 0.5f);
        kb.touch(kb.toolbar, MotionEvent.ACTION_DOWN, x, 10);
        // Holding for 700 ms before lifting makes the touch count as a long press rather than a
        // tap.
        kb.wait(700);
        kb.touch(kb.toolbar, MotionEvent.ACTION_UP, x, 10);
        assertEquals(0, kb.ime.controller.suggester.model.getWordCount("zorbix"));
        assertEquals("Removed “zorbix” from learned words", kb.toolbar.hint);
    }

    /**
     * Presses the first letter's key centre, moves in ten even steps to each following key centre,
     * and lifts on the last one. The i-th step lands i tenths of the way; from 100 to 200, step 3
     * is at 130.
     */
    private static void glide(KeyboardDriver kb, String word) {
        KeyTrail from = kb.key(word.substring(0, 1));
        kb.touch(kb.keys, MotionEvent.ACTION_DOWN, from.cx, from.cy);
        for (int j = 1; j < word.length(); j++) {
            KeyTrail to = kb.key(word.substring(j, j + 1));
            for (int i = 1; i <= 10; i++) {
                kb.touch(kb.keys, MotionEvent.ACTION_MOVE, from.cx + (to.cx - from.cx) * i / 10,
                        from.cy + (to.cy - from.cy) * i / 10);
            }
            from = to;
        }
        kb.touch(kb.keys, MotionEvent.ACTION_UP, from.cx, from.cy);
        kb.settle();
    }

    @Test
    public void glidingAcrossLettersCommitsTheBestWordWithASpaceEvenWhenItStartsLeftward() {
        // split_mode "never" keeps the keys in one block, so the key centres match a single
        // layout.
        KeyboardDriver kb = open().set("glide", true).set("split_mode", "never");
        glide(kb, "the");
        assertEquals("The ", kb.text());
        assertEquals(List.of("The"), strip(kb, SuggestionKind.PRIMARY));
        assertFalse(strip(kb, SuggestionKind.ALT).isEmpty());
        glide(kb, "have");
        glide(kb, "people");
        assertEquals("The have people ", kb.text());
        // A short leftward drag from "p" only removes the space that the glide added. No word is
        // committed.
        kb.drag(kb.key("p"), -kb.keys.unitWidth * 0.9f, 0, 80);
        assertEquals("The have people", kb.text());
    }

    @Test
    public void withTextSelectedTheStripOffersTheEditActions() {
        KeyboardDriver kb = open();
        kb.type("one two ");
        // Selects "One", the capitalized first word, which brings up the edit actions.
        kb.field.setSelection(0, 3);
        kb.settle();
        assertEquals(List.of("Cut", "Copy", "Paste", "Select all"), strip(kb, SuggestionKind.ACTION));
        // Cut is at index 0 and removes the selection.
        kb.tapStrip(0);
        assertEquals(" two ", kb.text());
        kb.field.setSelection(1, 4);
        kb.settle();
        // Paste at index 2 replaces "two" with the cut "One".
        kb.tapStrip(2);
        assertEquals(" One ", kb.text());
        kb.field.setSelection(1, 4);
        kb.settle();
        // Copy at index 1 puts " On" on the clipboard. Appending "x" and then choosing Select all
        // checks that the selection spans the whole field, and pasting over it leaves the copied
        // text trimmed to "One".
        kb.tapStrip(1);
        kb.field.setSelection(5);
        kb.field.getText().append("x");
        kb.field.setSelection(0, 1);
        kb.settle();
        kb.tapStrip(3);
        assertEquals(0, kb.field.getSelectionStart());
        assertEquals(kb.text().length(), kb.field.getSelectionEnd());
        kb.tapStrip(2);
        assertEquals("One", kb.text());
    }

    @Test
    public void movingTheCursorEndsTheWordAndBackspaceResumesTheWordAtTheCursor() {
        KeyboardDriver kb = open().set("backspace_key", true);
        kb.type("hello wor");
        // Only the unfinished "wor" is composing; "hello" was committed by the space.
        assertEquals(3, kb.ime.controller.composing.length());
        kb.field.setSelection(2);
        kb.settle();
        // Moving the cursor into earlier text ends the composing word.
        assertEquals(0, kb.ime.controller.composing.length());
        kb.field.setSelection(kb.text().length());
        kb.settle();
        kb.type(" ");
        // A backspace after the space reopens the word before the cursor as composing.
        kb.tap(KeyType.BACKSPACE);
        assertEquals("wor", kb.ime.controller.composing.toString());
        // At least one TYPED or PRIMARY entry must be shown for the resumed word.
        assertFalse(strip(kb, SuggestionKind.TYPED).isEmpty() && strip(kb, SuggestionKind.PRIMARY).isEmpty());
    }
}
