/*
 * Checks a file against an expected MD5 digest by reading the whole file into memory and comparing
 * hex strings.
 */
package com.amap.ice.gather;

import android.text.TextUtils;

import com.amap.location.support.log.Logger;
import com.amap.location.support.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static boolean verifyFileMd5(File file, String md5)
    {
        // A null file or an empty expected digest fails at once.
        if (null == file || TextUtils.isEmpty(md5))
            return false;

        InputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            out = new ByteArrayOutputStream(1024);
            in = new FileInputStream(file);
            byte[] bytes = new byte[4*1024];
            int len = 0;
            while ((len = in.read(bytes)) != -1)
            {
                out.write(bytes, 0, len);
            }
            String check = md5Hex(out.toByteArray());
            // The comparison is case-sensitive and md5Hex produces upper-case hex, so the expected
            // value must also be upper case to match.
            return check.equals(md5);
        }
        catch (Throwable e)
        {
            // Any read or digest failure is logged, and the method returns false.
            Logger.error("MD5Util", "checkFileMD5 发生异常！" + e.getMessage());
        }
        finally
        {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return false;
    }

    /**
     * Returns an empty string if MD5 is unavailable; otherwise two hex digits per digest byte, so
     * byte 0x0A becomes "0A" and the result has 32 characters.
     */
    public static String md5Hex(byte[] data)
    {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {

        }
        if (null == md5)
            return "";
        byte[] bytes = md5.digest(data);
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            ret.append(String.format("%02X", bytes[i]));
        }
        return ret.toString().toUpperCase();
    }
}
