/*
 * Runnable that downloads the keyword-to-URL navigation list for the activity's ad id and fills
 * the bottom bar labels and tabUrls from it. Each array entry must be an object whose k2u array
 * holds the label at index 0 and the URL at index 1. Any parse or network exception is treated
 * like a short list.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class KeyValueFetcher implements Runnable {
    final App2Activity activity;


    KeyValueFetcher(App2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {

            String result = HttpUtils.fetchWithTimeout(activity.proxyActivity,
                    ("http://adserver.example/ads/lpnavi.php?adid=" + activity.adId), 8000, 5000);
            Logger.log("App2Activity.getKey2Value:" + result);
            JSONArray ja = new JSONArray(result);
            int jsonLen = ja.length();
            // Fewer than four entries counts as a failure: the bar gets null keywords and
            // expSubMode drops to 0. For example, three entries leave tabUrls as it was.
            if (jsonLen >= 4) {
                String[] tabs = new String[jsonLen];
                // tabUrls is replaced before parsing starts, so an entry that fails to parse can
                // leave it partly filled while the labels fall back to null.
                activity.tabUrls = new String[jsonLen];
                for (int i = 0; i < tabs.length; i++) {
                    JSONObject jo = (JSONObject) ja.get(i);
                    JSONArray subja = jo.getJSONArray("k2u");
                    tabs[i] = (String) subja.get(0);
                    activity.tabUrls[i] = (String) subja.get(1);
                }

                activity.bottomBar.setKeywords(tabs);
            } else {
                activity.bottomBar.setKeywords(null);
                activity.expSubMode = 0;
            }
        } catch (Exception e) {
            Logger.log("App2Activity.getKey2Value exception:" + e);
            activity.bottomBar.setKeywords(null);
            activity.expSubMode = 0;
        }
    }
}
