// Stand-in for the Baidu TTS SDK's speech error (SpeechError, no registry serves the SDK), under
// the obfuscated name the app calls.
package com.baidu.tts.g;

public class a_2 {
}
