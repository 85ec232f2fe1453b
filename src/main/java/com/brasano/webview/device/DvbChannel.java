/*
 * Reads the Android TV provider's inputs, channels and recorded programs into DvbChannel objects,
 * and parses "dvb:" channel strings. loadChannels goes through every TV input and queries its
 * channels. It builds one DvbChannel per row through chained setters and publishes the list as
 * DvbPlayer.channels, which findChannel later searches by display name. A TvInputManager is cached
 * in a static field by getTvInputManager, and the provider-backed methods do nothing below API 24.
 * Each instance also tracks a start and end time whose difference getDuration reports.
 */
package com.brasano.webview.device;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Build;

import com.brasano.webview.exoplayer.DvbPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DvbChannel {

    /**
     * Cached system service, filled lazily by getTvInputManager and reassigned at the start of
     * each loadChannels call.
     */
    private static TvInputManager inputManager;

    public static String getChannelKey(final String ch) {  // Clean and simplify format of channel URIs
        // Strips "dvb:", turns "?" into "&" and returns the text before the first "&":
        // "dvb:12?30&rec" becomes "12&30&rec" and yields "12", while "dvb:12" has no "&" and
        // yields "12" whole.
        final String ci = ch.replace("dvb:", "").replace("?", "&");
        final String[] chi = ci.split("&");
        if (chi.length > 1) return chi[0];
        return ci;
    }

    public static long parseDurationMs(final String ch) {  // Return duration specified by URI in msec
        long duration = -1;
        try {
            final String ci = ch.replace("dvb:", "").replace("?", "&");
            final String[] chi = ci.split("&");
            // A duration needs at least three parts and a numeric second part above 1:
            // "dvb:12?30&rec" gives 30000, but "dvb:12?30" has only two parts and stays -1. The
            // 1000L widens the product to long, and a non-numeric part throws inside the try,
            // leaving -1.
            if ((chi.length > 2) && (Integer.parseInt(chi[1]) > 1)) duration = Integer.parseInt(chi[1]) * 1000L;
        } catch (Exception e) { }
        return duration;
    }

    /**
     * Queries the program rows of one channel and reads every column of each row as text. A
     * failing column or a failing query is swallowed, and the cursor is closed after the loop.
     * Below API 24 it returns at once.
     */
    public static void logPrograms(Context context, long channelId) {
        if (Build.VERSION.SDK_INT < 24) return;
        try {
            Uri programsUri = TvContract.buildProgramsUriForChannel(channelId);
            Cursor cursor = context.getContentResolver().query(programsUri, null,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String str = "";
                for (String s : cursor.getColumnNames()) {
                    try {
                        str += s + ":" + cursor.getString(cursor.getColumnIndex(s)) + ", ";
                    } catch (Exception e) { }
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception exception) { }
    }

    /**
     * Below API 24 DvbPlayer.channels is left as it was. Any exception sets it to null. Otherwise
     * it becomes a new list, possibly empty, holding one entry per channel row of every input.
     */
    public static void loadChannels(Context context) {
        if (Build.VERSION.SDK_INT < 24) return;
        List<DvbChannel> channelsList = new ArrayList<>();
        try {
            inputManager = getTvInputManager(context);
            for (TvInputInfo input : inputManager.getTvInputList()) {
                System.out.println("TvInput IDs: " + input.getId());
                System.out.println("TvInput Type: " + input.getType());
                System.out.println("TvInput Tuners: " + input.getTunerCount());
                System.out.println("TvInput canRecord: " + input.canRecord());
                ServiceInfo serviceInfo = input.getServiceInfo();
                System.out.println("TvInput service: " + serviceInfo.applicationInfo);
                Uri channelsUri = TvContract.buildChannelsUriForInput(input.getId());
                Cursor cursor = null;
                // Each input's cursor is closed in finally, so a row that throws still releases it
                // before the outer catch runs.
                try {
                    cursor = context.getContentResolver().query(channelsUri,
                            null, null, null, null);
                    while (cursor != null && cursor.moveToNext()) {
                        int channelId = cursor.getInt(cursor.getColumnIndex(TvContract.Channels._ID));
                        // Width and height are fixed at 1920x1080 rather than read from the row,
                        // and canRecord comes from the input, not from the channel.
                        DvbChannel dvbChannel = new DvbChannel()
                                .setId(channelId)
                                .setInputId(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_INPUT_ID)))
                                .setDisplayNumber(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NUMBER)))
                                .setDisplayName(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)))
                                .setOriginalNetworkId(cursor.getInt(cursor.getColumnIndex(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID)))
                                .setTransportStreamId(cursor.getInt(cursor.getColumnIndex(TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID)))
                                .setServiceId(cursor.getInt(cursor.getColumnIndex(TvContract.Channels.COLUMN_SERVICE_ID)))
                                .setType(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_TYPE)))
                                .setVideoFormat(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_VIDEO_FORMAT)))
                                .setCanRecord(input.canRecord())
                                .setServiceInfo(serviceInfo)
                                .setTvInputInfo(input)
                                .setHeight(1080)
                                .setWidth(1920);
                        // Collects every column as "name:value, "; a column that cannot be read as
                        // a string is left out.
                        String str = "";
                        for (String s : cursor.getColumnNames()) {
                            try {
                                str += s + ":" + cursor.getString(cursor.getColumnIndex(s)) + ", ";
                            } catch (Exception e) { }
                        }
                        dvbChannel.setDebugInfo(str);
                        // Passthrough inputs get a URI built from the input id, so all rows of
                        // such an input share one URI; other channels get a URI from their row
                        // _id.
                        boolean isPassthrough = input.isPassthroughInput();
                        dvbChannel.setPassthrough(isPassthrough);
                        dvbChannel.setChannelUri(isPassthrough ? TvContract.buildChannelUriForPassthroughInput(dvbChannel.getInputId()) :
                                TvContract.buildChannelUri(dvbChannel.getId()));
                        channelsList.add(dvbChannel);
                        dvbChannel.toString();
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
            DvbPlayer.channels = channelsList;
        } catch (Exception e) {
            e.printStackTrace();
            DvbPlayer.channels = null;
        }
    }

    /**
     * Below API 24 returns null. Otherwise it queries the recorded programs and returns the
     * recorded-program URI for id 1. Exceptions from the query, including a null cursor reaching
     * moveToNext, are caught.
     */
    public static Uri getRecordedProgramUri(Context context) {
        Uri recordedProgramUri = null;
        if (Build.VERSION.SDK_INT < 24) return recordedProgramUri;
        Map<Long, String> map = new HashMap<>();

        try (Cursor cursor = context.getContentResolver().query(TvContract.RecordedPrograms.CONTENT_URI, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                System.out.println("Nada");
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String input_id = cursor.getString(cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_INPUT_ID));
                map.put(id, input_id);
            }
        } catch (Exception e) {
            String s = "Content provider query: " + Arrays.toString(e.getStackTrace()); }

        recordedProgramUri = TvContract.buildRecordedProgramUri(1);

        return recordedProgramUri;
    }

    /**
     * An exact display-name match returns at once. Otherwise the result is the last channel, in
     * list order, whose name ends with the query, or null when none matches or the list is null.
     * For "News", with "BBC News" and "Sky News" listed, this gives "Sky News" unless a channel
     * named exactly "News" exists.
     */
    public static DvbChannel findChannel(String channel) {
        DvbChannel ch = null;
        if (DvbPlayer.channels != null) for (DvbChannel c: DvbPlayer.channels) {
            if (c.getDisplayName().equals(channel)) return c;
            else if (c.getDisplayName().endsWith(channel)) ch = c;
            else continue;
        }
        return ch;
    }

    /**
     * On API 24 and above the service is fetched once and then reused. Below that, the cached
     * field is returned unchanged, which is null unless it was set before.
     */
    private static TvInputManager getTvInputManager(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (inputManager == null) inputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        }
        return inputManager;
    }

    private String inputId;
    private String type;
    private TvInputInfo tvInputInfo;
    private ServiceInfo serviceInfo;
    private int id;
    private String displayNumber;
    private String displayName;
    private int originalNetworkId;
    private int transportStreamId;
    private int serviceId;
    private String debugInfo;
    private String videoFormat;
    private boolean canRecord;
    private int height;
    private int width;
    private boolean recording = false;
    private boolean passthrough;
    private Uri channelUri;
    /**
     * Both stay 0 until setStartTime is called.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long timestamp = 0;

    public DvbChannel setOriginalNetworkId(int originalNetworkId) {
        this.originalNetworkId = originalNetworkId;
        return this;
    }

    public DvbChannel setServiceId(int serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public DvbChannel setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    /**
     * The first non-zero call fixes startTime, and every call moves endTime. Passing 0 resets both
     * to 0. Calls with 1000 and then 4000 give startTime 1000, endTime 4000 and a getDuration of
     * 3000.
     */
    public DvbChannel setStartTime(long startTime) {
        if (this.startTime == 0 || startTime == 0) this.startTime = startTime;
        this.endTime = startTime;
        return this;
    }

    public DvbChannel setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public DvbChannel setTransportStreamId(int transportStreamId) {
        this.transportStreamId = transportStreamId;
        return this;
    }

    public DvbChannel setTvInputInfo(TvInputInfo tvInputInfo) {
        this.tvInputInfo = tvInputInfo;
        return this;
    }

    public DvbChannel setChannelUri(Uri channelUri) {
        this.channelUri = channelUri;
        return this;
    }

    public DvbChannel setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
        return this;
    }

    public DvbChannel setHeight(int height) {
        this.height = height;
        return this;
    }

    public DvbChannel setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * A single setStartTime call leaves endTime equal to startTime, so this is 0.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public String getInputId() {
        return inputId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TvInputInfo getTvInputInfo() {
        return tvInputInfo;
    }

    public Uri getChannelUri() {
        return channelUri;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRecording() {
        return recording;
    }

    public DvbChannel setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
        return this;
    }

    public DvbChannel setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
        return this;
    }

    public DvbChannel setId(int id) {
        this.id = id;
        return this;
    }

    public DvbChannel setType(String type) {
        this.type = type;
        return this;
    }

    public DvbChannel setInputId(String inputId) {
        this.inputId = inputId;
        return this;
    }

    public DvbChannel setPassthrough(boolean passthrough) {
        this.passthrough = passthrough;
        return this;
    }

    public DvbChannel setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public DvbChannel setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
        return this;
    }

    @Override
    public String toString() {
        return "" + this.displayName + " (" + this.displayNumber + ") : " + this.channelUri + ": " + this.debugInfo;
    }
}
