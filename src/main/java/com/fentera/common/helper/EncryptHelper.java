/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, zero-padded at the front.
 */
package com.fentera.common.helper;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 加密工具
 */
public class EncryptHelper {

    /** UTF-8 字符串的 MD5，32 位小写十六进制 */
    public static String getMd5String(String s) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
