// Stand-in for the recyclerview-swipe library's SwipeMenuRecyclerView (com.yanzhenjie.recyclerview.swipe;
// the served 1.1.4 lacks isWaterShowBottom and setWarterMart, which the code's modified copy had): a
// RecyclerView whose rows can be swiped left to uncover the right swipe menu that the SwipeMenuCreator
// makes for the row's view type. A swipe past half the menu's width leaves it open; a tap on an open
// menu's item goes to the SwipeMenuItemClickListener, and a tap anywhere else, or scrolling, closes it.
// The list also draws the app's watermark (com.zalmevel.platform.util.WaterUtil, as the app's watermark
// views do) over its rows, or under them with isWaterShowBottom(true).
package com.yanzhenjie.recyclerview.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

public class SwipeMenuRecyclerView extends RecyclerView {
    private static final long SETTLE_DURATION = 200;

    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;
    private final int touchSlop;

    /** The row whose menu is open, or being dragged, and that menu. */
    private View menuChild;
    private SwipeMenu menu;
    private boolean menuOpen;
    private ValueAnimator settleAnimator;

    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;
    private boolean menuTap;
    private boolean swallowGesture;

    private Watermark warterMart;
    private boolean isShowWaterMark;
    private boolean waterShowBottom;
    private final TextPaint waterPaint = new TextPaint();
    private int offsetTop = 30;
    private int lineOffice = 220;
    private int density_val = 180;

    private final Paint menuPaint = new Paint();
    private final Rect itemRect = new Rect();

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        waterPaint.setStyle(Paint.Style.FILL);
        waterPaint.setAntiAlias(true);
        waterPaint.setColor(Color.parseColor("#40d8d8d8"));
        menuPaint.setStyle(Paint.Style.FILL);
        addItemDecoration(new MenuAndWaterDecoration());
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A recycled row must come back unswiped.
                view.setTranslationX(0);
                if (view == menuChild) {
                    if (settleAnimator != null) {
                        settleAnimator.cancel();
                    }
                    menuChild = null;
                    menu = null;
                    menuOpen = false;
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    closeMenu();
                }
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    /** true: the watermark is drawn under the rows; false (the default): over them. */
    public void isWaterShowBottom(boolean waterShowBottom) {
        this.waterShowBottom = waterShowBottom;
        invalidate();
    }

    public void setWarterMart(Watermark warterMart, boolean isShowWaterMark) {
        this.warterMart = warterMart;
        if (this.warterMart != null) {
            this.isShowWaterMark = isShowWaterMark;
            // Density 2 and 3 set closer columns; other values keep the default 180.
            if (this.warterMart.density_val == 2) {
                density_val = 120;
            } else if (this.warterMart.density_val == 3) {
                density_val = 60;
            }
            invalidate();
        }
    }

