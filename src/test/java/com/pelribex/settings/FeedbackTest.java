/*
 * Robolectric tests of Mob_FeedBack's log upload. After an upload, the back office's SRV_Feedback
 * row holds the typed text and a zip of the .log files, and the log directory is empty. The daily
 * limit is preset through AppSettings.setFeedbackInfo as JSON that holds a date and a count. Each
 * test starts from a fresh back-office server and one log line written in setUp.
 */
package com.pelribex.settings;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_FeedBack;
import com.pelribex.utils.LogWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stub.backoffice.BackOfficeServer;

/** Log feedback: the logs zipped and kept by the back office, at most three times a day. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        // External storage is marked mounted before LogWriter writes, so the upload has a log to
        // send.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogWriter.write("提交订单失败");
    }

    private Mob_FeedBack send(String text) {
        Mob_FeedBack screen = Robolectric.buildActivity(Mob_FeedBack.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_info)).setText(text);
        screen.findViewById(R.id.btn_commit).performClick();
        return screen;
    }

    /**
     * Counts the uploads the back office has stored.
     */
    private int uploads() throws Exception {
        ResultSet count = server.db().createStatement().executeQuery("SELECT count(*) FROM SRV_Feedback");
        count.next();
        return count.getInt(1);
    }

    @Test
    public void logsAreUploadedAndCleared() throws Exception {
        new File(LogWriter.LOG_DIR, "TCSLLOGS.zip").createNewFile(); // left by an upload that failed
        // The leftover zip must not travel as a log or stay behind. Every entry checked below ends
        // in .log, and the directory ends empty.
        send("打印机不出纸");
        waitFor("the upload", () -> dialogText().contains("上传成功"));
        ResultSet row = server.db().createStatement().executeQuery("SELECT cContent, length(bLogs) FROM SRV_Feedback");
        assertTrue(row.next());
        // The server stores the text with the prefix 反馈:.
        assertEquals("反馈:打印机不出纸", row.getString(1));
        // A positive length of bLogs shows that an archive arrived, not just the text.
        assertTrue(row.getInt(2) > 0);
        ResultSet logs = server.db().createStatement().executeQuery("SELECT bLogs FROM SRV_Feedback");
        logs.next();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(logs.getBytes(1)));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            assertTrue(entry.getName(), entry.getName().endsWith(".log"));
        }
        // Clearing removes every file, including the leftover zip.
        assertEquals(0, new File(LogWriter.LOG_DIR).listFiles().length);
    }

    @Test
    public void aFourthUploadTheSameDayIsRefused() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Key a holds today's date and b the count so far. With b at 2 this upload is the third
        // and is allowed, and the next one is the fourth.
        AppSettings.getInstance().setFeedbackInfo("{\"a\":\"" + today + "\",\"b\":2}");
        send("第三次");
        waitFor("the third upload", () -> dialogText().contains("上传成功"));
        // A fresh log line is written because the third upload cleared the directory. This way the
        // fourth attempt is refused by the limit and not for lack of logs.
        LogWriter.write("又一条日志");
        send("第四次");
        waitFor("the refusal", () -> dialogText().contains("每天最多上传3次"));
        // Only the third upload reached the server.
        assertEquals(1, uploads());
    }
}
