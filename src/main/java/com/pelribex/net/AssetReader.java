/*
 * Reads an asset file or an InputStream fully into a UTF-8 String. readAsset returns an empty
 * string instead of throwing when the asset cannot be opened or read.
 */
package com.pelribex.net;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static String readAsset(AssetManager assetManager, String fileName) {
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            return readStream(is);
        } catch (Exception ex) {
            // Any failure, including a missing file, gives an empty string, so callers cannot tell
            // it apart from an empty asset.
            return "";
        } finally {
            if (is != null) {
                try {
                    // Close errors are ignored so they cannot replace the result.
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        // Reads 4 KB chunks until read returns -1 at the end of the stream.
        while ((len = inputStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, len);
        }
        // Decoding happens once over all the bytes, so a multibyte UTF-8 character split across
        // two chunks still decodes correctly.
        return new String(outStream.toByteArray(), "UTF-8");
    }
}
