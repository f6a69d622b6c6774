/*
 * Sends feedback and update-status requests and wraps the replies in CommonResultData. Each
 * request method builds a new RetrofitClient(2) service and calls it. A response code of 200
 * becomes Success with the response data, and any other code becomes Error with an IOException.
 * The public feedback and getUpdateStatus methods run these calls through safeApiCall.
 */
package app.datasource

import com.wx.camera.coloronly.api.RetrofitClient
import com.wx.camera.coloronly.bean.CommonResultData
import com.wx.camera.coloronly.bean.Feedback
import com.wx.camera.coloronly.bean.WcUpdateBean
import com.wx.camera.coloronly.bean.WcUpdateRequest
import com.wx.camera.coloronly.util.safeApiCall
import java.io.IOException

class DataSource {
    suspend fun requestFeedback(feedback: Feedback): CommonResultData<String> {
        val api = RetrofitClient(2).service
        val result = api.getFeedResult(feedback)
        // Only code 200 counts as success. For example, code 500 gives an Error whose message has
        // result.message appended with no separator.
        return if (result.code == 200) {
            CommonResultData.Success(result.data)
        } else {
            CommonResultData.Error(
                IOException(
                    "Failed to get feedback" + result.message
                )
            )
        }
    }

    suspend fun feedback(feedback: Feedback): CommonResultData<String> {
        return safeApiCall { requestFeedback(feedback) }
    }

    suspend fun updateStatus(updateRequest: WcUpdateRequest): CommonResultData<WcUpdateBean> {
        val api = RetrofitClient(2).service
        val result = api.getUpdate(updateRequest)
        // This uses the same 200-only rule as requestFeedback.
        return if (result.code == 200) {
            CommonResultData.Success(result.data)
        } else {
            CommonResultData.Error(
                IOException(
                    "Failed to ad" + result.message
                )
            )
        }

    }

    suspend fun getUpdateStatus(body: WcUpdateRequest): CommonResultData<WcUpdateBean> {
        return safeApiCall { updateStatus(body) }

    }


}
