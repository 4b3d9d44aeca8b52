/*
 * Attaches one throwable to another as suppressed, first requiring both arguments to be non-null
 * through the shared null-check helper.
 */
package app.util;

import platform.ThrowableStrategy;
import checks.NullChecks;

public class SuppressedExceptionStrategy extends ThrowableStrategy {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        NullChecks.checkNotNull(cause, "cause");
        NullChecks.checkNotNull(exception, "exception");
        cause.addSuppressed(exception);
    }
}
