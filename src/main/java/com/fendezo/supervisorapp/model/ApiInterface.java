/*
 * Declares the Retrofit endpoints the supervisor app calls: login, order lookups by date and id,
 * media listing and upload bookkeeping, payment dues and acknowledgement, event and location
 * posting, tracking-device mapping and a distance query. Every method takes its full address
 * through @Url, so each call overrides the client's base URL for that request, and callers build
 * the path string themselves. Most methods also send an authentication token and the phone number
 * as headers; login, the distance query and the visit, task and location posts send neither. Each
 * method only returns a Call, so nothing is sent until the caller executes or enqueues it.
 */
package com.fendezo.supervisorapp.model;

import com.fendezo.supervisorapp.map_distance.DistanceTime;
import com.fendezo.supervisorapp.model.location.LocationModel;
import com.fendezo.supervisorapp.model.locus_location.LocusLocation;
import com.fendezo.supervisorapp.model.locus_task_update.LocusTaskStausUpadate;
import com.fendezo.supervisorapp.model.locus_task_update.StatusUpdate;
import com.fendezo.supervisorapp.model.login.LoginModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.model.order_date.GetOrderForDate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {
    /**
     * POST with no body and no auth headers, so any query data has to be carried in the URL string
     * itself.
     */
    @POST
    Call<DistanceTime> getDistanceDuration(@Url String url);

    /**
     * Token and phone number headers go with the request; the date being queried must be encoded
     * in the URL the caller passes.
     */
    @GET
    Call<GetOrderForDate> getOrderIDsOfThisDate(@Header("authentication-token") String token,
                                                @Header("phone-number") String phoneNumber,
                                                @Url String url);

    /**
     * Sends the LoginModel as the request body with no headers at all.
     */
    @POST
    Call<LoginResponse> login(@Url String url,
                              @Body LoginModel loginModel);



    @GET
    Call<ResponseOrderDetails> getOrderDetailsOfThisID(@Header("authentication-token") String token,
                                                       @Header("phone-number") String phoneNumber,
                                                       @Url String url);
    @GET
    Call<MediaAttachmentsModel> getMediaAttachments(@Header("authentication-token") String token,
                                                    @Header("phone-number") String phoneNumber,
                                                    @Url String url);

    @GET
    Call<PaymentDues> getPaymentDuesForId(@Header("authentication-token") String token,
                                          @Header("phone-number") String phoneNumber,
                                          @Url String url);

    /**
     * The response body is parsed as APIError, the same type used by the event, upload-status and
     * device-mapping calls.
     */
    @POST
    Call<APIError> acknowledgePaymentReceived(@Header("authentication-token") String token,
                                              @Header("phone-number") String phoneNumber,
                                              @Url String url,
                                              @Body PaymentDetails paymentDetails);

    @POST
    Call<APIError> eventUpdate(@Header("authentication-token") String token,
                               @Header("phone-number") String phoneNumber,
                               @Url String url,
                               @Body Events eventUpdate);

    /**
     * Posts the device's messaging token wrapped in a TargetID body and reads back a
     * TargetResponse.
     */
    @POST
    Call<TargetResponse> sendFCMToken(@Header("authentication-token") String token,
                                      @Header("phone-number") String phoneNumber,
                                      @Url String url,
                                      @Body TargetID fcmToken);

    /**
     * Content-Type is passed in by the caller rather than fixed here, so each call site must
     * supply it; the same holds for the upload-status, visit, task, mapping and location posts.
     */
    @POST
    Call<PreSignedModel> getPresignedURL(@Header("Content-Type") String contentType,
                                         @Header("authentication-token") String token,
                                         @Header("phone-number") String phoneNumber,
                                         @Url String url,
                                         @Body PresignedRequestModel fileName);

    @POST
    Call<APIError> updateFileUploadStatus(@Header("Content-Type") String contentType,
                                         @Header("authentication-token") String token,
                                         @Header("phone-number") String phoneNumber,
                                         @Url String url,
                                         @Body MediaStatusModel fileName);

    /**
     * The response is typed as Object, so whatever comes back is parsed without a model type.
     */
    @POST
    Call<Object> postDeviceLocation(@Header("authentication-token") String token,
                                    @Header("phone-number") String phoneNumber,
                                    @Url String url,
                                    @Body LocationModel locationModel);

    /**
     * Visit and task status posts share request and response types and differ only by the URL the
     * caller passes.
     */
    @POST
    Call<LocusTaskStausUpadate> postVisitStatus(@Header("Content-Type") String contentType,
                                                @Url String url,
                                                @Body StatusUpdate statusUpdate);
    @POST
    Call<LocusTaskStausUpadate> postTaskStatus(@Header("Content-Type") String contentType,
                                               @Url String url,
                                               @Body StatusUpdate statusUpdate);
    @POST
    Call<APIError> mapTrackingDeviceToOrder(@Header("Content-Type") String contentType,
                                            @Header("authentication-token") String token,
                                            @Header("phone-number") String phoneNumber,
                                            @Url String url,
                                            @Body MapDeviceModel mapDeviceModel);

    /**
     * Sends an UnMapDeviceModel body with the same header set as the mapping call.
     */
    @POST
    Call<APIError> unMapTrackingDeviceToOrder(@Header("Content-Type") String contentType,
                                            @Header("authentication-token") String token,
                                            @Header("phone-number") String phoneNumber,
                                            @Url String url,
                                            @Body UnMapDeviceModel mapDeviceModel);

    /**
     * Call<Void> discards the response body, so the callback only sees the status code and
     * headers.
     */
    @POST
    Call<Void> postLocation(@Header("Content-Type") String contentType,
                            @Url String url,
                                    @Body LocusLocation locationModel);
}
