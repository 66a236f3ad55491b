package com.dalmero.comment.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random strings and hashes (the guest account's name and password).
 */
public class CryptoUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The MD5 of the bytes, in lower-case hex */
    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The text's hash in hex, cut or padded to length */
    public static String hash(String text, int length) {
        String hex;
        try {
            hex = hash(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            hex = Integer.toHexString(text.hashCode());
        }
        while (hex.length() < length) {
            hex += hex;
        }
        return hex.substring(0, length);
    }
}
