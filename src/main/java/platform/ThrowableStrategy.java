package platform;

/** How a platform adds a suppressed exception to its cause. */
public abstract class ThrowableStrategy {
    public abstract void addSuppressed(Throwable cause, Throwable exception);
}
