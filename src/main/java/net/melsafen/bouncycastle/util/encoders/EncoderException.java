/*
 * An unchecked exception that keeps the message and the cause of the failure; callers need not
 * declare it.
 */
package net.melsafen.bouncycastle.util.encoders;

/** Thrown by Hex when the encoder fails (bcprov's own EncoderException cannot be made outside its package). */
public class EncoderException extends IllegalStateException {
    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
