/*
 * Encrypts and decrypts strings with AES in CBC mode under one fixed key. encrypt writes a fresh
 * random 16-byte IV followed by the ciphertext, as single-line Base64; decrypt splits that same
 * layout, so it reads back only what encrypt produced. Crypto and Base64 errors come out as
 * IOException.
 */
package com.sf.sdk.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the SDK's local files: AES/CBC with the app's fixed key, a random IV in front of the
 * ciphertext, Base64 on one line.
 */
public class CryptoUtils {
    /**
     * Built once from a fixed UTF-8 string whose bytes serve directly as the AES key.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("sf.sdk.store.key".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws IOException {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call means the same text encrypts to different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is the IV, then the ciphertext; with PKCS5 padding a 5-byte text gives 16
            // + 16 = 32 bytes before Base64.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static String decrypt(String text) throws IOException {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest are the ciphertext; input shorter
            // than 16 bytes throws IllegalArgumentException here.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
