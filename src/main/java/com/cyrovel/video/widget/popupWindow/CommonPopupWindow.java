/*
 * Builds a focusable popup from a layout resource through the fluent Builder. create() passes the
 * builder to the private constructor, which inflates the layout, lets an optional ViewInterface
 * bind its child views, and applies background, outside-touch and animation settings. The same
 * constructor dims the host Activity's window to the builder's level, and dismiss() sets it back
 * to 1. The window is therefore dimmed from creation, not from showing, and stays dimmed until
 * dismiss, even if the popup is never shown.
 */
package com.cyrovel.video.widget.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 由 Builder 创建的弹窗：加载布局，交给 ViewInterface 绑定子 View，显示时按背景等级调暗窗口
 */
public class CommonPopupWindow extends PopupWindow {
    private final Context context;

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private CommonPopupWindow(Builder builder) {
        // The true argument makes the popup focusable. The layout is inflated with no parent, so
        // its root layout params do not apply, and the width and height passed here decide the
        // size.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutResId, null), builder.width, builder.height, true);
        context = builder.context;
        if (builder.listener != null) {
            // The listener receives the inflated root and the layout id, so one ViewInterface can
            // bind several layouts by checking the id.
            builder.listener.getChildView(getContentView(), builder.layoutResId);
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        // 0 means no style was chosen, so the default animation is kept.
        if (builder.animationStyle != 0) {
            setAnimationStyle(builder.animationStyle);
        }
        // A level of 1 leaves the window as it is; for example, 0.5 makes the Activity window half
        // transparent until dismiss.
        setWindowAlpha(builder.level);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restoring to 1 comes after super.dismiss(), so the window is reset however far the
        // constructor had dimmed it.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        // A context that is not an Activity has no window to change, so both dimming and restoring
        // are skipped.
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set through setView before create(), since the constructor inflates this id.
         */
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Alpha applied to the host window while the popup exists; 1 means no dimming.
         */
        private float level = 1f;
        private boolean outsideTouchable = true;
        private int animationStyle;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
