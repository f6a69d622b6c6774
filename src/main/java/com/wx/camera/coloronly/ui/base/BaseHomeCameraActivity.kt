package com.wx.camera.coloronly.ui.base

/**
 * The home screen's base.
 */
abstract class BaseHomeCameraActivity : BaseActivity()
