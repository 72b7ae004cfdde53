/*
 * Builds a batch of device commands such as text, aligned text, inverse mode and layout settings
 * in one Parcel and sends it to the master controller client in a single request. AsyncCommand.run
 * drives the sequence under a class-wide lock: it takes the per-name channel, flushes it to a
 * fresh parcel headed by the protocol int, applies each CommandStep, calls perform, sends the
 * parcel with request code 257 and finally releases it. Each builder method appends a command code
 * and its arguments through ParcelCommand, and works only while the channel's parcel is open,
 * which checkOpen enforces. The reply reaches AsyncCommand.onParcel, which removes the listener
 * and reports the status to onResult.
 */
package com.landicorp.android.eptapi.ipc2;

import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.client.MasterControllerClient;
import com.landicorp.android.eptapi.i.Encodings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备通讯指令集
 */
public class CommandChannel {
    private static final String TAG = CommandChannel.class.getSimpleName();
    
    /**
     * Channels keyed by device name; get creates an entry on first use and remove drops it, both
     * under this map's lock.
     */
    private static Map<String, CommandChannel> channels = new HashMap<String, CommandChannel>();
    /**
     * When true ParcelCommand appends to cache instead of parcel; run sets it to false before each
     * batch.
     */
    private boolean deferred;
    /**
     * Chunks each hold at most 524288 bytes; a new cache is built on each reset.
     */
    private ParcelCache cache;
    /**
     * Non-null only between reset and release; checkOpen relies on this.
     */
    private Parcel parcel = null;
    /**
     * Written as the first int of the parcel by flush and of the cache's first chunk by
     * ParcelCache.init.
     */
    private int protocol = 2;
    private String deviceName;

    protected CommandChannel() {
    }

    /**
     * The protocol int must go in first so every command follows it.
     */
    protected void flush() {
        reset();
        parcel.writeInt(protocol);
    }

    /**
     * Releases the old parcel and cache, then opens an empty parcel and a cache that already holds
     * its protocol chunk.
     */
    protected Parcel reset() {
        release();
        parcel = Parcel.obtain();
        cache = new ParcelCache();
        cache.init(protocol);
        return parcel;
    }

    /**
     * After this parcel is null, so builder calls fail checkOpen, and the cleared cache throws
     * IllegalStateException on append until the next reset.
     */
    protected void release() {
        if (cache != null) {
            cache.clear();
        }
        if (parcel != null) {
            parcel.recycle();
        }
        parcel = null;
    }

    public static CommandChannel getDefault() {
        String name = MasterControllerClient.getInstance().getAppName();
        return get(name);
    }

    public static CommandChannel get(String name) {
        synchronized (channels) {
            CommandChannel channel;
            if (channels.containsKey(name)) {
                channel = channels.get(name);
            } else {
                channel = new CommandChannel();
                channel.deviceName = name;
                channels.put(name, channel);
            }
            return channel;
        }
    }
    
    public static void remove(String name) {
        synchronized (channels) {
            if (channels.containsKey(name)) {
                channels.remove(name);
            }
        }
    }
    
    /**
     * Appends command code 1 followed by the seven bytes from PrintSettings.writeTo; throws
     * CommandException when no parcel is open.
     */
    public void setSettings(final PrintSettings settings) throws CommandException {
        checkOpen();

        new ParcelCommand() {
            @Override
            public void write(Parcel paramParcel) {
                paramParcel.writeInt(1);
                settings.writeTo(paramParcel);
            }
        }.execute();
    }

    /**
     * Appends command code 2 and the text encoded through Encodings.toGbkBytes.
     */
    public void printText(final String s) throws CommandException {
        checkOpen();

        new ParcelCommand() {
            @Override
            public void write(Parcel paramParcel) {
                paramParcel.writeInt(2);
                paramParcel.writeByteArray(encode(s));
            }
        }.execute();
    }

    /**
     * Appends command code 19, the encoded text, then the alignment as an int: RIGHT 2, CENTER 1,
     * and LEFT or null 0.
     */
    public void printAligned(final Alignment alig, final String text)
            throws CommandException {
        checkOpen();

        new ParcelCommand()

        {
            @Override
            public void write(Parcel paramParcel) {
                paramParcel.writeInt(19);
                paramParcel.writeByteArray(encode(text));

                if (alig == CommandChannel.Alignment.RIGHT)
                    paramParcel.writeInt(2);
                else if (alig == CommandChannel.Alignment.CENTER)
                    paramParcel.writeInt(1);
                else
                    paramParcel.writeInt(0);
            }
        }.execute();
    }

    /**
     * Appends command code 17 and one byte, 1 for inverse and 0 otherwise.
     */
    public void setInverse(final boolean inverse) throws CommandException {
        checkOpen();

        new ParcelCommand() {
            @Override
            public void write(Parcel paramParcel) {
                paramParcel.writeInt(17);
                paramParcel.writeByte((byte) (inverse ? 1 : 0));
            }
        }.execute();
    }

