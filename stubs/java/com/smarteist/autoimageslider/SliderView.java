// A stand-in for the SliderView of com.smarteist:autoimageslider, because that library is not served
// from a repository this build can use. A FrameLayout for XML layouts that shows the adapter's first
// page (no paging, indicator or animation). Only the members the app calls are here.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private SliderViewAdapter<?> adapter;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        showCurrentPage();
    }

    void showCurrentPage() {
        removeAllViews();
        if (adapter.getCount() > 0) {
            addView(adapter.createPage(this, 0));
        }
    }
}
