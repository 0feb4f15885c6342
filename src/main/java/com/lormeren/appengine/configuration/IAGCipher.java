package com.lormeren.appengine.configuration;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Descriptografa usando AES no modo GCM
 */
public final class IAGCipher {
    private static final int GCM_NONCE_LENGTH_12 = 12;
    private static final int AES_KEY_SIZE = 256;
    private static final int GCM_TAG_LENGTH_16 = 16;

    /**
     * Decrypts a given {@code String} using AES GCM.
     *
     * @param key the AES key
     * @param hash not used
     * @param body the Base64 encoded nonce followed by the encrypted data
     * @return the resulting {@code String}
     * @throws Exception If there is any problem in the underlying cryptographic functions.
     */
    public static String decrypt(final byte[] key, final byte[] hash, final String body) throws Exception
    {
        // The decoded body has the 12-byte nonce first, followed by the ciphertext with its tag.
        final byte[] encryptedBytes = Base64.decode(body, Base64.DEFAULT);
        new SecretKeySpec(key, 0, key.length, "AES");

        final byte[] nonce = Arrays.copyOfRange(encryptedBytes, 0, GCM_NONCE_LENGTH_12);
        // A body shorter than 12 bytes makes this copy throw, since the start index exceeds the
        // length.
        final byte[] encryptedData = Arrays.copyOfRange(encryptedBytes, GCM_NONCE_LENGTH_12, encryptedBytes.length);
        final IvParameterSpec ivSpec = new IvParameterSpec(nonce);

        final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        final byte[] decryptedBytes = cipher.doFinal(encryptedData);
        // Decodes with the platform default charset.
        return new String(decryptedBytes);
    }
}
