/*
 * Encrypts blocks of 32-bit words using rounds of key-dependent mixing. Bytes are packed
 * little-endian into an int array with padding. encryptInts or decryptInts then transform the
 * words in place, and the ints are unpacked back to bytes. After that, xxteaDecrypt strips
 * trailing padding, taking the pad length from the last positive byte.
 */
package com.autonavi.cipher.engine.codec;

public class XxteaCipher {
    public static byte[] xxteaEncrypt(byte[] data, byte[] key) {
        // Empty data is returned unchanged.
        return data.length == 0 ? data : toByteArray(encryptInts(toIntArray(data, false), toIntArray(key, false)), false);
    }

    public static byte[] xxteaDecrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        } else {
            byte[] ret = toByteArray(decryptInts(toIntArray(data, true), toIntArray(key, true)), false);
            if (ret != null) {
                // Scans from the end for the first positive byte and treats it as the pad count.
                // For 5 data bytes followed by 3,3,3, i is 7 and the new length is 7 - 3 + 1 = 5.
                for(int i = ret.length - 1; i > 0; --i) {
                    if (ret[i] > 0) {
                        byte[] newRet = new byte[i - ret[i] + 1];
                        System.arraycopy(ret, 0, newRet, 0, newRet.length);
                        ret = newRet;
                        break;
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Arrays with fewer than two words are returned unchanged. Only four key words are ever read,
     * because p & 3 ^ e is always 0 to 3. A shorter key is zero-filled into a new array, so the
     * caller's key array is not changed.
     */
    public static int[] encryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        } else {
            if (k.length < 4) {
                int[] key = new int[4];
                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            int z = v[n];
            int y = v[0];
            int delta = -1640531527;
            int sum = 0;

            // The round count drops as the array grows: 2 words give 6 + 52 / 2 = 32 rounds.
            for(int q = 6 + 52 / (n + 1); q > 0; --q) {
                sum += delta;
                int e = sum >>> 2 & 3;

                int p;
                for(p = 0; p < n; ++p) {
                    y = v[p + 1];
                    z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                }

                y = v[0];
                z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }

            return v;
        }
    }

    public static int[] decryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        } else {
            if (k.length < 4) {
                int[] key = new int[4];
                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            int z = v[n];
            int y = v[0];
            int delta = -1640531527;
            int q = 6 + 52 / (n + 1);

            // Starts from the sum that encryption ended on, q times delta with int wraparound. It
            // steps back to zero, running the same number of rounds with the words in reverse
            // order.
            for(int sum = q * delta; sum != 0; sum -= delta) {
                int e = sum >>> 2 & 3;

                int p;
                for(p = n; p > 0; --p) {
                    z = v[p - 1];
                    y = v[p] -= (y ^ sum) + (k[p & 3 ^ e] ^ z) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
                }

                z = v[n];
                y = v[0] -= (y ^ sum) + (k[0 ^ e] ^ z) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
            }

            return v;
        }
    }

    /**
     * Every word starts as four copies of the pad count n, which is 1 to 4, and data bytes then
     * overwrite their slots. Without includeLength there is always a trailing word: 5 bytes give n
     * = 3 and 2 words, and 8 bytes give n = 4 and 3 words with the last word all 4s. With
     * includeLength, the word count is the byte length rounded up to whole words.
     */
    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = 4 - data.length % 4;
        int j = includeLength
                ? ((data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1)
                : data.length / 4 + 1;
        int[] result = new int[j];

        // every word starts filled with the padding count
        for(j = 0; j < result.length; ++j) {
            result[j] = (n << 24) + (n << 16) + (n << 8) + n;
        }

        int i = 0;

        for(int length = data.length; i < length; ++i) {
            // Byte i goes in word i / 4 at bit offset (i % 4) * 8, which is little-endian order.
            int bias = (i & 3) << 3;
            result[i >>> 2] &= ~(255 << bias);
            result[i >>> 2] |= (255 & data[i]) << bias;
        }

        return result;
    }

    /**
     * Unpacks every word to four bytes, low byte first. With includeLength, the last word sets the
     * output length, and null is returned if that length exceeds the bytes available.
     */
    private static byte[] toByteArray(int[] v, boolean includeLength) {
        int n = v.length << 2;
        int nout = n;
        if (includeLength) {
            nout = v[v.length - 1];
            if (nout > n) {
                return null;
            }
        }

        int i = n - 1;

        byte[] result;
        for(result = new byte[nout]; i >= 0; --i) {
            if (i < result.length) {
                result[i] = (byte)(v[i >>> 2] >>> ((i & 3) << 3) & 255);
            }
        }

        return result;
    }
}
