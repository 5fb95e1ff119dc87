/*
 * Sends the app's HTTP requests to several vendor hosts: receipt verification, login, password
 * reset, group details, manifest download, voucher days, history and bookmark sync, account status
 * and embed ids. Each request builds a new Retrofit instance for its own host. The only state
 * shared between requests is the singleton and the main-thread executor. Asynchronous methods
 * enqueue the call and report through lambdas or GeneralCallBack on the main thread. The two
 * blocking methods run execute() on the caller's thread and return the raw Response or null.
 * Private builder methods assemble the JSON request bodies before each call is created.
 */
package com.telbeza.lonestar.api

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.inapp.roomdb.DBPurchase
import com.telbeza.lonestar.logger.FileLogger
import com.telbeza.lonestar.models.CustomerData
import com.telbeza.lonestar.models.EmbedIdModelItem
import com.telbeza.lonestar.models.LoginApiResponse
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.models.ResetPasswordApiResponse
import com.telbeza.lonestar.models.TopicHistoryAndBookmark
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse
import com.telbeza.lonestar.util.AppUtils
import com.telbeza.lonestar.util.GeneralCallBack
import com.telbeza.lonestar.util.PrefUtils

import java.io.UnsupportedEncodingException
import java.util.concurrent.Executor

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Callers reach this class through INSTANCE. It holds no per-request fields, so concurrent
 * requests do not share mutable state here.
 */
class WebServiceManager {

    companion object {
        @JvmStatic
        val INSTANCE by lazy { WebServiceManager() }

        /** Calls back on the main thread, as Retrofit does on Android, on any host that runs the app. */
        private val MAIN_THREAD = Executor { Handler(Looper.getMainLooper()).post(it) }
    }

    /**
     * Only getCustomerData uses this. Retrofit.Builder.baseUrl throws unless the base URL's path
     * ends in "/", so every host passed here must keep its trailing slash.
     */
    private fun getRetroFit(baseUrl: String): Retrofit {
        val retrofitBuilder = Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
        return retrofitBuilder.build()
    }

    /**
     * This is a computed getter, so each read builds a fresh Retrofit and nothing is cached
     * between getEmbedIds calls.
     */
    private val retroFit: Retrofit
        get() {
            // No scalars converter is registered, so only Gson and Retrofit's built-in converters
            // handle the response types.
            val retrofitBuilder =
                Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://community.vendor.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
            return retrofitBuilder.build()
        }

    /**
     * Returns the call unstarted. With enqueue, the callbacks land on the main thread through
     * MAIN_THREAD; execute blocks the current thread instead.
     */
    fun getCustomerData(customerId: String): Call<CustomerData> {
        return getRetroFit(VendorHosts.url("https://groupapi.vendor.example/api/"))
            .create(WebInterface::class.java).getCustomerData(customerId)
    }


    /**
     * Success requires both a 2xx status and a non-null parsed body. A non-2xx status, an empty
     * body and a network or parse failure all collapse into the same localized message, so the
     * caller never sees the status code or the throwable. If the body builder returns null,
     * neither callback runs.
     */
    fun postReceiptDataToServer(
        purchases: List<DBPurchase>,
        onSuccessCallBack: (ReceiptApiResponse) -> Unit,
        onFailureCallBack: (String?) -> Unit
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://storeapi.vendor.example/api/receipt/"))
                .addConverterFactory(GsonConverterFactory.create())
        val webInterface = retrofitBuilder.build().create(WebInterface::class.java)
        // Nothing is sent when the request body could not be built
        buildPostReceiptDataParams(purchases)?.let { requestBody ->
            val call = webInterface.postReceiptDataToServer(requestBody)
            val defaultErrorMessage =
                StandaloneApplication.getAppContext().resources
                    .getString(R.string.msg_receipt_verify_err)
            val responseCallback = object : Callback<ReceiptApiResponse> {
                override fun onResponse(
                    call: Call<ReceiptApiResponse>,
                    response: Response<ReceiptApiResponse>
                ) {
                    val receiptResponse = response.body()
                    if (response.isSuccessful && receiptResponse != null) {
                        onSuccessCallBack(receiptResponse)
                    } else {
                        onFailureCallBack(defaultErrorMessage)
                    }
                }

                override fun onFailure(call: Call<ReceiptApiResponse>, t: Throwable) {
                    onFailureCallBack(defaultErrorMessage)
                }
            }
            // enqueue returns at once. The HTTP work runs on OkHttp's threads and the result is
            // posted back through MAIN_THREAD.
            call.enqueue(responseCallback)
        }
    }

