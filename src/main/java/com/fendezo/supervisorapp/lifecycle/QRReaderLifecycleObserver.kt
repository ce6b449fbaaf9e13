/*
 * Ties a ZXing scanner view's camera to a lifecycle. The camera starts on resume only after
 * initCamera has been called, and it is stopped on every pause.
 */
package com.fendezo.supervisorapp.lifecycle

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRReaderLifecycleObserver(
    private val mScannerView: ZXingScannerView,
    private val lifecycle: Lifecycle,
    private val scannerResultHandler: ZXingScannerView.ResultHandler
): LifecycleObserver  {

    private var shouldStart = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun startCamera() {
        if(shouldStart) {
            mScannerView.setResultHandler(scannerResultHandler)
            mScannerView.startCamera()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun stopCamera() {
        mScannerView.stopCamera()
    }

    fun initCamera() {
        shouldStart = true
        // If ON_RESUME has already fired before initCamera, the camera starts now; otherwise the
        // next ON_RESUME starts it.
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            startCamera()
        }
    }
}
