package app.obderia.ui;

import app.obderia.ObdeRiaService;
import app.util.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Zero-argument callback bound to the service. The index picks the action, and every case returns
 * Unit.INSTANCE.
 */
public final class ServiceAction implements Function0 {
        public final int index;
        public final ObdeRiaService service;

        public ServiceAction(ObdeRiaService obdeRiaService, int n) {
            this.index = n;
            this.service = obdeRiaService;
        }

        @Override public final Object invoke() {
            switch (this.index) {
                case 0: {
                    InputController inputController = this.service.controller;
                    // Throws instead of proceeding when controller has not been assigned yet.
                    if (inputController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    inputController.deleteBackward();
                    return Unit.INSTANCE;
                }
                // Index 1 and any other value do the same thing: refresh the keyboard.
                case 1: {
                    this.service.resetOverlays();
                    return Unit.INSTANCE;
                }
                default: {
                    this.service.resetOverlays();
                    return Unit.INSTANCE;
                }
            }
        }
}
