// Stand-in for the ChipCloud library's widget (not served by any reachable registry): a wrapping
// row of chips that toggle on a tap and report the chip's index to the listener.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {

    private static final int SELECTED = Color.parseColor("#662e91");
    private static final int UNSELECTED = Color.parseColor("#e0e0e0");
    private static final int GAP = 16;

    private ChipListener chipListener;

    /**
     * The attrs are passed only to the superclass, so chip colours and spacing stay fixed here,
     * while the library's widget reads them from its own XML attributes.
     */
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChipListener(ChipListener chipListener) {
        this.chipListener = chipListener;
    }

    /** Adds one unselected chip for each label; a chip's index is its place among all chips. */
    public void addChips(String[] labels) {
        for (String label : labels) {
            final TextView chip = new TextView(getContext());
            chip.setText(label);
            chip.setPadding(24, 12, 24, 12);
            show(chip, false);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every chip toggles on its own here, while the library's widget can also
                    // limit selection to a single chip through its select mode.
                    boolean selected = !chip.isSelected();
                    show(chip, selected);
                    if (chipListener != null) {
                        int index = indexOfChild(chip);
                        if (selected) chipListener.chipSelected(index);
                        else chipListener.chipDeselected(index);
                    }
                }
            });
            addView(chip);
        }
    }

    private static void show(TextView chip, boolean selected) {
        chip.setSelected(selected);
        chip.setBackgroundColor(selected ? SELECTED : UNSELECTED);
        chip.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = Integer.MAX_VALUE;
        int x = 0, y = 0, rowHeight = 0, used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            chip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + chip.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            x += chip.getMeasuredWidth() + GAP;
            used = Math.max(used, x);
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(used, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            if (x > 0 && x + chip.getMeasuredWidth() > r - l) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            chip.layout(x, y, x + chip.getMeasuredWidth(), y + chip.getMeasuredHeight());
            x += chip.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
    }
}
