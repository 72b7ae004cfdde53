/*
 * Encrypts request text with AES under a key given as a Base32 string and returns the cipher text
 * Base32-encoded. The constructor swallows any setup failure and leaves the cipher unset, so
 * encrypt then raises InvalidKeyException, which FormRequest reports as a registration-code error.
 */
package com.pelribex.server.mobilephone.crm.http;

import org.apache.commons.codec.binary.Base32;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
     private byte[] iv = {};
    private SecretKey secretKey;
    private Cipher cipher;
    private Base32 codec;

    public AesCipher(String secretKey) {
        try {
            // The codec decodes the key string and encodes the cipher text
            codec = new Base32(32, iv, true);
            byte [] secretKeyBytes = codec.decode(secretKey);

            this.secretKey = new SecretKeySpec(secretKeyBytes,"AES");
            cipher         = Cipher.getInstance("AES");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Synchronized because the one Cipher is re-initialised on each call; a decoded key that is
     * not a valid AES length also fails in init with InvalidKeyException.
     */
    public synchronized String encrypt(String value) throws Exception {
        if (cipher == null || secretKey == null) throw new InvalidKeyException("AES cipher is not initialised; check the registration code");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encrypted     = cipher.doFinal(value.getBytes());
        byte[] encoded       = codec.encode(encrypted);

        return new String(encoded);
    }
}
