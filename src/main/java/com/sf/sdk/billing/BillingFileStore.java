/*
 * Stores short strings as encrypted files in a "Google" folder under the app's external files
 * directory, one file per name. saveText encrypts the text with CryptoUtils and writes it;
 * readText reads all lines back and decrypts them. Saving null or empty content deletes the file
 * instead, so a later readText returns null.
 */
package com.sf.sdk.billing;

import android.text.TextUtils;

import com.sf.sdk.app.ContextHolder;
import com.sf.sdk.util.CryptoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 用于 Google Billing 存储
 */
public class BillingFileStore {
    /**
     * Needs ContextHolder to already hold a context; the name is used directly as the file name
     * inside that folder.
     */
    private static File resolveFile(String name) {
        File root = ContextHolder.getContext().getExternalFilesDir("Google");
        return new File(root, name);
    }

    /**
     * 存储字符串
     *
     * @param name name
     * @param content content
     */
    public static void saveText(String name, String content) {
        File file = resolveFile(name);
        if (TextUtils.isEmpty(content)) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        try {
            String ciphertext = CryptoUtils.encrypt(content);

            // FileWriter truncates an existing file, so each save replaces the earlier content
            // completely.
            try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
                w.write(ciphertext, 0, ciphertext.length());
                w.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取字符串
     *
     * @param name name
     * @return 字符串内容
     */
    public static String readText(String name) {
        File file = resolveFile(name);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        try {
            StringBuilder ciphertext = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                String line;
                // readLine drops line breaks, so the lines are joined with no separator before
                // being decrypted.
                while ((line = r.readLine()) != null) {
                    ciphertext.append(line);
                }
            }

            return CryptoUtils.decrypt(ciphertext.toString());
        } catch (IOException e) {
            // An I/O failure is printed and falls through to return null, the same result as a
            // missing file.
            e.printStackTrace();
        }

        return null;
    }

}
