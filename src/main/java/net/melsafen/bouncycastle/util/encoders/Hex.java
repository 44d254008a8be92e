/*
 * Turns bytes into their hex text as bytes, using one shared HexEncoder that writes into an
 * in-memory stream.
 */
package net.melsafen.bouncycastle.util.encoders;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.util.encoders.Encoder;
import org.bouncycastle.util.encoders.HexEncoder;

public class Hex {
    private static final Encoder ENCODER = new HexEncoder();

    public static byte[] encode(byte[] data) {
        // Encodes the whole array. A null array throws NullPointerException here.
        return encode(data, 0, data.length);
    }

    public static byte[] encode(byte[] data, int offset, int length) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            ENCODER.encode(data, offset, length, stream);
            return stream.toByteArray();
        } catch (Exception e) {
            // Any failure from the encoder or the stream is rethrown as EncoderException, with the
            // message and cause kept.
            throw new EncoderException("exception encoding Hex string: " + e.getMessage(), e);
        }
    }
}
