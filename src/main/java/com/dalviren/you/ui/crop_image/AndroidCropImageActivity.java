/*
 * Decodes the image behind the Intent's data URI at a reduced size and shows it in a CropView
 * whose fixed-aspect frame the user drags. On confirm it returns the framed pixels, optionally
 * scaled to outputX by outputY. A failed load cancels before any view is built. CropView maps the
 * frame to bitmap pixels through mImageRect, which only exists after layout.
 */
package com.dalviren.you.ui.crop_image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：显示 Intent 的 data 所指的图片和一个宽高比为 aspectX:aspectY 的裁剪框（可拖动），
 * 点确定把框内的部分缩放到 outputX x outputY，放在结果的 extra "data"（Bitmap）中返回
 */
public class AndroidCropImageActivity extends BaseActivity {

    /**
     * 读图时边长的上限，避免大图占用过多内存
     */
    private static final int MAX_IMAGE_SIZE = 1280;

    private CropView vCropView;
    private int mOutputX, mOutputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Bitmap bitmap = loadBitmap();
        // A null bitmap covers a missing URI, an unreadable stream and an undecodable image; each
        // ends with RESULT_CANCELED.
        if (bitmap == null) {
            showToast(R.string.image_load_failure);
            setResult(Activity.RESULT_CANCELED);
            goBack();
            return;
        }
        // Absent or zero output sizes leave the crop at the decoded bitmap's resolution.
        mOutputX = getIntent().getIntExtra("outputX", 0);
        mOutputY = getIntent().getIntExtra("outputY", 0);
        vCropView = new CropView(this, bitmap, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        ((FrameLayout) findViewById(R.id.layout_crop)).addView(vCropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                goBack();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = vCropView.crop();
                // The crop is scaled only when both sizes are positive, and it is stretched to
                // exactly outputX by outputY whatever the frame's aspect.
                if (mOutputX > 0 && mOutputY > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
                }
                Intent data = new Intent();
                data.putExtra("data", cropped);
                setResult(Activity.RESULT_OK, data);
                goBack();
            }
        });
    }

    /**
     * Reads the image twice: a bounds-only pass learns its size, then a full decode uses a sample
     * size that brings the longer side to MAX_IMAGE_SIZE or less.
     */
    private Bitmap loadBitmap() {
        if (getIntent().getData() == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For example, 4000x3000 gives
            // 4000, then 2000, then 1000, so inSampleSize becomes 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A fresh stream is opened because the bounds pass consumed the first one.
            try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // SecurityException covers URIs the app may not read; both failures return null, which
            // onCreate turns into a cancel.
            return null;
        }
    }

    /**
     * 居中显示图片，上面盖一个可拖动的裁剪框，框外变暗
     */
    private static class CropView extends View {

        private final Bitmap mBitmap;
        /**
         * The frame's width divided by its height; non-positive aspect extras fall back to a
         * square.
         */
        private final float mAspect;
        private final RectF mImageRect = new RectF();
        /**
         * mImageRect is where the bitmap is drawn in view coordinates; mCropRect is the frame,
         * which the touch handler keeps inside it.
         */
        private final RectF mCropRect = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            mBitmap = bitmap;
            mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap into the view, centres it, and sizes the frame at 80% of the
            // largest frame with the right aspect. For example, a 1000x750 bitmap in a 1080x1920
            // view gets scale 1.08, an image 1080x810 starting at y=555, and with aspect 1 a
            // 648x648 frame.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float imageWidth = mBitmap.getWidth() * scale;
            float imageHeight = mBitmap.getHeight() * scale;
            mImageRect.set((w - imageWidth) / 2, (h - imageHeight) / 2, (w + imageWidth) / 2, (h + imageHeight) / 2);
            float cropWidth = Math.min(imageWidth, imageHeight * mAspect) * 0.8f;
            float cropHeight = cropWidth / mAspect;
            mCropRect.set(mImageRect.centerX() - cropWidth / 2, mImageRect.centerY() - cropHeight / 2,
                    mImageRect.centerX() + cropWidth / 2, mImageRect.centerY() + cropHeight / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Movement on each axis is clamped so the frame stops at the image edge. For
                // example, with the frame 10px from the left edge, a drag of -30 moves it only
                // -10.
                float dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, event.getX() - mLastX));
                float dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, event.getY() - mLastY));
                mCropRect.offset(dx, dy);
                invalidate();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            // Every event is consumed, ACTION_DOWN included, so the moves that follow keep
            // arriving; the last position is stored for the next delta.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            // The top and bottom bands span the full width, and the side bands only span the
            // frame's height, so the four bands never overlap.
            canvas.drawRect(0, 0, getWidth(), mCropRect.top, mPaint);
            canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mPaint);
            canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mPaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mCropRect, mPaint);
        }

        /**
         * 裁剪框下的那部分图片（原图的像素）
         */
        Bitmap crop() {
            // Before layout, mImageRect is empty and no mapping exists, so the whole bitmap is
            // returned.
            if (mImageRect.width() == 0) {
                return mBitmap;
            }
            // One factor serves both axes because the image keeps its aspect on screen. In the
            // example above it is 1000/1080, which turns the 648px frame into about 600 bitmap
            // pixels.
            float scale = mBitmap.getWidth() / mImageRect.width();
            int x = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
            int y = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
            // Rounding can push the region a pixel past the bitmap, so width and height are
            // clipped to what remains and kept at least 1.
            int width = Math.min(mBitmap.getWidth() - x, Math.round(mCropRect.width() * scale));
            int height = Math.min(mBitmap.getHeight() - y, Math.round(mCropRect.height() * scale));
            return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, width), Math.max(1, height));
        }
    }
}
