package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Download, voucher, sync and account-status calls made by WebServiceManager.
 */
public interface RetrofitInterfaces {

    /** GET the file fileName under the download base URL, streamed. */
    @Streaming
    @GET("{fileName}")
    Call<ResponseBody> downloadTitleManifest(@Path("fileName") String fileName);

    /** GET api .../api/voucherdays?voucherCode=…&productKey=…&productId=…: {"status","voucherDays"} */
    @GET("voucherdays")
    Call<ResponseBody> getVoucherDays(@Query("voucherCode") String voucherCode,
                                      @Query("productKey") String productKey,
                                      @Query("productId") String productId);

    /** POST the TopicHistoryAndBookmark JSON to syncapi .../api/v1/backup */
    @POST("backup")
    Call<TopicHistoryAndBookmarkApiResponse> backupHistoryAndBookmarkData(@Body RequestBody body);

    /** GET syncapi .../api/v1/restore?productKey=…&customerId=…&inAppProductId=…&deviceId=… */
    @GET("restore")
    Call<TopicHistoryAndBookmarkApiResponse> restoreHistoryAndBookmarkData(
            @Query("productKey") String productKey, @Query("customerId") String customerId,
            @Query("inAppProductId") String inAppProductId, @Query("deviceId") String deviceId);

    /** GET api .../api/accountstatus?customerId=… */
    @GET("accountstatus")
    Call<UserAccountStatusAPIResponse> getUserAccountStatus(@Query("customerId") String customerId);
}
