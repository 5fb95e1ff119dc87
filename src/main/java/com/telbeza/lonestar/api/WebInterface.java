package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.CustomerData;
import com.telbeza.lonestar.models.EmbedIdModelItem;
import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account, store and community calls. WebServiceManager builds each call on the base URL that
 * names its endpoint (for example .../api/login/), so "." posts to that base URL itself.
 */
public interface WebInterface {

    /** GET groupapi .../api/customerdata?customerId=… */
    @GET("customerdata")
    Call<CustomerData> getCustomerData(@Query("customerId") String customerId);

    /** POST JSON to storeapi .../api/receipt/ */
    @POST(".")
    Call<ReceiptApiResponse> postReceiptDataToServer(@Body RequestBody body);

    /** POST {"Email","password"} to groupapi .../api/login/ */
    @POST(".")
    Call<LoginApiResponse> postLoginDataToServer(@Body RequestBody body);

    /** POST {"Email","appcode"} to api .../api/resetpasswordlink/ */
    @POST(".")
    Call<ResetPasswordApiResponse> postResetPasswordDataToServer(@Body RequestBody body);

    /** POST form fields customerId, productKey, inAppPurchaseId to storeapi .../api/groupdetails/ */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> getCustomerInfo(@FieldMap Map<String, String> fields);

    /** GET community .../api/embedids: [{"productKey","embedId"}] */
    @GET("api/embedids")
    Call<List<EmbedIdModelItem>> getEmbedIds();
}
