/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding. deriveKey builds the key by padding or
 * cutting the input string to 16 characters and keeping the first 16 hex digits of its SHA-1.
 * getIv rebuilds the IV from a constant on every call.
 */
package com.amap.location.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    
    /**
     * AES加密
     */
    public static byte[] encrypt(String key, byte[] data) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(deriveKey(key), "AES");
        IvParameterSpec iv = new IvParameterSpec(getIv());
        
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        
        // Output is always a whole number of 16-byte blocks and longer than the input, e.g. 20
        // bytes give 32 and 16 bytes give 32.
        return cipher.doFinal(data);
    }
    
    /**
     * 从key的sha1值中取16位作为密匙
     */
    public static byte[] deriveKey(String str) throws Exception {
        String key = str;
        if (key == null)
            key = "";
        StringBuilder sb = new StringBuilder(16);
        sb.append(key);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16)
            sb.setLength(16);

        return sha1Hex(sb.toString());
    }

    /**
     * 特殊方式取IV
     */
    private static byte[] getIv() {
        String temp2 = new StringBuffer("16,16,18,77,15,911,121,77,121,911,38,77,911,99,86," +
                "67,611,96,48,77,84,911,38,67,021,301,86,67,611,98,48,77,511,77,48,97," +
                "511,58,48,97,511,84,501,87,511,96,48,77,221,911,38,77,121,37,86,67,25," +
                "301,86,67,021,96,86,67,021,701,86,67,35,56,86,67,611,37,221,87").reverse().toString();

        String[] temp3 = temp2.split(",");
        byte[] mb = new byte[temp3.length];
        for(int i=0;i<temp3.length;i++) {
            mb[i] = Byte.parseByte(temp3[i]);
        }
        byte[] mb2= Base64.decode(mb, Base64.NO_WRAP);
        temp2 = new String(mb2);
        temp2 = new StringBuffer(temp2).reverse().toString();
        temp3 = temp2.split(",");
        byte[] dp = new byte[temp3.length];
        for(int i=0;i<temp3.length;i++) {
            dp[i] = Byte.parseByte(temp3[i]);
        }
        return dp;
    }

    /**
     * 给定字符串的Sha1值
     */
    private static byte[] sha1Hex(String str) throws NoSuchAlgorithmException {
        if (str == null || "".equals(str))
            return null;
        MessageDigest sha = MessageDigest.getInstance("SHA1");
        // getBytes uses the platform default charset, so non-ASCII keys can hash to different
        // bytes on different platforms.
        sha.update(str.getBytes());
        byte byte_data[] = sha.digest();

        StringBuilder hexString = new StringBuilder();
        // Adding 256 to negative bytes gives 0..255, and a leading "0" below 16 keeps two digits
        // per byte, so the 20 digest bytes give 40 lowercase hex characters before truncation.
        for (int data:byte_data) {
            if (data < 0)
                data += 256;
            if (data < 16)
                hexString.append("0");
            hexString.append(Integer.toHexString(data));
        }
        if (hexString.length() > 16)
            hexString.setLength(16);
        return hexString.toString().getBytes();
    }
}
