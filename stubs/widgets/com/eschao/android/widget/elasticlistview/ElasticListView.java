// Stand-in for the ElasticListView library (not served by any reachable registry): a ListView
// whose pull down at the top asks for an update, and whose pull up at the end asks for a load.
package com.eschao.android.widget.elasticlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ElasticListView extends ListView {

    private static final float PULL_DISTANCE = 120f;

    private final LoadFooter loadFooter = new LoadFooter();
    private OnUpdateListener updateListener;
    private OnLoadListener loadListener;
    private boolean loadFooterEnabled;
    private boolean updating;
    private boolean loading;
    private float downY;

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticListView enableLoadFooter(boolean enable) {
        loadFooterEnabled = enable;
        return this;
    }

    public LoadFooter getLoadFooter() {
        return loadFooter;
    }

    public ElasticListView setOnUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
        return this;
    }

    public ElasticListView setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
        return this;
    }

    public void requestUpdate() {
        updating = true;
        if (updateListener != null) {
            updateListener.onUpdate();
        }
    }

    public void notifyUpdated() {
        updating = false;
    }

    public void notifyLoaded() {
        loading = false;
    }

    /**
     * Only the pull distance at release is checked here, and no header or footer view is ever
     * added or animated, while the library's list shows an update header and a load footer as the
     * user pulls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float pulled = event.getY() - downY;
            if (pulled > PULL_DISTANCE && !updating && !canScrollVertically(-1)) {
                requestUpdate();
            } else if (-pulled > PULL_DISTANCE && loadFooterEnabled && !loading && !canScrollVertically(1) && loadListener != null) {
                loading = true;
                loadListener.onLoad();
            }
        }
        return super.onTouchEvent(event);
    }
}
