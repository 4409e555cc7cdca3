/*
 * Decrypts protected ebook resources and makes random identifiers. decryptEpubData returns
 * unprotected data unchanged. Otherwise it turns the key text into raw AES key bytes with
 * keyBytes, then runs AES-CBC using the IV taken from the head of the data. Every failure path
 * ends in an empty array rather than an exception, so callers check the length of the result.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic helpers of the core: ebook decryption and identifiers.
 */
public abstract class SecurityHelper {
    /**
     * Decrypts one resource of a DRM-protected ebook with the book's key; an empty result means
     * the data could not be decrypted. Callers pass true for protected books.
     */
    public static byte[] decryptEpubData(byte[] data, boolean isProtected, String key) {
        if (!isProtected) {
            return data;
        }
        // Protected resources are AES-CBC encrypted as EPUB encryption does it: the first 16 bytes
        // are the IV, the rest the ciphertext (PKCS#5 padded). The book's key is hex or base64 text.
        try {
            byte[] keyBytes = keyBytes(key);
            // Data of 16 bytes or fewer has no ciphertext after the IV, and an empty key means
            // keyBytes rejected the text. Both cases return an empty result.
            if (data.length <= IV_LENGTH || keyBytes.length == 0) return new byte[0];
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            // Decryption starts after the IV. For 48 bytes of input, bytes 16 to 47 are the
            // ciphertext, and the padding is stripped from the output.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong key or damaged data cannot be decrypted.
            return new byte[0];
        }
    }
    /**
     * A random (version 4) UUID as text.
     */
    public static String generateUuidV4() {
        return UUID.randomUUID().toString();
    }
    private static final int IV_LENGTH = 16;

    /**
     * An AES key (16, 24 or 32 bytes) from hex or base64 text; empty when it is neither.
     */
    private static byte[] keyBytes(String key) {
        String text = key.trim();
        // Hex is tried first: 32, 48 or 64 hex digits give 16, 24 or 32 key bytes.
        if (text.matches("([0-9a-fA-F]{2}){16}|([0-9a-fA-F]{2}){24}|([0-9a-fA-F]{2}){32}")) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of digits becomes one byte; "ff" parses to 255, which the cast to byte
                // keeps as -1.
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        // Text that is not valid base64 makes the decoder throw IllegalArgumentException, which
        // decryptEpubData catches. A decoded length other than 16, 24 or 32 yields an empty array.
        byte[] bytes = Base64.getDecoder().decode(text);
        return bytes.length == 16 || bytes.length == 24 || bytes.length == 32 ? bytes : new byte[0];
    }

    /**
     * Handle holder only; every SecurityHelper method is static.
     */
    public static final class CppProxy extends SecurityHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
