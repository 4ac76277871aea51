/*
 * Turns a string into Base64 text of IV plus AES cipher text and back, with the same fixed key in
 * both directions. Any failure either way is rethrown as IllegalStateException, so callers see no
 * checked exception.
 */
package com.melvania.utility;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences: AES with a random IV in front of the
 * cipher text, Base64 on the outside.
 */
public class LocalSecurity {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * SecretKeySpec uses these bytes as they are, so their count must be 16, 24 or 32 for AES.
     */
    private static final byte[] KEY = "melvania.local.k".getBytes(UTF8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call makes two encryptions of the same text come out
            // different.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the result on one line. For example, 5 bytes of text pad to 16, plus
            // the 16-byte IV makes 32 bytes, which become 44 Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String Decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV written by encrypt, and the rest is cipher text. Input
            // shorter than 16 bytes fails here and is rethrown wrapped.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
