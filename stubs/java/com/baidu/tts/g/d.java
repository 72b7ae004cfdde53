// Stand-in for the Baidu TTS SDK's engine information (SynthesizerTool, no registry serves the
// SDK), under the obfuscated name the app calls: b() engine version, a() engine information,
// a(file) a model file's information.
package com.baidu.tts.g;

public class d {
    public static String b() {
        return "stand-in";
    }

    public static String a() {
        return "stand-in speech engine: records what it is asked to speak";
    }

    public static String a(String modelFile) {
        return modelFile;
    }
}
