/*
 * Drives a terminal's printer and card reader through a device service whose login is
 * asynchronous, shared as one instance. Each public request (print or startCardRead) stores its
 * inputs and an operation code in fields, then logs in again. The service answers on onStatus,
 * which builds the printer, paint and card slot objects after the first success and then runs the
 * pending operation. Printing renders all items into one bitmap 384 pixels wide, measuring every
 * wrapped line first to size it and then drawing the lines top to bottom. Card reads finish in
 * onCardInfo, which reports through CardReadCallback and then stops reading.
 */
package com.pelribex.print.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.pelribex.print.base.bean.UmsPrintItem;
import com.pelribex.utils.AppLog;
import com.ums.upos.sdk.card.m1.AuthEntity;
import com.ums.upos.sdk.card.m1.BlockEntity;
import com.ums.upos.sdk.card.m1.KeyTypeEnum;
import com.ums.upos.sdk.card.m1.M1CardManager;
import com.ums.upos.sdk.cardslot.CardInfoEntity;
import com.ums.upos.sdk.cardslot.CardSlotManager;
import com.ums.upos.sdk.cardslot.CardSlotTypeEnum;
import com.ums.upos.sdk.cardslot.CardTypeEnum;
import com.ums.upos.sdk.cardslot.OnCardInfoListener;
import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;
import com.ums.upos.sdk.printer.GrayLevelEnum;
import com.ums.upos.sdk.printer.OnPrintResultListener;
import com.ums.upos.sdk.printer.PrinterManager;
import com.ums.upos.sdk.system.BaseSystemManager;
import com.ums.upos.sdk.system.OnServiceStatusListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UmsPrinterManager implements OnCardInfoListener, OnServiceStatusListener {
    private static UmsPrinterManager manager;
    /**
     * Static, so the context from the first getInstance call is kept for the whole process.
     */
    private static Context mContext;
    /**
     * Set by print and read later by singlePrint, once onStatus has fired.
     */
    private List<UmsPrintItem> mUmsPrintItems;
    private OnPrintResultListener mOnPrintResultListener;
    private CardSlotManager cardSlotManager;
    private M1CardManager m1CardManager;
    private PrinterManager printerManager;
    private Paint paint;
    private static final String TMP_IMAGE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/tmp.png";
    /**
     * Set true when a success status builds the managers; set false only when a failure arrives
     * before both managers exist.
     */
    private boolean serviceConnected;
    /**
     * Pending request code: 11 is set by print, 10 by startCardRead, and onStatus resets it to 0
     * after running a request.
     */
    private int lastOperation;
    private CardReadCallback cardReadCallback;

    /**
     * Double-checked locking creates the instance once; the context passed on later calls is
     * ignored.
     */
    public static UmsPrinterManager getInstance(Context context) {
        if (manager == null) {
            synchronized (UmsPrinterManager.class) {
                if (manager == null) {
                    manager = new UmsPrinterManager(context);
                }
            }
        }
        return manager;
    }

    private UmsPrinterManager(Context context) {
        mContext = context;
        binding();
    }

    /**
     * The login result arrives later through onStatus, with this as listener. A login exception
     * clears serviceConnected only while a manager is still missing, so an instance that already
     * connected keeps its flag. The 500 ms sleep blocks the calling thread.
     */
    private void binding() {
        try {
            BaseSystemManager.getInstance().deviceServiceLogin(mContext, null, "", this);
        } catch (SdkException e) {
            e.printStackTrace();
            if (printerManager == null || cardSlotManager == null) {
                serviceConnected = false;
            }
        }
        SystemClock.sleep(500);
    }

    public void uninstallService() {
        try {
            BaseSystemManager.getInstance().deviceServiceLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing prints here: items, listener and code 11 are recorded, then a new login makes
     * onStatus call singlePrint. A second call before that status arrives overwrites the first
     * call's items and listener.
     */
    public void print(List<UmsPrintItem> umsPrintItems, OnPrintResultListener listener) throws SdkException, CallServiceException {
        lastOperation = 11;
        this.mUmsPrintItems = umsPrintItems;
        this.mOnPrintResultListener = listener;
        SystemClock.sleep(500);
        binding();
    }

    /**
     * Relies on printerManager and paint, which onStatus creates before it calls this. SDK
     * failures are reported as -999 to the same listener given to startPrint.
     */
    private void singlePrint() {
        try {
            printerManager.setBitmap(renderBitmap(mUmsPrintItems));
            printerManager.startPrint(mOnPrintResultListener);
        } catch (SdkException e) {
            mOnPrintResultListener.onPrintResult(-999);
            e.printStackTrace();
        } catch (CallServiceException e) {
            mOnPrintResultListener.onPrintResult(-999);
            e.printStackTrace();
        }
    }

    /**
     * Measuring must come before drawing, because createCanvasBitmap sizes the bitmap from the
     * measured line heights that drawItems then fills.
     */
    private Bitmap renderBitmap(List<UmsPrintItem> umsPrintItemList) {
        Bitmap bitmap = createCanvasBitmap(umsPrintItemList);
        drawItems(bitmap, paint, umsPrintItemList);
        return bitmap;
    }

    private Bitmap createCanvasBitmap(List<UmsPrintItem> umsPrintItemList) {
        // Height is the sum of all item heights plus one, truncated to int. RGB_565 has no alpha,
        // so drawItems paints a white background first.
        return Bitmap.createBitmap(384, (int) (measureHeight(umsPrintItemList, paint) + 1), Bitmap.Config.RGB_565);
    }

    /**
     * Called from initPrinter, so paint stays null until the first success status.
     */
    private void initPaint() {
        paint = new Paint();
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "simsun.ttc");
        paint.setTypeface(typeface);
        paint.setColor(Color.BLACK);
    }

    private void drawItems(Bitmap bitmap, Paint paint, List<UmsPrintItem> umsPrintItemList) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float currentHeight = 0;
        for (int i = 0; i < umsPrintItemList.size(); i++) {
            // measureItemHeight leaves paint at the last item's size, so each item's size is set
            // again here; 32 for big and 24 for normal match the sizes used when measuring, which
            // keeps the drawn lines inside the bitmap height.
            switch (umsPrintItemList.get(i).getFontSize()) {
                case big:
                    paint.setTextSize(32.0F);
                    break;
                case normal:
                    paint.setTextSize(24.0F);
                    break;
            }
            currentHeight = drawItem(currentHeight, canvas, paint, umsPrintItemList.get(i));
        }
    }

    /**
     * Returns the y where the next item starts, so items stack in list order.
     */
    private float drawItem(float currentHeight, Canvas canvas, Paint paint, UmsPrintItem umsPrintItem) {
        float height = currentHeight;
        List<String> lineSet = wrapText(umsPrintItem);
        for (String text : lineSet) {
            // The metrics top is negative, so subtracting it moves the baseline down and places
            // the top of the glyphs at height.
            canvas.drawText(text, 0, height - paint.getFontMetrics().top, paint);
            // Each line advances by the same bottom-minus-top step that measureItemHeight counts.
            height += measureLineHeight(umsPrintItem.getText(), paint);
        }
        return height;
    }

    private List<String> wrapText(UmsPrintItem item) {
        List<String> lineSet = new ArrayList<>();
        int lineWord = 0;
        // The line limit is in GBK bytes: 24 for big text and 32 for normal.
        switch (item.getFontSize()) {
            case big:
                lineWord = 24;
                break;
            case normal:
                lineWord = 32;
                break;
        }
        splitLines(item, lineSet, lineWord);
        return lineSet;
    }

    /**
     * A line ends when its GBK byte length reaches lineWord, or when it is one byte short and the
     * next character would push it one byte over. With lineWord 32, sixteen two-byte characters
     * fill a line exactly; after 31 bytes a following two-byte character moves to the next line. A
     * one-character text is a single line, and an empty text gives no lines, so its item takes no
     * height.
     */
    private void splitLines(UmsPrintItem item, List<String> lineSet, int lineWord) {
        boolean finished = false;
        if (item.getText().length() == 1) {
            lineSet.add(item.getText());
        } else {

            try {
                for (int i = 0; i < item.getText().length(); i++) {
                    // Reached when a break has left only the last character, which becomes a line
                    // of its own.
                    if (i == item.getText().length() - 1) {
                        lineSet.add(item.getText().substring(i));
                    }
                    for (int j = i + 1; j < item.getText().length(); j++) {
                        if (item.getText().substring(i, j).getBytes("GBK").length == lineWord) {
                            lineSet.add(item.getText().substring(i, j));
                            // Together with the loop's i++, this resumes at j, the first character
                            // not yet placed.
                            i = j - 1;
                            break;
                        } else if (item.getText().substring(i, j).getBytes("GBK").length == lineWord - 1
                                && item.getText().substring(i, j + 1).getBytes("GBK").length == lineWord + 1) {
                            lineSet.add(item.getText().substring(i, j));
                            i = j - 1;
                            break;
                        } else if (j == item.getText().length() - 1) {
                            lineSet.add(item.getText().substring(i));
                            finished = true;
                            break;
                        }
                    }
                    if (finished) {
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    private float measureHeight(List<UmsPrintItem> umsPrintItemList, Paint paint) {
        float height = 0;
        for (UmsPrintItem item : umsPrintItemList) {
            height += measureItemHeight(item, paint);
        }
        return height;
    }

    /**
     * Sets the paint's text size as a side effect; the item's height is one line height times its
     * wrapped line count.
     */
    private float measureItemHeight(UmsPrintItem item, Paint paint) {
        float height = 0;
        switch (item.getFontSize()) {
            case big:
                paint.setTextSize(32.0F);
                break;
            case normal:
                paint.setTextSize(24.0F);
                break;
        }
        height += measureLineHeight(item.getText(), paint) * countLines(item);
        return height;
    }

    /**
     * Runs the full wrap only to count, so each item is wrapped twice per print: here and again in
     * drawItem.
     */
    private int countLines(UmsPrintItem item) {
        return wrapText(item).size();
    }

    /**
     * 测量行高
     */
    private float measureLineHeight(String str, Paint paint) {
        paint.measureText(str);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // bottom minus top spans the full glyph extent above and below the baseline at the current
        // text size.
        return metrics.bottom - metrics.top;
    }

    @Override
    public void onStatus(int status) {
        AppLog.log("onStatus", status + "");
        // Statuses 0, 2 and 100 count as connected; any other value counts as failure.
        switch (status) {
            case 0:
            case 2:
            case 100:
                // Managers are built only while one is missing, so later logins reuse the existing
                // ones.
                if (printerManager == null || cardSlotManager == null) {
                    serviceConnected = true;
                    initPrinter();
                    initCardSlot();
                }
                switch (lastOperation) {
                    case 10:
                        readCard();
                        break;
                    case 11:
                        singlePrint();
                        break;
                }
                // Clearing the code keeps a later status event from repeating the same print or
                // read.
                lastOperation = 0;
                break;
            default:
                if (printerManager == null || cardSlotManager == null) {
                    serviceConnected = false;
                }
                // On failure the pending request is told at once: -1 for a card read, -999 for a
                // print.
                switch (lastOperation) {
                    case 10:
                        if (cardReadCallback != null) {
                            cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                        }
                        break;
                    case 11:
                        if (mOnPrintResultListener != null) {
                            mOnPrintResultListener.onPrintResult(-999);
                        }
                        break;
                }
                break;
        }
    }

    private void initPrinter() {
        // paint is built even when printer setup fails; the gray level is set only when
        // initPrinter returns 0.
        printerManager = new PrinterManager();
        initPaint();
        try {
            if (printerManager.initPrinter() == 0) {
                printerManager.setGray(GrayLevelEnum.LEVEL_10);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (CallServiceException e) {
            e.printStackTrace();
        }
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    /**
     * Swipe and RF slots are configured with empty bundles, and the M1 manager is created after
     * the try block, so it exists even when setConfig throws.
     */
    private void initCardSlot() {
        cardSlotManager = new CardSlotManager();
        Map<CardSlotTypeEnum, Bundle> configMap = new HashMap<CardSlotTypeEnum, Bundle>();
        configMap.put(CardSlotTypeEnum.SWIPE, new Bundle());
        configMap.put(CardSlotTypeEnum.RF, new Bundle());
        try {
            cardSlotManager.setConfig(configMap);
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (CallServiceException e) {
            e.printStackTrace();
        }
        m1CardManager = new M1CardManager();
    }


    /**
     * Does nothing unless connected. Both RF and swipe slots wait for M1 or magnetic cards with a
     * timeout value of 10000, and results arrive in onCardInfo.
     */
    private void readCard() {
        if (serviceConnected) {
            Set<CardSlotTypeEnum> cardSlotTypes = new HashSet<CardSlotTypeEnum>();
            //开启读取刷卡和非接卡的动作,用枚举对象定义一个集合
            cardSlotTypes.add(CardSlotTypeEnum.RF); //非接卡
            cardSlotTypes.add(CardSlotTypeEnum.SWIPE); //刷卡
            //读卡类型
            Set<CardTypeEnum> cardTypes = new HashSet<CardTypeEnum>();
            cardTypes.add(CardTypeEnum.M1CARD);//M1卡
            cardTypes.add(CardTypeEnum.MAG_CARD);//磁条卡
            try {
                cardSlotManager.readCard(cardSlotTypes, cardTypes, 10000, this, null);//OnCardInfoListener为回调对象
            } catch (SdkException e) {
                // A failure to start reading is reported as an M1 failure whatever slot was meant.
                cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                e.printStackTrace();
            } catch (CallServiceException e) {
                cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same deferred pattern as print: callback and code 10 are stored, and the new login leads
     * onStatus to call readCard.
     */
    public void startCardRead(CardReadCallback callback) {
        this.cardReadCallback = callback;
        lastOperation = 10;
        SystemClock.sleep(500);
        binding();
    }

    public void stopCardRead() {
        // Skipped when not connected, since cardSlotManager may not exist yet.
        if (serviceConnected) {
            try {
                cardSlotManager.stopRead();
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (CallServiceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCardInfo(int retCode, CardInfoEntity cardInfoEntity) {
        if (cardReadCallback != null) {
            switch (retCode) {
                case 0:
                    switch (cardInfoEntity.getActuralEnterType()) {
                        case M1CARD:
                            try {
                                AuthEntity authEntity = new AuthEntity();
                                authEntity.setBlkNo(0);
                                authEntity.setKeyType(KeyTypeEnum.KEY_B);
                                //认证密钥
                                authEntity.setPwd(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                                authEntity.setSerialNo(cardInfoEntity.getCardNo());
                                if (m1CardManager.authority(authEntity) == 0) {
                                    BlockEntity blockEntity = new BlockEntity();
                                    byte[] blkData = new byte[16];
                                    blockEntity.setBlkData(blkData);
                                    blockEntity.setBlkNo(2);
                                    if (m1CardManager.readBlock(blockEntity) == 0) {
                                        byte[] blkResultData = blockEntity.getBlkData();
                                        String text = bytesToHex(blkResultData);
                                        // 16 bytes give 32 hex characters; keeping the first 16
                                        // returns the first 8 bytes of the block.
                                        cardReadCallback.onCardResult(0, CardType.CARD_TYPE_M1, text.substring(0, 16));
                                    } else {
                                        cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                                    }
                                } else {
                                    cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                                }
                            } catch (SdkException e) {
                                e.printStackTrace();
                                cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                            } catch (CallServiceException e) {
                                e.printStackTrace();
                                cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_M1, null);
                            }
                            break;
                        case MAG_CARD:
                            cardReadCallback.onCardResult(0, CardType.CARD_TYPE_MAG, cardInfoEntity.getTk2());
                            break;
                    }
                    break;
                default:
                    cardReadCallback.onCardResult(-1, CardType.CARD_TYPE_MAG, null);
                    break;
            }
            stopCardRead();
        }
    }

    /**
     * Splits each byte into its high and low nibble, masked with 0xf so negative bytes still index
     * 0 to 15; byte -1 (0xFF) gives "FF". The lowercase digits are uppercased at the end, and null
     * input returns an empty string.
     */
    private final String bytesToHex(byte[] hash) {
        if (hash == null) {
            return "";
        } else {
            final char[] digits = "0123456789abcdef".toCharArray();
            byte[] bits = new byte[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                bits[i * 2] = (byte) ((hash[i] >> 4) & 0xf);
                bits[i * 2 + 1] = (byte) (hash[i] & 0xf);
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bits.length; i++) {
                sb.append(digits[bits[i]]);
            }
            return sb.toString().toUpperCase();
        }
    }

    /**
     * Tells the callback which reader path produced the value.
     */
    public enum CardType {
        CARD_TYPE_M1, CARD_TYPE_MAG
    }

    /**
     * Clearing the static instance makes the next getInstance build a new manager and log in
     * again.
     */
    public void destroy() {
        uninstallService();
        manager = null;
    }

    /**
     * code 0 comes with a value; -1 comes with null.
     */
    public interface CardReadCallback {
        void onCardResult(int code, CardType cardType, String value);
    }


}
