/*
 * The request body sent to the feedback endpoint, holding the text.
 */
package com.wx.camera.coloronly.bean

data class Feedback(val content: String)
