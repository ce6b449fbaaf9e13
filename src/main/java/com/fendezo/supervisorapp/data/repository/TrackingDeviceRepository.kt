/*
 * Sends requests that map a tracking device to an order or unmap it for the logged-in supervisor,
 * and reports the outcome as a user-facing message in a LiveData. Both methods take the same path:
 * check connectivity, read the stored LoginResponse JSON from AppController.sharedPreferences,
 * build a supervisor-specific URL, enqueue the Retrofit call, and post a string resource or the
 * server's error text when it completes. Each call creates a fresh MutableLiveData, so callers
 * observe only the result of their own request.
 */
package com.fendezo.supervisorapp.data.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.model.APIError
import com.fendezo.supervisorapp.model.ApiClient
import com.fendezo.supervisorapp.model.MapDeviceModel
import com.fendezo.supervisorapp.model.UnMapDeviceModel
import com.fendezo.supervisorapp.model.login.LoginResponse
import com.fendezo.supervisorapp.utils.APIErrorUtils
import com.fendezo.supervisorapp.utils.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * appController serves as the context for connectivity checks and string lookups.
 */
class TrackingDeviceRepository(private val appController: AppController){

    fun mapTrackingDevice(deviceID:String,orderId: Int): LiveData<String>{


        // Returned at once and filled later from the Retrofit callback, or filled immediately when
        // offline.
        val serverResponse = MutableLiveData<String>()

        if (AppController.isConnected(appController)) {

            val apiClient = ApiClient.getLoginClient()
            val loginRes = AppController.sharedPreferences.getString("LoginResponse", "no")
            // A stored value of "no", the default when nothing is saved and compared ignoring
            // case, means there is no login; then no request is sent and the LiveData never
            // receives a value.
            if (!loginRes!!.equals("no", true)) {

                val loginResponse: LoginResponse = Gson().fromJson(loginRes, LoginResponse::class.java)
                val supervisor: LoginResponse.SupervisorResponse = loginResponse.supervisor
                val mapDevice = MapDeviceModel(orderId, deviceID)
                // The endpoint is built from the stored supervisor id; the token and phone number
                // go with it into mapTrackingDeviceToOrder.
                val url = "https://api.tracking-service.example/supervisors/${supervisor.id}/map_tracking_device_to_order.json"

                val mapDeviceRequest = apiClient.mapTrackingDeviceToOrder(
                    "application/json", supervisor.authenticationToken, supervisor.phoneNumber, url, mapDevice)

                mapDeviceRequest.enqueue(object : Callback<APIError> {

                    override fun onFailure(call: Call<APIError>, t: Throwable) {

                        // Transport failures with no response at all map to a generic error
                        // string, and the Throwable is not used.
                        serverResponse.value = appController.getString(R.string.snackbar_general_error)
                    }

                    override fun onResponse(call: Call<APIError>, response: Response<APIError>) {

                        // Only status 200 counts as success; any other code, including other 2xx
                        // codes, goes through APIErrorUtils.parseError, and its error field
                        // becomes the message.
                        if (response.code() == 200) {
                            serverResponse.value = appController.getString(R.string.device_mapped)
                        } else {

                            val error = APIErrorUtils.parseError(response)
                            serverResponse.value = error.error
                        }
                    }
                })
            }
        } else {
            serverResponse.value = appController.getString(R.string.general_internet_error)
        }

        return serverResponse
    }

    /**
     * Mirrors mapTrackingDevice but needs only the device id, sends UnMapDeviceModel to the unmap
     * endpoint and reports device_unmapped on status 200.
     */
    fun unMapTrackingDevice (deviceID: String):LiveData<String> {

        val serverResponse = MutableLiveData<String>()

        if (AppController.isConnected(appController)) {

            val apiClient = ApiClient.getLoginClient()
            val loginRes = AppController.sharedPreferences.getString("LoginResponse", "no")
            if (!loginRes!!.equals("no", true)) {

                val loginResponse: LoginResponse = Gson().fromJson(loginRes, LoginResponse::class.java)
                val supervisor: LoginResponse.SupervisorResponse = loginResponse.supervisor
                val unMapDevice = UnMapDeviceModel(deviceID)
                val url = "https://api.tracking-service.example/supervisors/${supervisor.id}/unmap_tracking_device_from_order.json"

                val unmapDeviceRequest = apiClient.unMapTrackingDeviceToOrder(
                    "application/json", supervisor.authenticationToken, supervisor.phoneNumber, url, unMapDevice)

                unmapDeviceRequest.enqueue(object : Callback<APIError> {

                    override fun onFailure(call: Call<APIError>, t: Throwable) {

                        serverResponse.value = appController.getString(R.string.snackbar_general_error)
                    }

                    override fun onResponse(call: Call<APIError>, response: Response<APIError>) {

                        if (response.code() == 200) {
                            serverResponse.value = appController.getString(R.string.device_unmapped)
                        } else {
                            val error = APIErrorUtils.parseError(response)
                            serverResponse.value = error.error
                        }
                    }
                })
            }
        } else {
            serverResponse.value = appController.getString(R.string.general_internet_error)
        }

        return serverResponse
    }
}
