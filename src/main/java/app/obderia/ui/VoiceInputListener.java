package app.obderia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.InputConnection;

import app.obderia.ObdeRiaService;
import suggest.PunctuationFormatter;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Bridges the system {@link SpeechRecognizer} onto the keyboard. It prefers an <b>on-device</b>
 * recogniser when one is available, with a network fallback, shows partial results as composing text,
 * and restarts across pauses while dictation stays active.
 */
public final class VoiceInputListener implements RecognitionListener {

    public final ObdeRiaService service;
    public final ObdeRiaService keyboard;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SpeechRecognizer recognizer;

    /** BCP-47 locale tag, e.g. {@code en-US} / {@code uk-UA}. */
    public String language = "en-US";

    /** Keep listening across pauses. */
    public boolean continuous = true;

    /** Prefer the on-device recogniser (API 33+) when possible. */
    public boolean preferOffline = true;

    /** How long a session may go without speech before dictation ends. */
    public long maxQuietMs = 20000L;

    /** Time of the last heard speech or result. */
    public long lastSpeechMs;
    /**
     * retryCount counts sessions that heard nothing and drives the silence back-off. errorStreak
     * counts other errors in a row and resets on any result or non-blank partial.
     */
    public int retryCount;
    public int errorStreak;
    /**
     * True from startListening until the first onResults or onError for that session. Later
     * callbacks for the same session are ignored.
     */
    public boolean awaitingResult;
    public boolean listening;
    public boolean onDevice;
    /** Last partial the recogniser reported — flushed to the field if the session ends without a final. */
    public String partialText = "";

    public VoiceInputListener(ObdeRiaService service, ObdeRiaService keyboard) {
        this.service = service;
        this.keyboard = keyboard;
    }

    // ---------------------------------------------------------------------------------- lifecycle

    /**
     * Commits any dangling partial and tells the keyboard dictation finished.
     * {@code error} null = a clean stop/commit, non-null = surface it as a banner.
     */
    public void finishWithMessage(String error) {
        // Cleared first so that queued restarts and late callbacks see dictation as stopped.
        listening = false;
        handler.removeCallbacksAndMessages(null);
        commitPartialText();
        keyboard.setVoiceState(false,  error);
    }

    /** Inserts whatever partial was showing when the session ended without a final (e.g. a timeout). */
    public void commitPartialText() {
        String partial = partialText;
        partialText = "";
        if (!StringsKt.isBlank(partial)) {
            keyboard.commitVoiceText(partial);
        }
    }

