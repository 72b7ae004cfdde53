/*
 * AES helpers using ECB mode with PKCS5 padding, whose String-key overloads Base64-decode the key
 * first. encryptString and decryptString pair up on one fixed key string and carry the cipher text
 * as Base64. RsaFormRequest uses them for request bodies and SecretCallback for responses.
 */
package com.pelribex.server.mobilephone.crm.http.rsa;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static byte[] aesDecrypt(byte[] input, byte[] key) throws Exception{
        SecretKeySpec skey= new SecretKeySpec(key, "AES");
        Cipher mcipher    = Cipher.getInstance("AES/ECB/PKCS5Padding");
        mcipher.init(Cipher.DECRYPT_MODE, skey);

        return mcipher.doFinal(input);
    }

    public static byte[] aesDecrypt(byte[] input, String key) throws Exception{
        return aesDecrypt(input, Base64Utils.decodeBase64(key));
    }

    public static byte[] aesEncrypt(byte[] input, byte[] key) throws Exception{
        SecretKeySpec skey= new SecretKeySpec(key, "AES");
        Cipher mcipher    = Cipher.getInstance("AES/ECB/PKCS5Padding");
        mcipher.init(Cipher.ENCRYPT_MODE, skey);

        return mcipher.doFinal(input);
    }

    public static byte[] aesEncrypt(byte[] input, String key) throws Exception{
        return aesEncrypt(input,Base64Utils.decodeBase64(key));
    }

    public static String encryptString(String src) throws Exception {
        String aesKey = "AES_KEY_PLACEHOLDER";
        // Encoding to Base64 and decoding again gives back the same bytes, so the cipher input is
        // the text's default-charset bytes.
        src = Base64Utils.encodeBase64(src.getBytes());
        byte[] encrypt = AesCrypto.aesEncrypt(Base64Utils.decodeBase64(src), aesKey);
        return Base64Utils.encodeBase64(encrypt);
    }

    public static String decryptString(String src) throws Exception {
        byte[] srcBytes = Base64Utils.decodeBase64(src);
        srcBytes = AesCrypto.aesDecrypt(srcBytes, "AES_KEY_PLACEHOLDER");
        // Bytes become text with the platform default charset, matching getBytes in encryptString.
        return new String(srcBytes);
    }
}
