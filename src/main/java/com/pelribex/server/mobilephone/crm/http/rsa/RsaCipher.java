/*
 * RSA-encrypts a byte array with a Base64 X.509 public key, splitting the input into blocks of at
 * most 117 bytes and joining each block's cipher text.
 */
package com.pelribex.server.mobilephone.crm.http.rsa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    public static byte[] rsaEncrypt(byte[] input, String publicKeyStr) throws Exception {
        int MAX_ENCRYPT_BLOCK = 117;
        PublicKey publicKey;
        ByteArrayOutputStream bos = null;
        try {
            byte[] keyBytes = Base64Utils.decodeBase64(publicKeyStr);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509KeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] data = input;
            int inputLen = data.length;
            bos =  new ByteArrayOutputStream();

            int offSet = 0;
            byte[] cache;
            int i = 0;

            // Encrypt in blocks that fit the RSA key size with PKCS#1 padding
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            return bos.toByteArray();
        } finally {
            if(bos != null) {
                try {
                    bos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }

        }
    }
}