    /**
     * Only AsyncCommand.run calls this in the shown code, always with false.
     */
    private void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    /**
     * Every builder method calls this first, so commands are accepted only between reset and
     * release.
     */
    protected void checkOpen() throws CommandException {
        if (parcel == null)
            throw new CommandException();
    }

    private byte[] encode(String data) {
        return Encodings.toGbkBytes(data);
    }

    public static enum Alignment {
        LEFT, RIGHT, CENTER;
    }

    /**
     * Collects optional layout values and packs them into seven bytes; an unset enum becomes 0 and
     * an unset spacing stays -1.
     */
    public static class PrintSettings {
        public static final PrintSettings.Font FONT_5X7 = PrintSettings.Font.DOT5x7;
        public static final PrintSettings.Font FONT_7X7 = PrintSettings.Font.DOT7x7;
        public static final PrintSettings.Font FONT_16X8 = PrintSettings.Font.DOT16x8;
        public static final PrintSettings.Font FONT_24X12 = PrintSettings.Font.DOT24x12;
        public static final PrintSettings.Font FONT_24X8 = PrintSettings.Font.DOT24x8;
        public static final PrintSettings.Font FONT_32X12 = PrintSettings.Font.DOT32x12;

        public static final PrintSettings.ScaleFactor SCALE_1X1 = PrintSettings.ScaleFactor.SC1x1;
        public static final PrintSettings.ScaleFactor SCALE_1X2 = PrintSettings.ScaleFactor.SC1x2;
        public static final PrintSettings.ScaleFactor SCALE_1X3 = PrintSettings.ScaleFactor.SC1x3;
        public static final PrintSettings.ScaleFactor SCALE_2X1 = PrintSettings.ScaleFactor.SC2x1;
        public static final PrintSettings.ScaleFactor SCALE_2X1_SP = PrintSettings.ScaleFactor.SC2x1SP;
        public static final PrintSettings.ScaleFactor SCALE_2X2 = PrintSettings.ScaleFactor.SC2x2;
        public static final PrintSettings.ScaleFactor SCALE_2X3 = PrintSettings.ScaleFactor.SC2x3;
        public static final PrintSettings.ScaleFactor SCALE_3X1 = PrintSettings.ScaleFactor.SC3x1;
        public static final PrintSettings.ScaleFactor SCALE_3X2 = PrintSettings.ScaleFactor.SC3x2;
        public static final PrintSettings.ScaleFactor SCALE_3X3 = PrintSettings.ScaleFactor.SC3x3;

        public static final PrintSettings.DotSize DOT_16X16 = PrintSettings.DotSize.DOT16x16;
        public static final PrintSettings.DotSize DOT_24X24 = PrintSettings.DotSize.DOT24x24;
        public static final PrintSettings.DotSize DOT_24X16 = PrintSettings.DotSize.DOT24x16;
        public static final PrintSettings.DotSize DOT_32X24 = PrintSettings.DotSize.DOT32x24;

        public static final PrintSettings.CharScale CHAR_SCALE_1X1 = PrintSettings.CharScale.SC1x1;
        public static final PrintSettings.CharScale CHAR_SCALE_1X2 = PrintSettings.CharScale.SC1x2;
        public static final PrintSettings.CharScale CHAR_SCALE_1X3 = PrintSettings.CharScale.SC1x3;
        public static final PrintSettings.CharScale CHAR_SCALE_2X1 = PrintSettings.CharScale.SC2x1;
        public static final PrintSettings.CharScale CHAR_SCALE_2X2 = PrintSettings.CharScale.SC2x2;
        public static final PrintSettings.CharScale CHAR_SCALE_2X3 = PrintSettings.CharScale.SC2x3;
        public static final PrintSettings.CharScale CHAR_SCALE_3X1 = PrintSettings.CharScale.SC3x1;
        public static final PrintSettings.CharScale CHAR_SCALE_3X2 = PrintSettings.CharScale.SC3x2;
        public static final PrintSettings.CharScale CHAR_SCALE_3X3 = PrintSettings.CharScale.SC3x3;

        public static final PrintSettings.BarcodeScale BARCODE_SCALE_1X1 = PrintSettings.BarcodeScale.SC1x1;
        public static final PrintSettings.BarcodeScale BARCODE_SCALE_2X2 = PrintSettings.BarcodeScale.SC2x2;
        public static final PrintSettings.BarcodeScale BARCODE_SCALE_3X3 = PrintSettings.BarcodeScale.SC3x3;

        private PrintSettings.ScaleFactor widthScale = null;
        private PrintSettings.CharScale heightScale = null;

