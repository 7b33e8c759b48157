/*
 * Robolectric tests for voice typing. They give the app microphone permission and register a fake
 * recognition service, then drive the keyboard's recognizer through Robolectric's speech
 * recognizer shadow: partial results, final results and errors. After each event, the tests check
 * the field text, the toolbar's mic state and hint, and the language tag, retry timing and
 * recognizer replacement that the keyboard uses.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import java.util.ArrayList;
import java.util.List;
import keyboard.KeyType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The application object owns the shadowed permissions, the package manager and the record of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A resolvable RecognitionService is what lets the keyboard find a recognizer. Without it, the
     * mic reports that no recognizer is installed.
     */
    private void installRecognizer() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "speech.engine";
        info.serviceInfo.name = "speech.engine.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    /** Opens the keyboard with the microphone allowed and a recognizer installed, and taps the mic key. */
    private KeyboardDriver listening() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognizer();
        KeyboardDriver kb = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT);
        kb.tap(KeyType.MIC);
        return kb;
    }

    /**
     * Always fetches the newest recognizer, because the keyboard may replace it after an error.
     */
    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Builds a results bundle with exactly one recognition candidate.
     */
    private static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    @Test
    public void theMicNeedsPermissionAndARecognizer() {
        KeyboardDriver kb = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT);
        // Without permission, the mic shows a hint and opens settings with the request_mic extra
        // instead of listening.
        kb.tap(KeyType.MIC);
        assertEquals("Allow the microphone to use voice typing", kb.toolbar.hint);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("request_mic", false));
        // Permission alone is not enough; with no recognizer registered, dictation must stay off.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        kb.tap(KeyType.MIC);
        assertEquals("No speech recognizer installed on this device", kb.toolbar.hint);
        assertFalse(kb.toolbar.micActive);
    }

    @Test
    public void theMicKeyAndToolbarMicStartListeningInTheKeyboardsLanguage() {
        KeyboardDriver kb = listening();
        assertTrue(kb.toolbar.micActive);
        assertTrue(kb.keys.getMicActive());
        // The keyboard's "en" is sent to the recognizer as the tag "en-US".
        assertEquals("en-US", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        kb.tap(KeyType.MIC);
        assertFalse(kb.toolbar.micActive);
        kb.set("language", "pt");
        // Toolbar action 2 is the toolbar mic, and it starts listening again in the current
        // language.
        kb.toolbarAction(2);
        assertTrue(kb.toolbar.micActive);
        // "pt" is sent as "pt-BR".
        assertEquals("pt-BR", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void partialResultsShowAsComposingTextAndFinalResultsAreFormatted() {
        KeyboardDriver kb = listening();
        // The earlier text ends a sentence, so dictated text gets a leading space and a capital.
        kb.field.setText("Done.");
        kb.field.setSelection(5);
        kb.settle();
        // Spoken punctuation is converted even in partial results, while voiceText keeps the raw
        // words.
        recognizer().triggerOnPartialResults(heard("hello comma"));
        kb.settle();
        assertEquals("Done. Hello,", kb.text());
        assertEquals("hello comma", kb.toolbar.voiceText);
        // The final result replaces the partial one rather than being added after it.
        recognizer().triggerOnResults(heard("hello comma how are you question mark"));
        kb.settle();
        assertEquals("Done. Hello, how are you?", kb.text());
        // With voice commands off, "new line" is written as words, capitalized after the question
        // mark.
        kb.set("voice_commands", false);
        kb.tap(KeyType.MIC);
        recognizer().triggerOnResults(heard("new line"));
        kb.settle();
        assertEquals("Done. Hello, how are you? New line", kb.text());
    }

    @Test
    public void keepListeningRestartsUntilTheSilenceRunsOut() {
        KeyboardDriver kb = listening();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        recognizer().triggerOnResults(heard("one"));
        Intent before = recognizer().getLastRecognizerIntent();
        // After a result, listening restarts with a new intent within 300 ms, on the same
        // recognizer object.
        kb.wait(300);
        assertNotSame(before, recognizer().getLastRecognizerIntent());
        assertSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(kb.toolbar.micActive);
        // After 21 seconds with no speech, the next timeout ends dictation. The committed text has
        // no trailing space.
        kb.wait(21000);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        kb.settle();
        assertFalse(kb.toolbar.micActive);
        assertEquals("One", kb.text());
    }

    @Test
    public void withoutKeepListeningOneResultEndsDictation() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognizer();
        // voice_continuous set to false stops the automatic restart after a result.
        KeyboardDriver kb = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT).set("voice_continuous", false);
        kb.tap(KeyType.MIC);
        recognizer().triggerOnResults(heard("one"));
        kb.settle();
        assertFalse(kb.toolbar.micActive);
    }

    @Test
    public void errorsRetryWithBackOffsOrEndWithTheirMessage() {
        KeyboardDriver kb = listening();
        Intent first = recognizer().getLastRecognizerIntent();
        // A no-match error is retried after a delay between 250 and 350 ms, since the intent
        // changes only after the extra 100 ms.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        kb.wait(250);
        assertSame(first, recognizer().getLastRecognizerIntent());
        kb.wait(100);
        assertNotSame(first, recognizer().getLastRecognizerIntent());
        // With the offline default, a network error ends dictation at once with its message.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        kb.settle();
        assertFalse("the on-device recognizer has no network to wait for", kb.toolbar.micActive);
        assertEquals("Voice needs a connection or an offline language pack", kb.toolbar.hint);

        // With voice_offline off, two network errors are retried with about 550 ms of back-off,
        // and the third ends dictation.
        kb = new KeyboardDriver(host, InputType.TYPE_CLASS_TEXT).set("voice_offline", false);
        kb.tap(KeyType.MIC);
        for (int i = 0; i < 2; i++) {
            recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
            kb.wait(550);
            assertTrue(kb.toolbar.micActive);
        }
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        kb.settle();
        assertFalse(kb.toolbar.micActive);

        kb.tap(KeyType.MIC);
        SpeechRecognizer busy = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A busy error makes the keyboard create a different recognizer within 400 ms.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        kb.wait(400);
        assertNotSame("a busy recognizer is replaced", busy, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // A permission error ends dictation and shows a settings hint.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        kb.settle();
        assertEquals("Allow microphone access in ObdeRia settings", kb.toolbar.hint);
        assertFalse(kb.toolbar.micActive);
    }

    @Test
    public void anotherKeyStopsDictationAndKeepsWhatWasHeard() {
        KeyboardDriver kb = listening();
        recognizer().triggerOnPartialResults(heard("good morning"));
        kb.settle();
        // Tapping a letter stops dictation and commits the partial text, and the letter follows it
        // with no space.
        kb.tap(kb.key("a"));
        assertFalse(kb.toolbar.micActive);
        assertNull(kb.toolbar.voiceText);
        assertEquals("Good morninga", kb.text());
    }
}