    /**
     * Builds the receipt JSON: device, product and customer fields at the top level, plus one
     * PurchaseInfo entry for each purchase that has an orderId. It returns null only when one of
     * the two caught exceptions is raised; each one is logged three ways to FileLogger and also
     * printed.
     */
    private fun buildPostReceiptDataParams(purchases: List<DBPurchase>): RequestBody? {
        val postedDataJson = JSONObject()
        try {
            val packageName =
                StandaloneApplication.getAppContext().resources
                    .getString(R.string.product_key_name)
            postedDataJson.put(
                "DeviceCode",
                AppUtils.getSecureAndroidId(StandaloneApplication.getAppContext())
            )
            postedDataJson.put("ProductKey", packageName)
            postedDataJson.put("OS", "and")
            // IsProduction is sent as the JSON string "true", while IsSubscription below is the
            // JSON boolean true; the server receives two different types.
            postedDataJson.put("IsProduction", "true")
            postedDataJson.put("CustomerID", PrefUtils.getSkyscapeCustomerId())
            postedDataJson.put("IsSubscription", true)
            postedDataJson.put("Platform", "LS")
            val jsonPurchases = JSONArray()
            // An empty list, or one where every orderId is null, still produces a body, with
            // PurchaseInfo as an empty array.
            for (purchase in purchases) {

                if (purchase.orderId != null) {
                    val jsonObject = JSONObject()
                    jsonObject.put("PackageName", purchase.packageName)
                    jsonObject.put("PurchaseToken", purchase.purchaseToken)
                    jsonObject.put("ProductId", purchase.productId)
                    jsonObject.put("OrderId", purchase.orderId)
                    jsonObject.put("ReceiptData", purchase.receiptData)
                    // This is a substring test anywhere in productId. For example, "a.sub.monthly"
                    // gives Type 2 and "a.book" gives Type 1.
                    if (purchase.productId.contains("sub."))
                        jsonObject.put("Type", 2)
                    else
                        jsonObject.put("Type", 1)

                    jsonPurchases.put(jsonObject)
                }

            }
            postedDataJson.put("PurchaseInfo", jsonPurchases)

            Log.d("buildPostReceiptData", postedDataJson.toString())
            // toRequestBody encodes with the charset named in the media type, here UTF-8.
            return postedDataJson.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        } catch (e: JSONException) {
            FileLogger.log(StandaloneApplication.getAppContext(), "WebService: " + e.message)
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "Webservice " + e.localizedMessage
            )
            FileLogger.log(StandaloneApplication.getAppContext(), "Webservice $e")
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            FileLogger.log(StandaloneApplication.getAppContext(), "Webservice: " + e.message)
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "Webservice " + e.localizedMessage
            )
            FileLogger.log(StandaloneApplication.getAppContext(), "Webservice $e")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same result rules as postReceiptDataToServer: only a 2xx response with a parsed body reaches
     * onSuccessCallBack. Every other outcome gives the default login failure message, so rejected
     * credentials and network errors look identical to the caller.
     */
    fun postLoginDataToServer(
        email: String,
        password: String,
        onSuccessCallBack: (LoginApiResponse) -> Unit,
        onFailureCallBack: (String?) -> Unit
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://groupapi.vendor.example/api/login/"))
                .addConverterFactory(GsonConverterFactory.create())
        // The body is built synchronously before the call exists. Unlike the receipt path, this
        // builder cannot return null, so a request is always sent.
        val call =
            retrofitBuilder.build().create(WebInterface::class.java)
                .postLoginDataToServer(
                    buildLoginDataParams(
                        email,
                        password
                    )
                )
        val defaultErrorMessage =
            StandaloneApplication.getAppContext().resources
                .getString(R.string.default_login_failure_msg)
        val responseCallback = object : Callback<LoginApiResponse> {
            override fun onResponse(
                call: Call<LoginApiResponse>,
                response: Response<LoginApiResponse>
            ) {
                val loginResponse = response.body()
                if (response.isSuccessful && loginResponse != null) {
                    onSuccessCallBack(loginResponse)
                } else {
                    onFailureCallBack(defaultErrorMessage)
                }
            }

            override fun onFailure(call: Call<LoginApiResponse>, t: Throwable) {
                onFailureCallBack(defaultErrorMessage)
            }
        }
        call.enqueue(responseCallback)
    }

    /**
     * The JSON keys are sent exactly as written, including the different capitalisation of "Email"
     * and "password".
     */
    private fun buildLoginDataParams(email: String, password: String): RequestBody {
        val postedDataJson = JSONObject()
        postedDataJson.put("Email", email)
        postedDataJson.put("password", password)
        return postedDataJson.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }

