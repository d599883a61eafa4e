package com.androlua;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for AndroLua's LuaUtil, which no Maven repository serves: only getFileMD5, computed
 * for real.
 */
public class LuaUtil {

    /**
     * Returns the file's MD5 as 32 lower-case hex digits, or null when the file can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                md5.update(buffer, 0, n);
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
