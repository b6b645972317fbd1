/*
 * Encrypts and decrypts strings with AES, using a 128-bit key derived from a password by PBKDF2
 * over a fixed salt. encrypt and decrypt both go through crypt, which derives the key and runs the
 * cipher, and they carry the ciphertext as Base64 text. One Cipher object is held per helper and
 * is reinitialised by every crypt call.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import app.error.CryptoException;

import common.map.marker.util.ErrorLogger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    private static final byte[] SALT = "c034c431c9a4d5415284af783398af297fb175ccf5ec20be9430bbe18da6dc4cb50bb5592eeb7d9b".getBytes();
    private Cipher cipher;

    public CryptoHelper() {
        try {
            // If getInstance fails, the error is only logged and cipher stays null, so each later
            // crypt call ends in CryptoException.
            this.cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            Log.e("CryptoUtil", ErrorLogger.builder("").append(Log.getStackTraceString(e)).toString());
        }
    }

    // mode is a Cipher mode (1 = encrypt, 2 = decrypt); the AES key is derived from the given password
    public byte[] crypt(byte[] array, String key, int mode) throws CryptoException {
        try {
            // A fixed salt means the same password always yields the same key: 1000 iterations,
            // 128 bits of output, used as an AES-128 key.
            SecretKey tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(key.toCharArray(), SALT, 1000, 128));
            SecretKeySpec skeySpec = new SecretKeySpec(tmp.getEncoded(), "AES");
            this.cipher.init(mode, skeySpec);
            return this.cipher.doFinal(array);
        } catch (Exception ex) {
            // Every failure (bad key, bad padding on decrypt, null input, null cipher) becomes a
            // CryptoException with no cause attached.
            throw new CryptoException();
        }
    }

    public String decrypt(String strencryped, String strKey) {
        try {
            // Mode 2 decrypts, and Base64 flag 0 is the DEFAULT encoding that encrypt also uses.
            byte[] array = crypt(Base64.decode(strencryped.getBytes(), 0), strKey, 2);
            if (array != null) {
                return new String(array);
            }
        } catch (Exception e) {
        }
        // An empty string also comes back for any failure, so callers can't tell empty plaintext
        // from a wrong key or bad input.
        return "";
    }

    public String encrypt(String strToEncrypt, String strKey) {
        try {
            byte[] array = crypt(strToEncrypt.getBytes(), strKey, 1);
            return new String(Base64.encode(array, 0));
        } catch (CryptoException ex) {
            Log.e("CryptoUtil", ErrorLogger.builder("").append(Log.getStackTraceString(ex)).toString());
            // Failure gives null here, whereas decrypt gives "".
            return null;
        }
    }
}
