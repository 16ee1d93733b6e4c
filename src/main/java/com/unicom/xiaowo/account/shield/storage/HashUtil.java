package com.unicom.xiaowo.account.shield.storage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil
{
    /**
     * Lowercase hex SHA-256 digest of the string's UTF-8 bytes, so the same input always gives the
     * same output.
     */
    public static String hash(String input)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8)))
            {
                // %02x keeps each byte's leading zero, so every digest is exactly 64 hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-256, so this should not happen at runtime.
            throw new IllegalStateException(e);
        }
    }
}
