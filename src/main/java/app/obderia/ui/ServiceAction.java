package app.obderia.ui;

import app.obderia.ObdeRiaService;
import app.util.Unit;
import k.Function0;
import l.Intrinsics;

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
                    InputController inputController = this.service.logic;
                    // Throws instead of proceeding when logic has not been assigned yet.
                    if (inputController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("logic");
                        throw null;
                    }
                    inputController.deleteBackward();
                    return Unit.INSTANCE;
                }
                // Index 1 and any other value do the same thing: refresh the keyboard.
                case 1: {
                    int zero = ObdeRiaService.ZERO;
                    this.service.refreshKeyboard();
                    return Unit.INSTANCE;
                }
                default: {
                    int zero = ObdeRiaService.ZERO;
                    this.service.refreshKeyboard();
                    return Unit.INSTANCE;
                }
            }
        }
}