    public void startListening() {
        // Restarts queued before a stop arrive here and are dropped.
        if (!listening) return;
        SpeechRecognizer r = recognizer;
        if (r == null) {
            // Create lazily so we can prefer creating on-device whenever it is available;
            // otherwise (API <33 or unsupported) stay network.
            onDevice = preferOffline && Build.VERSION.SDK_INT >= 33
                    && SpeechRecognizer.isOnDeviceRecognitionAvailable(service);
            r = onDevice
                    ? SpeechRecognizer.createOnDeviceSpeechRecognizer(service)
                    : SpeechRecognizer.createSpeechRecognizer(service);
            r.setRecognitionListener(this);
            recognizer = r;
        }
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        i.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline);
        i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, service.getPackageName());
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // Silence and length timers that decide when an utterance ends.
        i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000L);
        i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 3000L);
        i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 8000L);
        if (Build.VERSION.SDK_INT >= 33) {
            // Ask for punctuation/capitalization as part of the formatted result.
            i.putExtra(RecognizerIntent.EXTRA_ENABLE_FORMATTING,
                    RecognizerIntent.FORMATTING_OPTIMIZE_QUALITY);
        }
        // Clears the previous session's partial so that a later flush cannot commit it a second
        // time.
        partialText = "";
        awaitingResult = true;
        try {
            r.startListening(i);
        } catch (Exception e) {
            destroyRecognizer(onDevice);
            restartAfter(400);
        }
    }

    /** Tears down the recogniser so the next start creates a fresh one. On-device failures disable it. */
    public void destroyRecognizer(boolean onDeviceFailed) {
        try {
            if (recognizer != null) recognizer.destroy();
        } catch (Exception ignored) {
        }
        recognizer = null;
        if (onDeviceFailed) preferOffline = false;   // fall back to network next time
    }

    public void restartAfter(long delayMs) {
        // At most one restart is queued; a new restart replaces any earlier one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new BackgroundTask2(1, this), delayMs);
    }

    /** Stops any in-flight session, keeping the partial shown so far, and ends dictation. */
    public void cancel() {
        // A second cancel, or a cancel after dictation ended, does nothing.
        if (!listening) return;
        listening = false;
        handler.removeCallbacksAndMessages(null);
        commitPartialText();
        try {
            if (recognizer != null) recognizer.cancel();
        } catch (Exception ignored) {
        }
        keyboard.setVoiceState(false, null);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        lastSpeechMs = SystemClock.uptimeMillis();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // rmsdB roughly ranges -2 (quiet) to ~10 (loud); normalize to 0..1 for the mic indicator.
        float level = (rmsdB + 2f) / 12f;
        if (level < 0f) level = 0f;
        if (level > 1f) level = 1f;
        ToolbarView toolbar = keyboard.toolbar;
        if (toolbar != null) toolbar.setMicLevel(level);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // ERROR_CLIENT is handled even after the session has already reported a result. Any other
        // error arriving late is ignored.
        if (!awaitingResult && error != SpeechRecognizer.ERROR_CLIENT) return;
        awaitingResult = false;
        // The partial is committed before the listening check, so words spoken before a stop are
        // kept.
        commitPartialText();

        if (!listening) return;

        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            // Nothing was heard. Retry quietly with a growing back-off, but stop after a sustained
            // quiet stretch so an open-but-silent mic doesn't run forever.
            retryCount++;
            long quietFor = SystemClock.uptimeMillis() - lastSpeechMs;
            if (!continuous || quietFor > maxQuietMs) {
                finishWithMessage(null);
            } else {
                // Back-off is 300 ms times retryCount, capped at 1500: 1 gives 300, 3 gives 900, 5
                // or more gives 1500. retryCount resets only on a non-blank final result.
                restartAfter(Math.max(300, Math.min(1500, 300L * retryCount)));
            }
            return;
        }

        errorStreak++;
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                // Network errors are retried twice, and only with the network recogniser. An
                // on-device network error ends dictation at once.
                if (!onDevice && errorStreak <= 2) {
                    restartAfter(500);
                } else {
                    finishWithMessage("Voice needs a connection or an offline language pack");
                }
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                destroyRecognizer(false);
                if (errorStreak <= 4) restartAfter(350);
                else finishWithMessage("Voice recognizer is busy");
                break;
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                destroyRecognizer(false);
                // Growing delay: 1500, 3000 and 4500 ms for streaks 1 to 3.
                if (errorStreak <= 3) restartAfter(1500L * errorStreak);
                else finishWithMessage("Voice recognizer is busy, try again in a moment");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                // Delays of 400, 800, 1200 and 1600 ms; the fifth error in a row ends dictation.
                if (errorStreak <= 4) restartAfter(400L * errorStreak);
                else finishWithMessage("Voice input stopped");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                finishWithMessage("Allow microphone access in ObdeRia settings");
                break;
            default:
                // Offline mode can fail opaquely; retry with the online recogniser.
                if (onDevice) {
                    destroyRecognizer(true);
                    restartAfter(200);
                } else if (errorStreak <= 2) {
                    destroyRecognizer(false);
                    restartAfter(400);
                } else {
                    finishWithMessage("Voice input error (" + error + ")");
                }
                break;
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Duplicate results, or results after an error for the same session, are ignored.
        if (!awaitingResult) return;
        awaitingResult = false;
        String text = "";
        if (results != null) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String best = matches != null ? CollectionsKt.first(matches) : null;
            if (best != null) text = best;
        }
        if (!StringsKt.isBlank(text)) {
            partialText = "";   // the partial is being converted into this final
            lastSpeechMs = SystemClock.uptimeMillis();
            retryCount = 0;
            keyboard.commitVoiceText(text);
        } else {
            retryCount++;
            commitPartialText();   // nothing final came through — keep what the partial showed
        }
        // Any result, even an empty one, ends the error streak.
        errorStreak = 0;

        // In continuous mode, start the next session after a breath so dictation stays open across
        // pauses, until it has been quiet for too long.
        long quietFor = SystemClock.uptimeMillis() - lastSpeechMs;
        boolean shouldContinue = listening
                && continuous
                && quietFor <= maxQuietMs;
        if (shouldContinue) {
            // 250 ms after recognised words; otherwise the same back-off as silent errors.
            long delay = !StringsKt.isBlank(text) ? 250 : Math.max(300, Math.min(1500, 300L * retryCount));
            restartAfter(delay);
        } else {
            finishWithMessage(null);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (!listening || !awaitingResult || partialResults == null) return;
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String text = matches != null ? CollectionsKt.first(matches) : null;
        // Blank partials are skipped so they never overwrite a non-blank one.
        if (text == null || StringsKt.isBlank(text)) return;
        partialText = text;
        lastSpeechMs = SystemClock.uptimeMillis();
        errorStreak = 0;
        if (text.length() != 0) {
            ToolbarView toolbar = keyboard.toolbar;
            if (toolbar != null) toolbar.setVoiceText(text);
            // Show the partial in the text field as a live composing region, formatted to fit the text
            // before it.
            InputController logic = keyboard.controller;
            String lang = keyboard.getPrefs().getLanguage();
            SharedPreferences prefs = keyboard.getPrefs().prefs;
            String formatted = PunctuationFormatter.formatText(text, lang, prefs.getBoolean("voice_commands", true));
            InputConnection connection = logic.service.getCurrentInputConnection();
            if (connection != null) {
                String composing = PunctuationFormatter.prepareInsertion(logic.getContextBefore(), formatted,
                        logic.autoCapitalize);
                // A newCursorPosition of 1 places the caret just after the composing text.
                connection.setComposingText(composing, 1);
                int length = composing.length();
                // Kept at least 1 even if formatting leaves the composing text empty.
                logic.composingLength = length >= 1 ? length : 1;
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