    /** Closes the open swipe menu, if any. */
    public void closeMenu() {
        if (menuChild != null) {
            settleTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (swipeMenuCreator == null) {
            return super.onInterceptTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                menuTap = false;
                swallowGesture = false;
                View touched = rowUnder(downY);
                if (menuOpen) {
                    if (touched == menuChild && downX >= menuLeft(menuChild)) {
                        menuTap = true;
                    } else {
                        closeMenu();
                        swallowGesture = true;
                    }
                    return true;
                }
                // A row still sliding closed is taken up where it is.
                startTranslation = touched != null && touched == menuChild ? touched.getTranslationX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    View child = rowUnder(downY);
                    if (child != null && startSwipe(child)) {
                        swiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (!swiping && !menuTap && !swallowGesture && swipeMenuCreator != null && action == MotionEvent.ACTION_MOVE) {
            // Rows that take no touches leave the whole gesture to the list itself.
            float dx = e.getX() - downX;
            float dy = e.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getScrollState() != SCROLL_STATE_DRAGGING) {
                View child = rowUnder(downY);
                if (child != null && startSwipe(child)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                float translation = startTranslation + e.getX() - downX;
                menuChild.setTranslationX(Math.max(-menu.getWidth(), Math.min(0, translation)));
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                settleTo(menuChild.getTranslationX() < -menu.getWidth() / 2f ? -menu.getWidth() : 0);
            }
            return true;
        }
        if (menuTap) {
            if (action == MotionEvent.ACTION_UP) {
                menuTap = false;
                if (Math.abs(e.getX() - downX) <= touchSlop && Math.abs(e.getY() - downY) <= touchSlop) {
                    tapMenu(e.getX());
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                menuTap = false;
            }
            return true;
        }
        if (swallowGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowGesture = false;
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** Makes the row's menu; false when its right menu has no items. */
    private boolean startSwipe(View child) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (child != menuChild) {
            ViewHolder holder = getChildViewHolder(child);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, holder.getItemViewType());
            if (rightMenu.getWidth() <= 0) {
                return false;
            }
            if (menuChild != null) {
                menuChild.setTranslationX(0);
            }
            menuChild = child;
            menu = rightMenu;
            startTranslation = child.getTranslationX();
        }
        menuOpen = false;
        return true;
    }

    private void tapMenu(float x) {
        float left = menuLeft(menuChild);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            int width = menu.getMenuItems().get(i).getWidth();
            if (x >= left && x < left + width) {
                int adapterPosition = getChildAdapterPosition(menuChild);
                if (swipeMenuItemClickListener != null) {
                    swipeMenuItemClickListener.onItemClick(new SwipeMenuBridge(this, i, adapterPosition));
                }
                return;
            }
            left += width;
        }
    }

    /** The row at height y, wherever it is swiped to sideways. */
    private View rowUnder(float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float top = child.getTop() + child.getTranslationY();
            if (y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    private float menuLeft(View child) {
        return child.getRight() + child.getTranslationX();
    }

    private void settleTo(final float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        final View child = menuChild;
        if (child == null) {
            return;
        }
        menuOpen = target != 0;
        settleAnimator = ValueAnimator.ofFloat(child.getTranslationX(), target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                child.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once closed, the row no longer has a menu.
                if (!cancelled && target == 0 && menuChild == child) {
                    menuChild = null;
                    menu = null;
                }
            }
        });
        settleAnimator.start();
    }

    private void drawMenu(Canvas c, View child, SwipeMenu swipeMenu) {
        float translation = child.getTranslationX();
        if (translation >= 0) {
            return;
        }
        c.save();
        c.clipRect(child.getRight() + translation, child.getTop(), child.getRight(), child.getBottom());
        float left = child.getRight() + translation;
        for (SwipeMenuItem item : swipeMenu.getMenuItems()) {
            int width = item.getWidth();
            int top = child.getTop() + item.getParentTopPadding();
            int bottom = item.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT
                    ? child.getBottom() : Math.min(child.getBottom(), child.getTop() + item.getHeight());
            itemRect.set((int) left, top, (int) left + width, bottom);
            menuPaint.setColor(item.getBackgroundColor());
            c.drawRect(itemRect, menuPaint);
            Drawable image = item.getImage();
            if (image != null) {
                int pad = item.getImagePadding();
                int areaW = Math.max(0, itemRect.width() - 2 * pad);
                int areaH = Math.max(0, itemRect.height() - 2 * pad);
                int iw = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : areaW;
                int ih = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : areaH;
                float scale = Math.min(1f, Math.min(areaW / (float) Math.max(1, iw), areaH / (float) Math.max(1, ih)));
                int w = (int) (iw * scale);
                int h = (int) (ih * scale);
                int l = itemRect.centerX() - w / 2;
                int t = itemRect.centerY() - h / 2;
                if (item.getImageBackgroundColor() != 0) {
                    menuPaint.setColor(item.getImageBackgroundColor());
                    c.drawRect(itemRect.left + pad, itemRect.top + pad, itemRect.right - pad, itemRect.bottom - pad, menuPaint);
                }
                image.setBounds(l, t, l + w, t + h);
                image.draw(c);
            }
            left += width;
        }
        c.restore();
    }

    private void drawWater(Canvas c) {
        WaterUtil.drawWater(c, waterPaint, warterMart, getWidth(), getHeight(), isShowWaterMark,
                offsetTop, lineOffice, density_val, 0);
    }

    private class MenuAndWaterDecoration extends ItemDecoration {
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            if (waterShowBottom) {
                drawWater(c);
            }
            if (menuChild != null && menu != null) {
                drawMenu(c, menuChild, menu);
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            if (!waterShowBottom) {
                drawWater(c);
            }
        }
    }
}
