/*
 * Exposes tracking-device mapping and unmapping to the UI by forwarding each call to a single
 * TrackingDeviceRepository and returning its LiveData of String results.
 */
package com.fendezo.supervisorapp.data.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData

import com.fendezo.supervisorapp.data.repository.TrackingDeviceRepository
import com.fendezo.supervisorapp.utils.AppController

class HomeSharedViewModel(application: Application) : AndroidViewModel(application) {

    private var trackingDeviceRepository: TrackingDeviceRepository = TrackingDeviceRepository(application as AppController)

    fun mapTrackingDevice(deviceID: String, orderId: String) : LiveData<String> {
        // orderId must be a decimal integer string, such as "42" giving 42; otherwise toInt throws
        // NumberFormatException.
        return trackingDeviceRepository.mapTrackingDevice(deviceID, orderId.toInt())
    }

    fun unMapTrackingDevice(deviceID: String) : LiveData<String> {
        return trackingDeviceRepository.unMapTrackingDevice(deviceID)
    }

}
