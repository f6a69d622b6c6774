/*
 * Shows a settings screen with one switch that reads and writes the camera_mirror flag through
 * SPUtils. The close button finishes the activity.
 */
package com.wx.camera.coloronly.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.ui.base.BaseActivity
import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.SPUtils
import com.wx.camera.coloronly.util.StatusBarUtil

/**
 * 设置页：camera_mirror 开关，拍照时读取
 */
class SettingActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Adds the status bar height to the title row's current top padding, so it must run only
        // once per view.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.setting_title))
        StatusBarUtil.darkMode(this)
        RxUtils.doubleClick(findViewById<ImageView>(R.id.setting_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
    }

    override fun initData() {
        val mirror = findViewById<Switch>(R.id.setting_camera_mirror)
        // The saved state is set before the listener is attached, so loading it does not write it
        // back.
        mirror.isChecked = SPUtils.getInstance().getBoolean("camera_mirror", false)
        mirror.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().put("camera_mirror", isChecked)
        }
    }
}
