package app.error;

/**
 * Raised by CryptoHelper when a key cannot be derived or a cipher operation fails.
 */
public class CryptoException extends Exception {
    public CryptoException() {
        super("Encryption failed");
    }
}
