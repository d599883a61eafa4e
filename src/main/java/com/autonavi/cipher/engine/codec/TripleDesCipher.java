/*
 * Holds two separate encryption paths. desEncryptHex applies Triple DES to text encoded as GBK and
 * returns the result as uppercase hex with no separators. encrypt and decrypt wrap the shared
 * ByteCodec encryptor and decryptor with an in-place byte reversal. encrypt reverses after
 * encrypting and decrypt reverses before decrypting, so each undoes the other's steps in the
 * opposite order.
 */
package com.autonavi.cipher.engine.codec;

import com.autonavi.net.codec.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. The transformation names only the algorithm, so mode and
     * padding are the provider's defaults.
     */
    private static byte[] desEncrypt(byte[] txtKey, byte[] Txt) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        SecretKeySpec key = new SecretKeySpec(txtKey, "DESede");
        Cipher c = Cipher.getInstance("DESede");
        c.init(1, key);
        return c.doFinal(Txt);
    }

    /**
     * Each byte becomes two hex digits, joined by colons, so {0x0A, 0xFF} gives 0A:FF.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < b.length; ++i) {
            String plainText = Integer.toHexString(b[i] & 255);
            if (plainText.length() == 1) {
                sb.append("0");
                sb.append(plainText);
            } else {
                sb.append(plainText);
            }

            if (i < b.length - 1) {
                sb.append(":");
            }
        }

        return sb.toString().toUpperCase();
    }

    public static String desEncryptHex(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The key bytes come from the platform default charset.
        byte[] c1 = desEncrypt(key.getBytes(), data.getBytes("GBK"));
        String c1HexString = toHexString(c1).replaceAll(":", "");
        return c1HexString;
    }

    public static byte[] encrypt(byte[] package_data) {
        byte[] finalData = ByteCodec.getEncryptor().process(package_data);
        byte[] reversed = ArrayReverser.reverse(finalData);
        return reversed;
    }

    public static byte[] decrypt(byte[] package_data) {
        // The reversal happens in place, so the caller's array is left reversed.
        byte[] reversed = ArrayReverser.reverse(package_data);
        byte[] finalBody = ByteCodec.getDecryptor().process(reversed);
        return finalBody;
    }
}
