/*
 * Checks that decode recovers a long UTF-8 text from bytes built by encode, which undoes decode's
 * steps in reverse order. The text is laid into 1000-byte blocks with 24 '#' bytes after each,
 * xored with maskBytes, shuffled within each 1024-byte block, then xored with xorKeyBytes. encode
 * reads the decoder's arrays when it is called, so the second test must set its own arrays first.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

/**
 * Tests ByteStringDecoder on input built by undoing its steps for the key it holds.
 */
public class ByteStringDecoderTest {

    // over two blocks of text, multi-byte UTF-8 characters, ending in a short block
    private static final String TEXT = new String(new char[60]).replace("\0", "Grüße, café — 5 €! ");

    @Test
    public void decodesTextWithPlaceholderKey() {
        ByteStringDecoder decoder = new ByteStringDecoder();
        assertEquals(TEXT, decoder.decode(encode(decoder, TEXT)));
    }

    @Test
    public void decodesTextWithOwnKeyAndPermutation() {
        ByteStringDecoder decoder = new ByteStringDecoder();
        // non-zero keys and a real permutation of 0..1023
        for (int j = 0; j < 1024; j++) {
            decoder.xorKeyBytes[j] = (byte) (7 * j + 1);
            decoder.maskBytes[j] = (byte) (13 * j + 5);
            // Because 5 and 1024 share no factor, this is a permutation: for example, j=205 gives
            // 1028 mod 1024 = 4.
            decoder.permutationIndex[j] = (5 * j + 3) % 1024;
        }
        assertEquals(TEXT, decoder.decode(encode(decoder, TEXT)));
    }

    /** Builds encoded input: decode's steps undone in reverse order. */
    private static byte[] encode(ByteStringDecoder decoder, String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Each started 1000-byte block gets 24 padding bytes, so 1150 text bytes make 2 blocks and
        // 1198 bytes.
        byte[] data = new byte[plain.length + (plain.length + 999) / 1000 * 24];
        // 1000 bytes of text to a block, then 24 padding bytes of '#'
        Arrays.fill(data, (byte) '#');
        for (int p = 0; p < plain.length; p++) {
            // Byte p=1000 lands at 1024, the start of the second block.
            data[p + p / 1000 * 24] = plain[p];
        }
        xor(data, decoder.maskBytes);
        // permute each block: decode's swaps, run from position 0 up
        for (int start = 0; start < data.length; start += 1024) {
            // Only the final block can be shorter, for example 1198 - 1024 = 174 bytes.
            int m = Math.min(1024, data.length - start);
            int[] swaps = new int[1024];
            int k = 0;
            // Keeps the indices below m, in permutation order, so every swap stays inside a short
            // block.
            for (int index : decoder.permutationIndex) {
                if (index < m) {
                    swaps[k++] = index;
                }
            }
            for (int j = 0; j < m; j++) {
                byte temp = data[start + j];
                data[start + j] = data[start + swaps[j]];
                data[start + swaps[j]] = temp;
            }
        }
        xor(data, decoder.xorKeyBytes);
        return data;
    }

    /** Xors data[c - 1] with key[c mod 1024], as decode does. */
    private static void xor(byte[] data, byte[] key) {
        for (int c = 1; c <= data.length; c++) {
            // Byte 0 uses key[1], and byte 1023 wraps to key[0].
            data[c - 1] ^= key[c % 1024];
        }
    }
}