        private PrintSettings.Font font = null;
        private PrintSettings.DotSize dotSize = null;
        private int lineSpacing = -1;
        private int charSpacing = -1;
        private PrintSettings.BarcodeScale barcodeScale = null;

        public void setWidthScale(PrintSettings.ScaleFactor scale) {
            widthScale = scale;
        }

        public void setHeightScale(PrintSettings.CharScale scale) {
            heightScale = scale;
        }

        /**
         * Byte order is font, width scale, dot size, height scale, line spacing, char spacing,
         * barcode scale. For example with only widthScale set to SC2x2, the array is 0, 5, 0, 0,
         * -1, -1, 0.
         */
        private void writeTo(Parcel p) {
            byte[] bRet = new byte[7];
            bRet[0] = ((byte) (font == null ? 0 : font.getCode()));
            bRet[1] = ((byte) (widthScale == null ? 0 : widthScale.getCode()));
            bRet[2] = ((byte) (dotSize == null ? 0 : dotSize.getCode()));
            bRet[3] = ((byte) (heightScale == null ? 0 : heightScale.getCode()));
            // Spacing is cut to its low byte, so 300 would be written as 44.
            bRet[4] = ((byte) lineSpacing);
            bRet[5] = ((byte) charSpacing);
            bRet[6] = ((byte) (barcodeScale == null ? 0 : barcodeScale
                    .getCode()));
            p.writeByteArray(bRet);
        }

        public static enum BarcodeScale {
            SC1x1(1), SC2x2(2), SC3x3(3);

            private int code;

            private BarcodeScale(int code) {
                this.code = code;
            }

            int getCode() {
                return code;
            }
        }

        /**
         * The code, not the ordinal, is what writeTo packs; these codes skip 3, which ScaleFactor
         * uses for SC2x1SP, and otherwise match ScaleFactor's.
         */
        public static enum CharScale {
            SC1x1(1), SC2x1(2), SC1x2(4), SC2x2(5), SC1x3(6), SC2x3(7), SC3x1(
                    8), SC3x2(9), SC3x3(10);

            private int code;

            private CharScale(int code) {
                this.code = code;
            }

            int getCode() {
                return code;
            }
        }

        public static enum DotSize {
            DOT16x16(1), DOT24x24(2), DOT24x16(3), DOT32x24(4);

            private int code;

            private DotSize(int code) {
                this.code = code;
            }

            int getCode() {
                return code;
            }
        }

        public static enum Font {
            DOT5x7(1), DOT7x7(2), DOT16x8(3), DOT24x12(4), DOT24x8(5), DOT32x12(6);

            private int code;

            private Font(int code) {
                this.code = code;
            }

            int getCode() {
                return code;
            }
        }

        public static enum ScaleFactor {
            SC1x1(1), SC2x1(2), SC2x1SP(3), SC1x2(4), SC2x2(5), SC1x3(6), SC2x3(
                    7), SC3x1(8), SC3x2(9), SC3x3(10);

            private int code;

            private ScaleFactor(int code) {
                this.code = code;
            }

            int getCode() {
                return code;
            }
        }
    }

    /**
     * Inner class, so execute writes into the enclosing channel: write fills a scratch parcel
     * whose bytes are then copied into parcel, or into cache when deferred, and the scratch parcel
     * is recycled even if write throws.
     */
    abstract class ParcelCommand {
        public ParcelCommand() {
        }

        public void execute() {
            Parcel p = Parcel.obtain();
            try {
                write(p);

                // Builder methods call checkOpen before execute, so parcel is non-null here.
                if (!deferred) {
                    CommandChannel.this.parcel.appendFrom(p, 0,
                            p.dataSize());
                } else {
                    CommandChannel.this.cache.append(p);
                }
            } finally {
                p.recycle();
            }
        }

        public abstract void write(Parcel paramParcel);
    }

    /**
     * A list of parcels whose first entry holds the protocol int; appended commands fill the last
     * parcel until the next one would push it past 524288 bytes, then start a new parcel.
     */
    private static class ParcelCache { 
        private List<Parcel> parcels ;
        public ParcelCache() {
            parcels = new ArrayList<Parcel>();
        }

        /**
         * Adds the protocol parcel only to an empty list, so repeated calls change nothing.
         */
        public void init(int protocol) {
            if (parcels.isEmpty()) {
                Parcel p = Parcel.obtain();
                p.writeInt(protocol);
                parcels.add(p);
            }
        }

