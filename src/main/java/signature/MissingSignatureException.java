package signature;

/** The APK has no APK Signing Block. */
public class MissingSignatureException extends Exception {
    public MissingSignatureException(String message) {
        super(message);
    }
}
