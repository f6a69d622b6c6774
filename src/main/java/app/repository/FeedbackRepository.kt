/*
 * Passes a feedback submission straight to the injected data source and returns its result
 * unchanged.
 */
package app.repository

import app.datasource.DataSource
import com.wx.camera.coloronly.bean.CommonResultData
import com.wx.camera.coloronly.bean.Feedback

class FeedbackRepository(private val feedbackDataSource: DataSource) {

    /**
     * Suspends until the data source answers, adding no logic of its own.
     */
    suspend fun feedback(feedback: Feedback): CommonResultData<String> {
        return feedbackDataSource.feedback(feedback)
    }
}
