/*
 * Shows one chat image full screen, zooming out from the thumbnail it was opened from and back
 * into it. It reads a FullImageModel holding the thumbnail's screen position, size and image
 * address, and loads the image with Glide. Once the full-size view is laid out, it computes an
 * offset and scale that place the view over the thumbnail. The enter animation runs from that
 * state to normal size while a black background fades in. Back press or an image tap runs the same
 * animation in reverse and finishes only when it ends, with window transitions turned off.
 */
package com.cyrovel.video.cscenter;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.cscenter.model.FullImageModel;
import com.bumptech.glide.Glide;

public class SeeImageActivity extends BaseActivity implements View.OnClickListener {
    private FullImageModel fullImageInfo;
    private ImageView fullImage;
    private LinearLayout fullLayout;
    /**
     * Offset in pixels from the full view's laid-out screen position to the thumbnail's, used as
     * the start translation on enter and the end translation on exit.
     */
    private int mLeft;
    private int mTop;
    /**
     * Thumbnail size divided by full view size, per axis.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Black background whose alpha is animated between 0 and 255, so the screen fades in and out
     * behind the image.
     */
    private Drawable mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullImageInfo = (FullImageModel) getIntent().getSerializableExtra("imageModel");

        setContentView(R.layout.activity_seeimage);

        fullImage = findViewById(R.id.full_image);
        fullLayout = findViewById(R.id.full_layout);

        fullImage.setOnClickListener(this);

        final int left = fullImageInfo.getLocationX();
        final int top = fullImageInfo.getLocationY();
        final int width = fullImageInfo.getWidth();
        final int height = fullImageInfo.getHeight();
        mBackground = new ColorDrawable(Color.BLACK);
        fullLayout.setBackground(mBackground);

        // Runs once, before the first draw, when the full view has its final size and position,
        // and removes itself so later frames do not recompute. Example: a 200 by 150 thumbnail at
        // (40, 600) over a 1080 by 1920 view at (0, 0) gives mLeft 40, mTop 600, mScaleX about
        // 0.185 and mScaleY about 0.078.
        fullImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fullImage.getViewTreeObserver().removeOnPreDrawListener(this);
                // 获取目标控件位置信息,现在fullImage已经是大小位置已经是当前界面上的了,
                // 那么就要获得动画执行时候的初始比例值,记住finalX与finalY是fullImage最终比例值都是1，且x轴y轴在没有移动的时候都是为零
                // 那么我们在动画的时候把缩放比例与x，y轴的移动修改好它自己就会进行从开始位置到最终位置的动画
                int[] location = new int[2];
                fullImage.getLocationOnScreen(location);
                mLeft = left - location[0];
                mTop = top - location[1];
                // Scale是长度之比
                mScaleX = width * 1.0f / fullImage.getWidth();
                mScaleY = height * 1.0f / fullImage.getHeight();
                activityEnterAnim();
                // Returning true lets this first frame draw, already in the start state set by
                // activityEnterAnim.
                return true;
            }
        });

        Glide.with(this)
                .load(fullImageInfo.getImageUrl())
                .into(fullImage);
    }

    @Override
    protected void changeLanguageEvent() {

    }

    /**
     * The pivot is the top-left corner, so after scaling the view's corner sits exactly at the
     * translation and the shrunken view covers the thumbnail's rectangle. The start state is
     * applied at once, then scale and translation go to their normal values over 500 ms while the
     * background fades in over the same time.
     */
    private void activityEnterAnim() {
        fullImage.setPivotX(0);
        fullImage.setPivotY(0);
        fullImage.setScaleX(mScaleX);
        fullImage.setScaleY(mScaleY);
        fullImage.setTranslationX(mLeft);
        fullImage.setTranslationY(mTop);
        fullImage.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        ObjectAnimator anim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 0xff);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Reverses the enter animation with the same pivot and timing. onEnd runs only when the view
     * animation finishes, and the background fades out alongside.
     */
    private void activityExitAnim(Runnable onEnd) {
        fullImage.setPivotX(0);
        fullImage.setPivotY(0);
        fullImage.animate()
                .scaleX(mScaleX)
                .scaleY(mScaleY)
                .translationX(mLeft)
                .translationY(mTop)
                .withEndAction(onEnd)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        ObjectAnimator anim = ObjectAnimator.ofInt(mBackground, "alpha", 0xff, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only from the end action, after the zoom back,
        // with no default transition.
        activityExitAnim(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.full_image:
                activityExitAnim(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
                break;
            default:
                break;
        }
    }
}
