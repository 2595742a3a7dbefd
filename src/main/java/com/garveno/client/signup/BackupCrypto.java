/*
 * Turns a string into encrypted bytes and back with the PBEWithMD5AndDES scheme. The key is
 * derived from a fixed password, the salt below and 20 iterations. Both directions must use the
 * same password, salt and count, or a backup written earlier cannot be read back. Failures print a
 * stack trace and return null instead of throwing.
 */
package com.garveno.client.signup;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts and decrypts data using password-based key derivation.
 */
public final class BackupCrypto
{
    /**
     * The salt is encoded with the platform default charset and shared by encrypt and decrypt.
     */
    private static final byte[] salt = "BACKUP_SALT_PLACEHOLDER".getBytes();

    public static byte[] encrypt(String value)
    {
        byte[] result = null;                   // return value

        try
        {
            // UTF-8 here matches the UTF-8 decoding in decrypt.
            byte[] original = value.getBytes("utf-8");

            // Generate key
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            // The key comes from the password alone; salt and iteration count go in through the
            // PBEParameterSpec at init.
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec("BACKUP_PASSWORD_PLACEHOLDER".toCharArray()));

            // Encrypt
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // 20 is the iteration count, and decrypt must use the same value.
            cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, 20));
            result = cipher.doFinal(original);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String decrypt(byte[] encrypted)
    {
        String result = null;                   // return value

        try
        {
            // Generate key
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec("BACKUP_PASSWORD_PLACEHOLDER".toCharArray()));

            // Decrypt
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, 20));
            byte[] original = cipher.doFinal(encrypted);

            // convert back to String
            result = new String(original, "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
