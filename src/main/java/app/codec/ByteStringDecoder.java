package app.codec;

import java.io.UnsupportedEncodingException;

/**
 * Decodes obfuscated byte data into a UTF-8 string.
 */
public class ByteStringDecoder {

    // key material placeholder
    byte[] maskBytes = new byte[1024];

    // key material placeholder
    int[] permutationIndex = new int[1024];

    byte[] reserveBytes = {-112, -25, 24, 84, -84, -19, 122, -22, -101, -55, 18, 71, -15, -21,
            -84, 58, -115, 54, 5, -59, -30, -48, 31, -64};

    // key material placeholder
    byte[] xorKeyBytes = new byte[1024];


    /**
     * Removes both xor layers and the per-block permutation in place, then drops the
     * last 24 bytes of every 1024-byte block and returns the rest as UTF-8.
     *
     * @param data encoded bytes, modified in place
     * @return decoded data as string
     */
    public String decode(byte[] data) {
        int paddingLength = 24;
        int i;
        int blockLength;
        int position;
        int keptCount;
        int blockStart;
        int m;
        int j;

        int dataLength = data.length;
        int[] swapIndices = new int[1024];
        int GRP_SIZE = 1024;

        // remove the outer xor layer
        for (int c = 1; c <= dataLength; c++) {
            m = c;
            while (m >= GRP_SIZE) {
                m = m - GRP_SIZE;
            }
            // The key index is c mod 1024 with c starting at 1, so data[0] uses key[1] and
            // data[1023] uses key[0].
            data[c - 1] ^= xorKeyBytes[m];
        }

        // undo the permutation inside each block
        i = 0;
        while (i < dataLength) {
            m = dataLength - i;
            if (m > GRP_SIZE) {
                m = GRP_SIZE;
            }
            keptCount = 0;
            // A short final block keeps only the permutation entries below its length, in their
            // original order.
            for (j = 0; j <= GRP_SIZE - 1; j++) {
                if (this.permutationIndex[j] < m) {
                    swapIndices[keptCount] = permutationIndex[j];
                    keptCount = keptCount + 1;
                }
            }

            // Swaps run from the highest position down to 0; each swap sees the results of the
            // ones before it.
            while (--m >= 0) {
                byte tempDataByte = data[m + i];
                int swapIndex = swapIndices[m];
                data[m + i] = data[swapIndex + i];
                data[swapIndex + i] = tempDataByte;
            }
            i = i + GRP_SIZE;
        }


        // remove the inner xor layer
        for (i = 1; i <= dataLength; i++) {
            m = i;
            while (m >= GRP_SIZE) {
                m = m - GRP_SIZE;
            }
            data[i - 1] = (byte) (data[i - 1] ^ maskBytes[m]);
        }


        // copy everything except the padding at the end of each block
        byte[] rawStringData = new byte[dataLength - ((dataLength - 1) / GRP_SIZE * paddingLength + paddingLength)];
        i = 0;
        position = 0;
        while (position < dataLength) {
            blockStart = position / GRP_SIZE * GRP_SIZE;
            blockLength = dataLength - blockStart;
            if (blockLength > GRP_SIZE) {
                blockLength = GRP_SIZE;
            }
            // A short final block loses its own last 24 bytes.
            if (position < (blockStart + blockLength - paddingLength)) {
                rawStringData[i] = data[position];
                i = i + 1;
            }
            position = position + 1;
        }

        String result;
        try {
            result =  new String(rawStringData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = "error while decoding";
        }

        return result;
    }
}
