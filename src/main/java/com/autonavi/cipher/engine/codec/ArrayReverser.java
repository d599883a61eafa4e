/*
 * Reverses a byte array in place and returns that same array, so the caller's input is changed.
 */
package com.autonavi.cipher.engine.codec;

public class ArrayReverser {
    public static byte[] reverse(byte[] input) {
        for(int i = 0; i < input.length / 2; ++i) {
            byte temp = input[input.length - i - 1];
            input[input.length - i - 1] = input[i];
            input[i] = temp;
        }

        return input;
    }
}
