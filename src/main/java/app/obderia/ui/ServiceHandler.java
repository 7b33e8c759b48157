package app.obderia.ui;

import app.obderia.ObdeRiaService;
import app.util.Unit;
import kotlin.jvm.functions.Function1;
import keyboard.KeyIndex;
import kotlin.jvm.internal.Intrinsics;
import suggest.WordSuggester;

/**
 * One-argument callback on the service. Index 0 takes a WordSuggester, and other indices take the
 * String to commit. A wrong argument type fails at the cast, and a null one fails at the parameter
 * check.
 */
public final class ServiceHandler implements Function1 {
        public final int index;
        public final ObdeRiaService service;

        public ServiceHandler(ObdeRiaService obdeRiaService, int n) {
            this.index = n;
            this.service = obdeRiaService;
        }

        @Override public final Object invoke(Object p0) {
            switch (this.index) {
                case 0: {
                    WordSuggester e = (WordSuggester) p0;
                    Intrinsics.checkNotNullParameter(e, "e");
                    // Only install the suggester if its language is still the current one.
                    Preferences prefs = this.service.getPrefs();
                    String language = prefs.getLanguage();
                    // A suggester whose language no longer matches is dropped without being
                    // installed, and nothing else changes.
                    if (e.language.equals(language)) {
                        InputController inputController = this.service.controller;
                        // controller is re-read for each use, and every read throws while it is
                        // unassigned.
                        if (inputController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                        inputController.suggester = e;
                        KeyIndex keyIndex = this.service.keyIndex;
                        // Without a key index, the suggester is installed with no locale applied
                        // from the keyboard.
                        if (keyIndex != null) {
                            e.setKeyIndex(keyIndex);
                        }
                        // Recompute the suggestions now that the new suggester is in place.
                        InputController inputController2 = this.service.controller;
                        if (inputController2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                        inputController2.updateSuggestions();
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    String it = (String) p0;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Commit the picked text, then refresh the keyboard
                    InputController inputController3 = this.service.controller;
                    if (inputController3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    inputController3.commitTyped(it);
                    // The refresh runs only after the text is committed.
                    this.service.resetOverlays();
                    return Unit.INSTANCE;
                }
                // The same commit as index 1, but with no keyboard refresh afterwards.
                default: {
                    String it2 = (String) p0;
                    Intrinsics.checkNotNullParameter(it2, "it");
                    InputController inputController4 = this.service.controller;
                    if (inputController4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    inputController4.commitTyped(it2);
                    return Unit.INSTANCE;
                }
            }
        }
}
