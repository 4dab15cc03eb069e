/*
 * Applies an RC4 keystream to a byte array, keyed with the string that AffineJNI.getPbkey returns,
 * read once at class load. XOR with the same keystream undoes itself, so encrypt also reverses its
 * own output.
 */
package app.liveness.util;

import cn.linkface.liveness.transformation.AffineJNI;

public class PbKeyCipher {

    static class Rc4Cipher {
        private final byte[] sbox = new byte[256];
        private final byte[] keyBytes = new byte[256];
        private final int keyLength;

        public Rc4Cipher(byte[] keyBytes) {
            // Keys outside 1..256 bytes throw IllegalArgumentException; shorter keys are repeated
            // to fill 256 entries.
            if (keyBytes.length >= 1 && keyBytes.length <= 256) {
                this.keyLength = keyBytes.length;

                for(int i = 0; i < 256; ++i) {
                    this.sbox[i] = (byte)i;
                    this.keyBytes[i] = keyBytes[i % this.keyLength];
                }

                int j = 0;

                for(int i = 0; i < 256; ++i) {
                    // Bytes are signed, so the sum can be negative, but the mask still gives the
                    // right index. With sbox[i] = -56 (200), j = 10 and key byte 5, the result is
                    // -41 & 255 = 215, which equals (10+200+5) mod 256.
                    j = j + this.sbox[i] + this.keyBytes[i] & 255;
                    byte x = this.sbox[i];
                    this.sbox[i] = this.sbox[j];
                    this.sbox[j] = x;
                }

            } else {
                throw new IllegalArgumentException("key must be between 1 and 256 bytes");
            }
        }

        public byte[] process(byte[] input) {
            return transform(input);
        }

        public byte[] transform(byte[] input) {
            byte[] output = new byte[input.length];

            int i = 0;
            int j = 0;

            // The box is permuted in place, so an instance's keystream depends on earlier calls.
            // encrypt builds a new cipher each time so that it starts from the key state.
            for(int k = 0; k < input.length; ++k) {
                i = i + 1 & 255;
                j = j + this.sbox[i] & 255;
                byte x = this.sbox[i];
                this.sbox[i] = this.sbox[j];
                this.sbox[j] = x;
                byte y = this.sbox[this.sbox[i] + this.sbox[j] & 255];
                output[k] = (byte)(input[k] ^ y);
            }

            return output;
        }
    }

    private static final String pbKey = AffineJNI.getPbkey();

    public static byte[] encrypt(byte[] data) {
        Rc4Cipher cipher = new Rc4Cipher(pbKey.getBytes());
        return cipher.process(data);
    }
}
