// Stand-in for the Baidu TTS SDK's synthesizer listener (SpeechSynthesizerListener, no registry
// serves the SDK), under the obfuscated name the app implements.
package com.baidu.tts.g;

public interface c_2 {
    void a(String utteranceId);

    void a(String utteranceId, byte[] speech, int progress);

    void b(String utteranceId);

    void c(String utteranceId);

    void a(String utteranceId, int progress);

    void d(String utteranceId);

    void a(String utteranceId, a_2 error);
}
