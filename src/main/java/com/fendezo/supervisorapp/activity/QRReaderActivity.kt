/*
 * Scans a single QR code and returns it to the calling activity as a TrackerDeviceModel extra
 * under QR_CODE_TEXT. setUI runs at once if the camera permission is already held, or later from
 * onRequestPermissionsResult once it is granted; a refusal shows a toast and closes the screen.
 * setUI builds the scanner view, puts it in the scannerView frame and hands it, with the result
 * handler, to a QRReaderLifecycleObserver tied to this lifecycle. The first accepted scan
 * vibrates, sets RESULT_OK and finishes.
 */
package com.fendezo.supervisorapp.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.lifecycle.QRReaderLifecycleObserver
import com.fendezo.supervisorapp.model.TrackerDeviceModel

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRReaderActivity : AppCompatActivity() {
    private lateinit var mScannerView: ZXingScannerView
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the camera request.
     */
    private var CAMERA_PERMISSION = 0

    companion object {
        const val QR_CODE_TEXT = "qr_code_text"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrreader)

        // Without permission the layout stays empty until the permission callback calls setUI.
        if (havePermission())
            setUI()

    }

    private fun setUI() {
        initQRCodeScanner()
        val frame: FrameLayout = findViewById(R.id.scannerView)
        frame.addView(mScannerView)
        val resultHandler: ZXingScannerView.ResultHandler = object : ZXingScannerView.ResultHandler {
            override fun handleResult(result: Result?) {

                // Only accept a scan while the activity is visible
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    vibrate()
                    // The scanned text becomes a TrackerDeviceModel, which travels back in the
                    // result Intent under QR_CODE_TEXT.
                    val resultModel = TrackerDeviceModel.createModel(result?.text!!)
                    setResult(Activity.RESULT_OK, Intent().putExtra(QR_CODE_TEXT, resultModel))
                    finish()
                }
            }
        }

        // The observer receives the scanner view, this lifecycle and the handler; initCamera is
        // called only after the observer is registered.
        val obs = QRReaderLifecycleObserver(mScannerView, lifecycle, resultHandler)
        lifecycle.addObserver(obs)
        obs.initCamera()
    }

    private fun initQRCodeScanner() {
        mScannerView = ZXingScannerView(this)
        mScannerView.setAutoFocus(true)
        val formatList = ArrayList<BarcodeFormat>()
        for (i in 0 until 1)
            formatList.add(BarcodeFormat.QR_CODE)
        mScannerView.setFormats(formatList)
        mScannerView.setSquareViewFinder(true)
        mScannerView.setLaserEnabled(false)
    }

    private fun vibrate() {

        val v = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the deprecated millisecond
        // overload, both for 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(100)
        }
    }

    /**
     * Returns true only when CAMERA is already granted; otherwise it starts the system request and
     * returns false, leaving the outcome to onRequestPermissionsResult.
     */
    private fun havePermission(): Boolean {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == CAMERA_PERMISSION) {

            // An empty grantResults array, as when the request is interrupted, counts as a
            // refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setUI()

            } else {

                Toast.makeText(this, getString(R.string.permission_camera), Toast.LENGTH_LONG).show()
                this.finish()
            }
        }
    }

    /**
     * Requires setUI to have run, since mScannerView is lateinit and assigned only in
     * initQRCodeScanner; the clicked view must be an ImageView, and its icon follows the new flash
     * state.
     */
    fun onFlashSwitchClick(view: View) {

        val imageView: ImageView = view as ImageView
        if (mScannerView.flash) {
            mScannerView.flash = false
            imageView.setImageResource(R.drawable.ic_flash_off)
        } else {
            mScannerView.flash = true
            imageView.setImageResource(R.drawable.ic_flash_on)
        }
    }
}
