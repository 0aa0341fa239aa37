// Stand-in for the ViewFlow library's widget (not served by any reachable registry): holds every
// page of its adapter at once, shows the current one and reports switches.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private ViewSwitchListener switchListener;
    private CircleFlowIndicator indicator;
    private int current;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds every page of the adapter and shows the one at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        show(initialPosition);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setPosition(current, getChildCount());
    }

    public void setOnViewSwitchListener(ViewSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Pages change only through this call, since the stub has no touch handling, while the
     * library's ViewFlow also lets the user swipe between pages.
     */
    public void moveToScreen(int position) {
        show(position);
        if (switchListener != null) {
            switchListener.onSwitched(getChildAt(position), position);
        }
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        if (indicator != null) {
            indicator.setPosition(position, getChildCount());
        }
    }
}
