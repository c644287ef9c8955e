/*
 * Plain stand-in for the zxing scanner view library (README, stubs/): told the code that a camera
 * frame held, as zxing read it, as zxing's ResultParser parsed it, and the frame itself.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {

    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
