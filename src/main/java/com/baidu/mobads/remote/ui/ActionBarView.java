/*
 * Horizontal bar of tabs. Each tab is a LinearLayout tagged with its id that holds a title button
 * and a close button. Clicks become messages on the handler given at construction: what 0 with
 * arg1 as the id selects a tab. what 1 reports a closed tab, with arg2 set to the last remaining
 * tab's id, or to 0 when none remain. tabIds keeps ids in the order they were opened and supplies
 * the tab count.
 */
package com.baidu.mobads.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView extends LinearLayout {
    public static int maxTabCount = 4;
    final Handler handler;
    /**
     * Ids in the order their tabs were added; after a close, the last entry is the tab id sent to
     * the handler.
     */
    final List<Integer> tabIds = new ArrayList<Integer>();

    public ActionBarView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.rgb(209, 209, 209));
    }

    public void addTab(Activity activity, int id, String title) {
        LinearLayout tab = new LinearLayout(activity);
        tab.setTag(id);
        Button titleButton = new Button(activity);
        titleButton.setSingleLine(true);
        titleButton.setOnClickListener(new TabListener(this, id, false));
        tab.addView(titleButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button closeButton = new Button(activity);
        closeButton.setText("×");
        closeButton.setOnClickListener(new TabListener(this, id, true));
        tab.addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabIds.add(id);
        // The title is set last because setTabTitle finds the tab by tag among this bar's child
        // views.
        setTabTitle(id, title);
    }

    public void setTabTitle(int id, String title) {
        View tab = findViewWithTag(id);
        // An unknown id changes nothing; a null or empty title shows "Loading".
        if (tab != null) {
            ((Button) ((LinearLayout) tab).getChildAt(0)).setText(
                    title == null || title.equals("") ? "Loading" : title);
        }
    }

    public int getTabCount() {
        return tabIds.size();
    }

    /**
     * Returns the number of tabs left. When tabs remain, it sends what 1 with arg2 set to the last
     * id; for example, with ids [1,2,3], closing 3 sends (1, 3, 2) and returns 2. Closing the
     * final tab sends nothing here.
     */
    public int removeTab(int id) {
        removeView(findViewWithTag(id));
        // Integer.valueOf selects List.remove(Object), so the id itself is removed, not the
        // element at that index.
        tabIds.remove(Integer.valueOf(id));
        if (!tabIds.isEmpty()) {
            Message.obtain(handler, 1, id, tabIds.get(tabIds.size() - 1)).sendToTarget();
        }
        return tabIds.size();
    }

    static class TabListener implements View.OnClickListener {
        final ActionBarView bar;
        final int id;
        final boolean close;

        TabListener(ActionBarView bar, int id, boolean close) {
            this.bar = bar;
            this.id = id;
            this.close = close;
        }

        @Override
        public void onClick(View v) {
            if (!close) {
                Message.obtain(bar.handler, 0, id, 0).sendToTarget();
            } else if (bar.removeTab(id) == 0) {
                Message.obtain(bar.handler, 1, id, 0).sendToTarget();
            }
        }
    }
}
