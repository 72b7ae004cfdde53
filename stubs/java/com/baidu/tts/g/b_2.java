// Stand-in for the Baidu TTS SDK's synthesizer (SpeechSynthesizer, no registry serves the SDK),
// under the obfuscated name the app calls: a() the instance, a(Context), a(listener), b(key,
// value) a parameter, a(appId), a(apiKey, secret), a(mode) init, c(text model, speech model) the
// English model, b(text) speak, b() release. No speech engine is here: it records each text it
// is asked to speak, for a test to read (spoken()) and clear.
package com.baidu.tts.g;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public static final String j_2 = "text_model_file";
    public static final String k = "speech_model_file";
    public static final String t = "speaker";
    public static final String u = "mix_mode";
    public static final String v = "mix_mode_default";

    private static final b_2 INSTANCE = new b_2();
    private static final List<String> SPOKEN = new ArrayList<String>();

    public static b_2 a() {
        return INSTANCE;
    }

    public static synchronized List<String> spoken() {
        return new ArrayList<String>(SPOKEN);
    }

    public static synchronized void clearSpoken() {
        SPOKEN.clear();
    }

    public void a(Context context) {
    }

    public void a(c_2 listener) {
    }

    public int b(String key, String value) {
        return 0;
    }

    public int a(String appId) {
        return 0;
    }

    public int a(String apiKey, String secretKey) {
        return 0;
    }

    public int a(e mode) {
        return 0;
    }

    public int c(String textModelFile, String speechModelFile) {
        return 0;
    }

    public int b(String text) {
        synchronized (b_2.class) {
            SPOKEN.add(text);
        }
        return 0;
    }

    public int b() {
        return 0;
    }
}
