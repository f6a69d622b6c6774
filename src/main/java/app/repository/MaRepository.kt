/*
 * Wraps the data source's update-status call so callers get update information through this class.
 */
package app.repository

import app.datasource.DataSource
import com.wx.camera.coloronly.bean.CommonResultData
import com.wx.camera.coloronly.bean.WcUpdateBean
import com.wx.camera.coloronly.bean.WcUpdateRequest

class MaRepository(private val mainDatasource: DataSource) {

    /**
     * Suspends until the data source answers and returns its wrapped result as-is.
     */
    suspend fun getUpdate(request: WcUpdateRequest): CommonResultData<WcUpdateBean> {
        return mainDatasource.getUpdateStatus(request)
    }
}
