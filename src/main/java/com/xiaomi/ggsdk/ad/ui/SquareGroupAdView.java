/*
 * Lays out a row of square ads of equal size with equal gaps between them. addSquareAds creates
 * one SquareAdView per URL list. onMeasure makes every child as wide as the group is tall, and
 * onLayout then spreads the children across the full width.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class SquareGroupAdView extends FrameLayout {

    public SquareGroupAdView(Context context) {
        super(context);
    }

    /**
     * 添加一组方形广告
     */
    public void addSquareAds(int style, List<List<String>> imageUrls, OnClickListener listener) {
        Context context = getContext();
        // Each inner list becomes one square. All squares share the same border style and click
        // listener.
        for (List<String> list : imageUrls) {
            SquareAdView view = new SquareAdView(context);
            addView(view);
            view.setOnClickListener(listener);
            view.setImages(style, list);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 重排子view : 使等间距摆放
        int count = getChildCount();
        int height = getMeasuredHeight();
        int width;
        int gap;
        if (count <= 1) {
            width = height;
            gap = 0;
        } else {
            int containerWidth = getMeasuredWidth();
            width = height;
            // Spreads the spare width over count-1 gaps, e.g. width 1000, height 200 and 4
            // children give a gap of 66 and left edges 0, 266, 532 and 798; integer division
            // leaves the remainder at the right.
            gap = (containerWidth-width * count)/ (count - 1) ;
        }
        View child;
        int pos;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            pos = i * (width + gap);
            child.layout(pos, 0, pos + width, height);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 修改子view尺寸, 确保子view都是方形
        int count = getChildCount();
        View child;
        LayoutParams params;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            params = (LayoutParams) child.getLayoutParams();
            // Set before super.onMeasure so that the children are measured with this width.
            params.width = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
