// Stand-in for the recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 lacks
// setImagePadding, setImageBackgroundColor and setParentTopPadding, which the code's modified copy had):
// one button of a swipe menu: its background colour, icon (drawn inside its padding on the icon
// background colour), width, height (MATCH_PARENT: the row's height) and the gap above it inside the row.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

public class SwipeMenuItem {
    private final Context context;
    private int backgroundColor;
    private Drawable image;
    private int imagePadding;
    private int imageBackgroundColor;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int parentTopPadding;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        this.image = ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setImagePadding(int padding) {
        this.imagePadding = padding;
        return this;
    }

    public SwipeMenuItem setImageBackgroundColor(int color) {
        this.imageBackgroundColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Gap between the row's top and this item, e.g. to leave a row's header uncovered. */
    public SwipeMenuItem setParentTopPadding(int padding) {
        this.parentTopPadding = padding;
        return this;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    Drawable getImage() {
        return image;
    }

    int getImagePadding() {
        return imagePadding;
    }

    int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    /** Width in pixels; WRAP_CONTENT is the icon's width plus its padding. */
    int getWidth() {
        if (width >= 0) {
            return width;
        }
        return (image != null ? image.getIntrinsicWidth() : 0) + 2 * imagePadding;
    }

    int getHeight() {
        return height;
    }

    int getParentTopPadding() {
        return parentTopPadding;
    }
}
