/*
 * Bottom toolbar of equal-width buttons. It starts with five navigation buttons, and setKeywords
 * can replace them with keyword buttons on the UI thread. A navigation click adds one to the
 * activity's actionBarClks at its index, then goes back, goes forward, asks the action-bar handler
 * to search, reloads or finishes the activity. A keyword click only sends its index to the
 * action-bar handler.
 */
package com.baidu.mobads.remote.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobads.remote.App2Activity;
import com.baidu.mobads.remote.widget.LoadingView;

public class BottomBarView extends LinearLayout {
    /**
     * A word's position is the index that BarListener counts under and switches on, so reordering
     * these words changes what each button does.
     */
    static final String[] BUTTON_WORDS = {"Back", "Forward", "Search", "Reload", "Close"};
    final App2Activity activity;
    final LoadingView loadingView;
    final int expMode;

    public BottomBarView(App2Activity activity, LoadingView loadingView, int expMode) {
        super(activity.proxyActivity);
        this.activity = activity;
        this.loadingView = loadingView;
        this.expMode = expMode;
        setOrientation(HORIZONTAL);
        showButtons(BUTTON_WORDS, false);
    }

    /**
     * Removing all views first makes each call replace the set. The keywords flag tells every
     * listener whether its index names a keyword or a navigation action.
     */
    void showButtons(String[] words, boolean keywords) {
        removeAllViews();
        for (int i = 0; i < words.length; i++) {
            Button button = new Button(getContext());
            button.setText(words[i]);
            button.setOnClickListener(new BarListener(this, i, keywords));
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Null keywords leave the bar unchanged. runOnUiThread runs the swap at once when called on
     * the UI thread and posts it there otherwise.
     */
    public void setKeywords(String[] keywords) {
        if (keywords != null) {
            activity.proxyActivity.runOnUiThread(new KeywordsTask(this, keywords));
        }
    }

    static class KeywordsTask implements Runnable {
        final BottomBarView bar;
        final String[] keywords;

        KeywordsTask(BottomBarView bar, String[] keywords) {
            this.bar = bar;
            this.keywords = keywords;
        }

        @Override
        public void run() {
            bar.showButtons(keywords, true);
        }
    }

    static class BarListener implements View.OnClickListener {
        final BottomBarView bar;
        final int index;
        final boolean keyword;

        BarListener(BottomBarView bar, int index, boolean keyword) {
            this.bar = bar;
            this.index = index;
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            App2Activity activity = bar.activity;
            if (keyword) {
                // A keyword click sends what 1 with arg1 set to the keyword's index; it is not
                // counted in actionBarClks.
                activity.actionBarHandler.obtainMessage(1, index, 0).sendToTarget();
                return;
            }
            // The count is taken before the action. The five default words give indexes 0 to 4,
            // and 4 ("Close") falls to the default branch.
            activity.actionBarClks[index]++;
            switch (index) {
                case 0:
                    activity.curWebview.goBack();
                    break;
                case 1:
                    activity.curWebview.goForward();
                    break;
                case 2:
                    // Search is not done here; it sends what 0 with arg1 set to 2 to the
                    // action-bar handler.
                    activity.actionBarHandler.obtainMessage(0, 2, 0).sendToTarget();
                    break;
                case 3:
                    activity.curWebview.reload();
                    break;
                default:
                    activity.proxyActivity.finish();
                    break;
            }
        }
    }
}
