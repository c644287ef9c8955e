/*
 * Plain stand-in for the zxing scanner view library's ScannerView (README, stubs/), a camera with no
 * camera here: it draws its scan frame, and a camera frame handed to onPreviewFrame (a Bitmap) while
 * the view is resumed is decoded with the served zxing core; a code found goes to the listener with
 * its ParsedResult, and the scanner then stops until onResume.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends FrameLayout {

    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private boolean scanning;
    private boolean lightOn;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFF000000);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    /** The flash: this camera has none, so only the wish is kept. */
    public void toggleLight(boolean on) {
        lightOn = on;
    }

    /** A frame from the camera. */
    public void onPreviewFrame(Bitmap frame) {
        if (!scanning || listener == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return;
        }
        scanning = false;
        listener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float w = options.frameWidth * dp;
        float h = options.frameHeight * dp;
        float left = (getWidth() - w) / 2;
        float top = options.frameTopMargin < 0 ? (getHeight() - h) / 2 : options.frameTopMargin * dp;
        float corner = options.frameCornerWidth * dp;
        float length = Math.min(w, h) / 8;
        RectF frame = options.frameCornerInside ? new RectF(left, top, left + w, top + h)
                : new RectF(left - corner, top - corner, left + w + corner, top + h + corner);
        paint.setColor(options.frameCornerColor);
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? frame.left : frame.right - length;
            float y = i < 2 ? frame.top : frame.bottom - corner;
            canvas.drawRect(x, y, x + length, y + corner, paint);
            x = i % 2 == 0 ? frame.left : frame.right - corner;
            y = i < 2 ? frame.top : frame.bottom - length;
            canvas.drawRect(x, y, x + corner, y + length, paint);
        }
        paint.setColor(options.laserLineColor);
        canvas.drawRect(left + corner, top + h / 2 - dp, left + w - corner, top + h / 2 + dp, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(14 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(options.tipText, getWidth() / 2f, top + h + 32 * dp, paint);
    }
}
