/*
 * Runs the library's barcode capture screen with a secure window, keeping the camera preview out
 * of screenshots and recents.
 */
package com.torralia.app;

import android.os.Bundle;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class SecureCaptureActivity extends CaptureActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
    }
}