    /**
     * Uses the same success and failure rules as login; the failure text comes from
     * reset_password_message.
     */
    fun postResetPasswordDataToServer(
        email: String,
        onSuccessCallBack: (ResetPasswordApiResponse) -> Unit,
        onFailureCallBack: (String?) -> Unit
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://api.vendor.example/api/resetpasswordlink/"))
                .addConverterFactory(GsonConverterFactory.create())
        val call =
            retrofitBuilder.build().create(WebInterface::class.java)
                .postResetPasswordDataToServer(
                    buildResetPasswordParams(
                        email
                    )
                )
        val defaultErrorMessage =
            StandaloneApplication.getAppContext().resources.getString(R.string.reset_password_message)
        val responseCallback = object : Callback<ResetPasswordApiResponse> {
            override fun onResponse(
                call: Call<ResetPasswordApiResponse>,
                response: Response<ResetPasswordApiResponse>
            ) {
                val resetResponse = response.body()
                if (response.isSuccessful && resetResponse != null) {
                    onSuccessCallBack(resetResponse)
                } else {
                    onFailureCallBack(defaultErrorMessage)
                }
            }

            override fun onFailure(call: Call<ResetPasswordApiResponse>, t: Throwable) {
                onFailureCallBack(defaultErrorMessage)
            }
        }
        call.enqueue(responseCallback)
    }

    /**
     * appcode carries the same "LS" value as the Platform field in the receipt body.
     */
    private fun buildResetPasswordParams(email: String): RequestBody {
        val postedDataJson = JSONObject()
        postedDataJson.put("Email", email)
        postedDataJson.put("appcode", "LS")
        return postedDataJson.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }


    /**
     * Unlike the methods above, the callback receives the raw body text on a 2xx status and null
     * for any other status or a failure. The caller therefore gets no error message, only the
     * absence of text.
     */
    fun getCustomerInfo(
        customerId: String,
        productKey: String,
        inAppPurchaseId: String,
        onCallBack: (String?) -> Unit
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://storeapi.vendor.example/api/groupdetails/"))
                .addConverterFactory(GsonConverterFactory.create())
        val webInterface = retrofitBuilder.build().create(WebInterface::class.java)

        // The three values go to getCustomerInfo as a single map, and that interface method
        // decides how they are encoded into the request.
        val fieldMap = HashMap<String, String>()
        fieldMap["customerId"] = customerId
        fieldMap["productKey"] = productKey
        fieldMap["inAppPurchaseId"] = inAppPurchaseId

        val responseCallback = object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    onCallBack(response.body()?.string())
                } else {
                    onCallBack(null)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onCallBack(null)
            }
        }
        val call = webInterface.getCustomerInfo(fieldMap)
        call.enqueue(responseCallback)
    }

    /**
     * Blocks the calling thread on execute(), so it must run off the main thread, where Android
     * rejects network I/O. url must end in "/"; otherwise baseUrl throws before the try block, and
     * that exception is not caught here. Non-2xx responses are returned as they are, and only an
     * exception from execute produces null.
     */
    fun downloadManifestAPITask(url: String, fileName: String): retrofit2.Response<ResponseBody>? {
        // Scalars is registered before Gson. Retrofit takes the first factory that accepts a type,
        // so String and primitive types go to scalars.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitInterfaces: RetrofitInterfaces =
            retrofit.create<RetrofitInterfaces>(RetrofitInterfaces::class.java)
        val call: Call<ResponseBody> = retrofitInterfaces.downloadTitleManifest(fileName)
        return try {
            // Only the Call object is logged; toString does not include the request URL or body.
            Log.d("CALL", call.toString());
            call.execute();
        } catch (e: Exception) {
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "Webservice: " + e.message
            )
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "WEbservice  " + e.localizedMessage
            )
            FileLogger.log(StandaloneApplication.getAppContext(), "Webservice $e")
            null
        }
    }

    /**
     * Also blocking and also returns the raw Response, with null only when execute throws. It
     * performs the voucher lookup and writes nothing to PrefUtils itself, so the caller must read
     * the body and store the value.
     */
    fun setVoucherDaysValueInPrefUtils(
        voucherCode: String,
        productKey: String,
        productId: String
    ): Response<ResponseBody>? {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(VendorHosts.url("https://api.vendor.example/api/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitInterfaces: RetrofitInterfaces =
            retrofit.create<RetrofitInterfaces>(RetrofitInterfaces::class.java)
        val call: Call<ResponseBody> =
            retrofitInterfaces.getVoucherDays(voucherCode, productKey, productId)
        return try {
            call.execute();
        } catch (exceptionResponse: Exception) {
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "Webservice: " + exceptionResponse.message
            )
            FileLogger.log(
                StandaloneApplication.getAppContext(),
                "WEbservice " + exceptionResponse.localizedMessage
            )
            FileLogger.log(StandaloneApplication.getAppContext(), "Webservice $exceptionResponse")
            null
        }
    }

    /**
     * Gson serializes the whole model, so its field names become the JSON keys. Any 2xx counts as
     * success even when the body is null, which matches the nullable callback type. Failures pass
     * either the HTTP reason phrase or the throwable's message, and either one may be empty or
     * null.
     */
    fun historyAndBookmarkBackup(
        topicHistoryAndBookmark: TopicHistoryAndBookmark,
        callBack: GeneralCallBack<TopicHistoryAndBookmarkApiResponse?>
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://syncapi.vendor.example/api/v1/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        val requestBody =
            Gson().toJson(topicHistoryAndBookmark).toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        val retrofitInterfaces = retrofitBuilder.build().create(
            RetrofitInterfaces::class.java
        )
        retrofitInterfaces.backupHistoryAndBookmarkData(requestBody)
            .enqueue(object : Callback<TopicHistoryAndBookmarkApiResponse> {
                override fun onResponse(
                    call: Call<TopicHistoryAndBookmarkApiResponse>,
                    response: Response<TopicHistoryAndBookmarkApiResponse>
                ) {
                    if (response.isSuccessful) {
                        callBack.onSuccess(response.body())
                    } else {
                        callBack.onFailure(response.message())
                    }
                }

                override fun onFailure(call: Call<TopicHistoryAndBookmarkApiResponse>, t: Throwable) {
                    callBack.onFailure(t.message)
                }
            })
    }

    /**
     * Only four fields of the model are used, as the arguments of the restore call; the rest of
     * the object is ignored. Result handling is the same as in historyAndBookmarkBackup.
     */
    fun historyAndBookmarkRestore(
        topicHistoryAndBookmark: TopicHistoryAndBookmark,
        callBack: GeneralCallBack<TopicHistoryAndBookmarkApiResponse?>
    ) {
        val productKey = topicHistoryAndBookmark.productKey
        val customerId: String = topicHistoryAndBookmark.customerid.toString()
        val inAppProductId: String = topicHistoryAndBookmark.inAppProductid
        val deviceId: String = topicHistoryAndBookmark.deviceId

        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://syncapi.vendor.example/api/v1/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
        val retrofitInterfaces = retrofitBuilder.build().create(RetrofitInterfaces::class.java)
        retrofitInterfaces.restoreHistoryAndBookmarkData(productKey, customerId, inAppProductId, deviceId)
            .enqueue(object : Callback<TopicHistoryAndBookmarkApiResponse> {
                override fun onResponse(
                    call: Call<TopicHistoryAndBookmarkApiResponse>,
                    response: Response<TopicHistoryAndBookmarkApiResponse>
                ) {
                    if (response.isSuccessful) {
                        callBack.onSuccess(response.body())
                    } else {
                        callBack.onFailure(response.message())
                    }
                }

                override fun onFailure(call: Call<TopicHistoryAndBookmarkApiResponse>, t: Throwable) {
                    callBack.onFailure(t.message)
                }
            })
    }

    /**
     * Unlike the sync methods, success here also requires a non-null body, which matches the
     * non-null callback type. A 2xx response with no body goes to onFailure with the reason
     * phrase.
     */
    fun userAccountStatus(
        customerId: String,
        callBack: GeneralCallBack<UserAccountStatusAPIResponse>
    ) {
        val retrofitBuilder =
            Retrofit.Builder().callbackExecutor(MAIN_THREAD).baseUrl(VendorHosts.url("https://api.vendor.example/api/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
        val retrofitInterfaces = retrofitBuilder.build().create(RetrofitInterfaces::class.java)
        retrofitInterfaces.getUserAccountStatus(
            customerId,
        ).enqueue(object : Callback<UserAccountStatusAPIResponse> {
            override fun onResponse(
                call: Call<UserAccountStatusAPIResponse>,
                response: Response<UserAccountStatusAPIResponse>
            ) {
                val statusResponse = response.body()
                if (response.isSuccessful && statusResponse != null) {
                    callBack.onSuccess(statusResponse)
                } else {
                    callBack.onFailure(response.message())
                }
            }

            override fun onFailure(call: Call<UserAccountStatusAPIResponse>, t: Throwable) {
                callBack.onFailure(t.message)
            }
        })
    }

    /**
     * Reads the retroFit getter, so a new Retrofit is built for every call. Like getCustomerData,
     * it returns the call unstarted for the caller to run.
     */
    fun getEmbedIds(): Call<List<EmbedIdModelItem>> {
        return retroFit.create(WebInterface::class.java).getEmbedIds()
    }

}
