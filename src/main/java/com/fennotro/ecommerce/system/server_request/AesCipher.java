/*
 * Encrypts and decrypts strings with AES. The static encrypt and decrypt methods are the only way
 * to make an instance, and each wraps either its result or null in the final data field. decrypt
 * reads the same Base64 layout that encrypt writes, so a text encrypted with a key comes back
 * unchanged through decrypt with that key.
 */
package com.fennotro.ecommerce.system.server_request;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key's UTF-8 bytes and a random 16-byte IV. The text form is
 * Base64 of the IV followed by the cipher text. getData() is null when the text can't be
 * encrypted or decrypted with that key.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final String data;

    private AesCipher(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public static AesCipher encrypt(String key, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A fresh random IV is drawn on every call, so encrypting the same text twice gives
            // different outputs, and callers cannot compare cipher texts for equality.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV out to the full message length with zeros, and arraycopy then
            // fills bytes 16 onward with the cipher text. For example, 5 bytes of text pad to one
            // 16-byte block, which gives a 32-byte message and 44 Base64 characters.
            byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
            return new AesCipher(Base64.encodeToString(message, Base64.NO_WRAP));
        } catch (Exception e) {
            return new AesCipher(null);
        }
    }

    public static AesCipher decrypt(String key, String text) {
        try {
            byte[] message = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are taken as the IV and the rest as the cipher text. An
            // input shorter than 16 bytes, or padding that does not check out, throws and is
            // caught below.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(message, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
            return new AesCipher(new String(decrypted, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new AesCipher(null);
        }
    }

    private static SecretKeySpec secretKey(String key) {
        // AES accepts only 16-, 24- or 32-byte keys. A key whose UTF-8 form has any other length
        // makes cipher.init throw, and both methods then return null data.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
