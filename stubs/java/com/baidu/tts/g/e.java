// Stand-in for the Baidu TTS SDK's engine modes (TtsMode, no registry serves the SDK), under the
// obfuscated name the app calls.
package com.baidu.tts.g;

public enum e {
    MIX
}
