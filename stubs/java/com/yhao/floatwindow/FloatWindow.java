// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served): one floating view added to the
// WindowManager over the app (as an application overlay when it is to show on the desktop too). It is
// shown while an activity of the app is resumed, except the filtered activities, and stays on when the app
// goes to the background only with setDesktopShow(true). With MoveType.slide it can be dragged and slides
// to the nearer side edge when released, animated over the move-style duration. A tap still reaches the
// view's own click listener.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import java.util.HashSet;
import java.util.Set;

public class FloatWindow {
    private static FloatWindowImpl instance;

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    /** The floating window built last, or null when there is none. */
    public static IFloatWindow get() {
        return instance;
    }

    /** Removes the floating window and forgets it. */
    public static void destroy() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public static class B {
        final Context context;
        View view;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int x;
        int y;
        int moveType;
        long duration = 300;
        TimeInterpolator interpolator;
        boolean show = true;
        final Set<String> filtered = new HashSet<String>();
        boolean desktopShow;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        /** Width as a ratio of the screen's width (Screen.width) or height (Screen.height). */
        public B setWidth(int screenType, float ratio) {
            width = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            height = (int) (screenSize(screenType) * ratio);
            return this;
        }

        /** Start x as a ratio of the screen's width or height. */
        public B setX(int screenType, float ratio) {
            x = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** Duration and interpolator of the slide to the edge; a null interpolator decelerates. */
        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * show false: the window is hidden while one of the activities is resumed and shown over the
         * others; show true: it is shown only over them.
         */
        public B setFilter(boolean show, Class<?>... activities) {
            this.show = show;
            filtered.clear();
            for (Class<?> c : activities) {
                filtered.add(c.getName());
            }
            return this;
        }

        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        /** Builds the floating window, replacing any earlier one. Call show() through get() when wanted. */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            destroy();
            instance = new FloatWindowImpl(this);
        }

        private int screenSize(int screenType) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return screenType == Screen.width ? dm.widthPixels : dm.heightPixels;
        }
    }

    static class FloatWindowImpl implements IFloatWindow, Application.ActivityLifecycleCallbacks {
        private final B b;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private boolean added;
        private boolean wanted;
        private int resumed;
        private boolean overAllowed = true;
        private ValueAnimator animator;

        FloatWindowImpl(B b) {
            this.b = b;
            windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.width = b.width;
            params.height = b.height;
            params.x = b.x;
            params.y = b.y;
            params.gravity = Gravity.START | Gravity.TOP;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (b.desktopShow) {
                params.type = Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            if (b.context instanceof Application) {
                ((Application) b.context).registerActivityLifecycleCallbacks(this);
            }
            if (b.moveType == MoveType.slide) {
                b.view.setOnTouchListener(new DragListener());
            }
            wanted = true;
            update();
        }

        @Override
        public void show() {
            wanted = true;
            update();
        }

        void dismiss() {
            wanted = false;
            if (animator != null) {
                animator.cancel();
            }
            update();
            b.view.setOnTouchListener(null);
            if (b.context instanceof Application) {
                ((Application) b.context).unregisterActivityLifecycleCallbacks(this);
            }
        }

        private void update() {
            boolean visible = wanted && overAllowed && (resumed > 0 || b.desktopShow);
            if (visible && !added) {
                windowManager.addView(b.view, params);
                added = true;
            } else if (!visible && added) {
                windowManager.removeView(b.view);
                added = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed++;
            boolean listed = b.filtered.contains(activity.getClass().getName());
            overAllowed = b.show == listed;
            update();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed--;
            if (resumed <= 0) {
                resumed = 0;
                overAllowed = true;
            }
            update();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void slideToEdge() {
            int screenWidth = b.context.getResources().getDisplayMetrics().widthPixels;
            int viewWidth = b.view.getWidth();
            int target = params.x + viewWidth / 2 < screenWidth / 2 ? 0 : screenWidth - viewWidth;
            animator = ValueAnimator.ofInt(params.x, target);
            animator.setDuration(b.duration);
            animator.setInterpolator(b.interpolator != null ? b.interpolator : new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.x = (Integer) animation.getAnimatedValue();
                    if (added) {
                        windowManager.updateViewLayout(b.view, params);
                    }
                }
            });
            animator.start();
        }

        private class DragListener implements View.OnTouchListener {
            private float downRawX;
            private float downRawY;
            private int startX;
            private int startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (animator != null) {
                            animator.cancel();
                        }
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (!dragging && Math.hypot(dx, dy) > slop) {
                            dragging = true;
                            v.setPressed(false);
                            v.cancelLongPress();
                        }
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            if (added) {
                                windowManager.updateViewLayout(v, params);
                            }
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            slideToEdge();
                            return true;
                        }
                        return false;
                    default:
                        return dragging;
                }
            }
        }
    }
}
