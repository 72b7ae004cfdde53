/*
 * Copies bundled speech model files from the app's assets to external storage, then passes their
 * paths to the engine object from the com.baidu.tts library and sends text to it from speak(). The
 * constructor fixes the order: assets are copied first because initEngine points the engine at the
 * copied files. Status text goes through logMessage, which posts to a Handler created along with
 * the object, so the constructing thread must have a Looper. release() drops the engine, and
 * speak() must not be called after it.
 */
package com.pelribex.push.voice;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.tts.g.b_2;
import com.baidu.tts.g.c_2;
import com.baidu.tts.g.d;
import com.baidu.tts.g.e;
import com.pelribex.utils.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TtsVoicePlayer implements c_2 {
    /**
     * Set by copyAssets to the baiduTTS folder under external storage; every model path below is
     * built from it.
     */
    private String modelDir;
    private Context context;
    private b_2 engine;

    /**
     * Field initializers, including handler, run before this body, so logMessage already works
     * when initEngine calls it.
     */
    public TtsVoicePlayer(Context context) {
        this.context = context;
        copyAssets();
        initEngine();
    }

    private void copyAssets() {
        // modelDir is always null on construction, so the first call sets it; a later call would
        // keep the existing folder.
        if (this.modelDir == null) {
            this.modelDir = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        }
        makeDirectory(this.modelDir);
        // Each copy passes isCover false, so files left by an earlier run stay as they are and
        // only missing ones are written; the English asset paths are flattened into the same
        // folder.
        copyAsset(false, "bd_etts_speech_female.dat", this.modelDir + File.separator + "bd_etts_speech_female.dat");
        copyAsset(false, "bd_etts_speech_male.dat", this.modelDir + File.separator + "bd_etts_speech_male.dat");
        copyAsset(false, "bd_etts_text.dat", this.modelDir + File.separator + "bd_etts_text.dat");
        copyAsset(false, "temp_license", this.modelDir + File.separator + "temp_license");
        copyAsset(false, "english/bd_etts_speech_female_en.dat", this.modelDir + File.separator + "bd_etts_speech_female_en.dat");
        copyAsset(false, "english/bd_etts_speech_male_en.dat", this.modelDir + File.separator + "bd_etts_speech_male_en.dat");
        copyAsset(false, "english/bd_etts_text_en.dat", this.modelDir + File.separator + "bd_etts_text_en.dat");
    }

    private void makeDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void copyAsset(boolean isCover, String source, String dest) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = new File(dest);
        // Copy only when overwriting is requested or the target is missing
        if (!(isCover || (!isCover && !file.exists()))) {
            return;
        }
        try {
            inputStream = this.context.getResources().getAssets().open(source);
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks; read returns -1 at the end of the asset, which ends the
            // loop.
            while (true) {
                int len = inputStream.read(buffer, 0, buffer.length);
                if (len < 0) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (FileNotFoundException e3) {
            // A missing asset or an unwritable target is only printed, so the constructor carries
            // on; a partly written file stays in place and, since it then exists, runs that pass
            // isCover false do not rewrite it.
            e3.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        } catch (IOException e6) {
            e6.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e8) {
                    e8.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // Any other throwable still closes both streams before it is rethrown to the caller.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e9) {
                    e9.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    private void initEngine() {
        this.engine = b_2.a();
        this.engine.a(this.context);
        this.engine.a(this);
        // These paths name files that copyAssets placed in modelDir, so this must run after it.
        this.engine.b(b_2.j_2, this.modelDir + "/bd_etts_text.dat");
        this.engine.b(b_2.k, this.modelDir + "/bd_etts_speech_male.dat");
        this.engine.a("YOUR_APP_ID");
        this.engine.a("YOUR_API_KEY", "YOUR_SECRET_KEY");
        this.engine.b(b_2.t, "0");
        this.engine.b(b_2.u, b_2.v);
        this.engine.a(e.MIX);
        // The English text file and the male speech file are passed together, and the returned
        // value is only logged.
        logMessage("loadEnglishModel result=" + this.engine.c(this.modelDir + "/bd_etts_text_en.dat", this.modelDir + "/bd_etts_speech_male_en.dat"));
        logEngineInfo();
    }

    private void logEngineInfo() {
        logMessage("EngineVersioin=" + d.b());
        logMessage("EngineInfo=" + d.a());
        logMessage("textModelInfo=" + d.a(this.modelDir + "/bd_etts_text.dat"));
        logMessage("speechModelInfo=" + d.a(this.modelDir + "/bd_etts_speech_female.dat"));
    }

    private void logMessage(String message) {
        // Message.obtain() leaves what at 0, which is the case handleMessage routes to
        // onLogMessage.
        Message msg = Message.obtain();
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and its messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    TtsVoicePlayer.this.onLogMessage(msg);
                    return;
                default:
                    return;
            }
        }
    };


    private void onLogMessage(Message msg) {
        if (((String) msg.obj) != null) {
        }
    }

    @Override // com.baidu.tts.g.c_2
    public void a(String utteranceId) {
    }

    @Override // com.baidu.tts.g.c_2
    public void a(String utteranceId, byte[] speech, int progress) {
    }

    @Override // com.baidu.tts.g.c_2
    public void b(String utteranceId) {
    }

    @Override // com.baidu.tts.g.c_2
    public void c(String utteranceId) {
    }

    @Override // com.baidu.tts.g.c_2
    public void a(String utteranceId, int errorCode) {
    }

    @Override // com.baidu.tts.g.c_2
    public void d(String utteranceId) {
    }

    @Override // com.baidu.tts.g.c_2
    public void a(String utteranceId, com.baidu.tts.g.a_2 error) {
    }

    public void speak(String text) {
        String text2;
        // Null or empty text falls back to a fixed Chinese greeting, so some text is always passed
        // on.
        if (TextUtils.isEmpty(text)) {
            text2 = "欢迎使用百度语音合成SDK,百度语音为你提供支持。";
        } else {
            text2 = text;
        }
        // A negative return value is treated as failure and only reported through logMessage;
        // nothing is thrown. After release() engine is null, so this line would throw
        // NullPointerException.
        if (this.engine.b(text2) < 0) {
            logMessage("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    public void release() {
        AppLog.log("PushService_Voice", "release");
        // engine is cleared only when the call before it returns normally; if it throws, the stack
        // trace is printed and engine stays set.
        if (this.engine != null) {
            try {
                this.engine.b();
                this.engine = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
