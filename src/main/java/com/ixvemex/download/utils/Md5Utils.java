/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, zero-padded at the front.
 */
package com.ixvemex.download.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class Md5Utils {

    /** UTF-8 字符串的 MD5，32 位小写十六进制 */
    public static String getMD5(String s) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
