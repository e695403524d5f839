package com.lanrovex.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names cached files by the MD5 hex of their URL, so one URL always maps to one file.
 */
public class FileNameGenerator {
    public String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Zero padding keeps every name at 32 hex characters. BigInteger drops leading zero
            // bytes, so a digest starting 0x0a would otherwise print as 31.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String fileNameFor(String url, String extension) {
        return encode(url) + extension;
    }
}
