/*
 * Holds the settings for one ad request (display mode, slot, keyword, channel, ad types, network
 * type, tracking URLs) and builds the URLs used to fetch an ad and to report clicks and shows.
 * fetchAdUrl passes this object to AdManager to build the request URL and returns the downloaded
 * body. buildClickFeeUrl wraps a click URL in a redirect that carries the encoded device id and
 * version string. sendClickUrl and sendShowTrack start ClickUrlThread and ShowLogThread so the
 * requests run off the calling thread, and ShowLogThread calls back into appendTrackingParams.
 */
package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.Encoder;
import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

class AdParams {
    private int displayMode;
    private int retryCount;
    private int clickMode;
    private int adSlot;
    private int showCount;


    private String keyword = "";
    private int channel = 2;

    private String adTypes = "LP,DL";


    private String sourceUrl = "";
    private String clickTrackUrl = "";
    private String showTrackUrl = "";
    private String viewTrackUrl = "";
    private int networkType = -1;
    /**
     * Captured when this object is constructed, not when an ad is fetched, so getLoadStartTime
     * returns the creation time.
     */
    private long loadStartTime = System.currentTimeMillis();


    public int getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Returns the response body directly, so this call waits for the fetch to finish; it declares
     * IOException, so download failures reach the caller.
     */
    protected String fetchAdUrl(Context ctx) throws IOException {
        String url = AdManager.createAdReqURL(ctx, "http://adserver.example/cpro/ui/mads.php", this);
        return HttpUtils.fetchContent(ctx, url);
    }

    /**
     * Only clickMode 0 rewrites the URL; any other mode returns clickTrackUrl unchanged. The
     * parameter shadows the field of the same name, so the field is neither read nor written here.
     * If encoding fails, the exception is logged and the input URL is returned as given, because
     * the assignment never ran.
     */
    public String buildClickFeeUrl(Context ctx, int clickMode, String clickTrackUrl) {
        if (clickMode == 0) {
            try {
                // The original URL is encoded as UTF-8 so that its own query string survives as a
                // single parameter value of the redirect.
                clickTrackUrl = String.format(
                        "http://adserver.example/ad.html?url=%s&sn=%s&v=%s",
                        URLEncoder.encode(clickTrackUrl, "UTF-8"),
                        Encoder.encode(AdManager.getDeviceId(ctx)), AdManager.getCompositeV());
                Logger.log(new Object[]{"getClickFeeUrl is", clickTrackUrl});
            } catch (Exception e2) {
                Logger.log("exception when getClickFeeUrl:", e2);
            }
        }
        return clickTrackUrl;
    }

    public String appendTrackingParams(Context ctx, String url, String sourceType) {
        // Any unrecognised type, including the "text" passed by ShowLogThread, keeps source 1;
        // sourceType must be non-null or the equals call throws.
        int source = 0x01;
        if(sourceType.equals("image")){
            source = 0x02;
        }else if(sourceType.equals("rm")){
            source = 0x10;
        }else if(sourceType.equals("video")){
            source = 0x08;
        }
        // A 14-digit local timestamp at second resolution.
        String tsLong = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Source is written in lowercase hex after the fixed prefix, so the field has one more
        // digit for rm than for the others: image ends in 2, video in 8, rm in 10, and each is
        // followed by a comma and the timestamp.
        String ext = String.format("000010000000000%x,%s",source, tsLong);
        // Parameters are joined with & rather than ?, so url is expected to already carry a query
        // string.
        url = url + "&v=" + Encoder.encode(AdManager.getCompositeV()) +
                "&er=0" +
                "&extra2=" + Encoder.encode(ext);
        return url;
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    /**
     * Returns at once; the request runs on a new thread, and failures are only logged there.
     */
    public void sendClickUrl(final Context ctx, final String clickUrl) {
        new ClickUrlThread(this, clickUrl).start();
    }

    public void setAdTypes(String adTypes) {
        this.adTypes = adTypes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /**
     * The thread sends clickUrl first and then showUrl with tracking parameters added.
     */
    public void sendShowTrack(final Context ctx, final String showUrl, final String clickUrl) {
        (new ShowLogThread(this, clickUrl, showUrl, ctx)).start();

    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getAdTypes() {
        return adTypes;
    }


    public void setAdSlot(int adSlot) {
        this.adSlot = adSlot;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setChannel(int channel) {
        this.channel = channel;

    }

    public int getClickMode() {
        return clickMode;
    }


    public void setNetworkType(int networkType) {
        this.networkType = networkType;

    }

    public int getShowCount() {
        return showCount;
    }


    public String getClickTrackUrl() {
        return clickTrackUrl;
    }

    public String getShowTrackUrl() {
        return showTrackUrl;
    }

    public String getViewTrackUrl() {
        return viewTrackUrl;
    }


    public long getLoadStartTime() {
        return loadStartTime;
    }

    public int getAdSlot() {
        return adSlot;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getChannel() {
        return channel;
    }

    public int getNetworkType() {
        return networkType;
    }
}
