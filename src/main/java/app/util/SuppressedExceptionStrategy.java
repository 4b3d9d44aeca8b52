package app.util;

import platform.ThrowableStrategy;
import checks.NullChecks;

public class SuppressedExceptionStrategy extends ThrowableStrategy {
    @Override
    public final void addSuppressed(Throwable throwable1, Throwable throwable2) {
        NullChecks.checkNotNull(throwable1, "cause");
        NullChecks.checkNotNull(throwable2, "exception");
        throwable1.addSuppressed(throwable2);
    }
}