        public void append(Parcel p) {
            // Null, empty or oversized parcels are dropped without an error.
            if (isValid(p)) {
                ensureInitialized();
                // For example with the last chunk at 524000 bytes, a 400-byte command gives
                // 524400, over the limit, so it starts a new chunk, while a 200-byte command gives
                // 524200 and is appended in place.
                int index = parcels.size() - 1;
                Parcel current = parcels.get(index);
                Logger.debug(TAG, "ParcelCache | index[" + index
                        + "] current.dataSize = " + current.dataSize()
                        + ", dataSize = " + p.dataSize());
                // start a new parcel once the current one would exceed 512 KB
                if (current.dataSize() + p.dataSize() > 524288L) {
                    current = Parcel.obtain();
                    current.appendFrom(p, 0, p.dataSize());
                    parcels.add(current);
                } else {
                    current.appendFrom(p, 0, p.dataSize());
                }
            }
        }

        /**
         * After clearing, append throws until init is called again.
         */
        public void clear() {
            for (Parcel p : parcels) {
                if (p != null) {
                    p.recycle(); 
                } 
            }
            parcels.clear();
        }
        
        private static boolean isValid(Parcel p ) {
            if (p == null || p.dataSize() <= 0 ||
                    p.dataSize() > 524288L) {
                return false;
            }
            return true;
        }

        /**
         * append relies on init having added the protocol parcel as the first entry.
         */
        private void ensureInitialized() {
            if (parcels.isEmpty()) {
                throw new IllegalStateException(
                        "init() should be called first!!!");
            }
        }
    }

    /**
     * Subclasses fill the channel in perform, any CommandSteps run first, and the reply's status
     * arrives in onResult; channelName selects the channel and an empty name falls back to the
     * app's default channel.
     */
    public static abstract class AsyncCommand extends ParcelCallback {
        private Thread thread;
        /**
         * Steps applied in list order before perform on each run.
         */
        private List<CommandStep> listeners = new ArrayList<CommandStep>();
        private String channelName;

        public AsyncCommand(String name) {
            this.channelName = name;
        }

        public AsyncCommand() {
            this(MasterControllerClient.getInstance().getAppName());
        }
        
        /**
         * Both branches create the channel on first use, so the same name always resolves to the
         * same instance.
         */
        protected CommandChannel getChannel() {
            CommandChannel channel;
            if (TextUtils.isEmpty(channelName)) {
                channel = CommandChannel.getDefault();
            } else {
                channel = CommandChannel.get(channelName);
            }
            return channel; 
        }
        
        /**
         * The lock on AsyncCommand.class serialises every run, so two commands on one channel
         * cannot interleave writes into its shared parcel and cache.
         */
        public final void run() throws ApiException {
            synchronized (AsyncCommand.class) {
                if (!isRunning()) {
                    CommandChannel channel = getChannel();
                    // Non-deferred mode writes commands straight into parcel, which is the parcel
                    // registerListeners sends.
                    channel.setDeferred(false);
                    // Must come before the steps, since it opens the parcel that checkOpen and
                    // ParcelCommand need.
                    channel.flush();
                    try {
                        for (CommandStep step : listeners) {
                            step.apply(channel);
                        }
                        perform(channel);
                        // Reached only when every step and perform completed without an exception.
                        registerListeners(channel);
                    } catch (ApiException e) {
                        throw e;
                    } catch (CommandException e) {
                    } catch (Exception e) { 
                        // Other exceptions from steps or perform are wrapped unchecked and nothing
                        // is sent.
                        throw new RuntimeException(e);
                    } finally {
                        // Recycles the parcel after request has returned, on every path.
                        channel.release();
                    }
                }
            }
        }
        
        /**
         * Adds this as a listener before sending so the reply can reach onParcel; if request fails
         * the listener is removed again and the error rethrown.
         */
        private void registerListeners(CommandChannel channel) throws ApiException {
                MasterControllerClient.getInstance().addListener(channel.deviceName, this);
                try {
                    MasterControllerClient.getInstance().request(channel.deviceName, 257,
                            channel.parcel, this);
                } catch (ApiException e) {
                    MasterControllerClient.getInstance().removeListener(channel.deviceName, this);
                    throw e;
                }
        }
        
        private boolean isRunning() {
            return thread != null && thread.isAlive();
        }
 
        @Override
        public final int getType() {
            return 513;
        }

        @Override
        protected final void onParcel(Parcel p) {
            // getChannel resolves the same channel as run did for the same channelName, so the
            // same device name is used to remove the listener.
            MasterControllerClient.getInstance().removeListener(getChannel().deviceName, this);
            int status = p.readInt();
            // 233 is reported to callers as success
            onResult(status == 233 ? 0 : status);
        }

        /**
         * Runs inside run's lock with the channel's parcel open; commands written here are sent
         * after it returns.
         */
        public abstract void perform(CommandChannel channel) throws Exception;

        public abstract void onResult(int error);
    }

    /**
     * Applied to the channel before perform. Exceptions are handled the same way as perform's in
     * run.
     */
    public static interface CommandStep {
        public void apply(CommandChannel channel) throws Exception;
    }
}
