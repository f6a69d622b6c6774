package imagegrid.support.support

import android.view.View

object PhotoGridHelper {
    fun setVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }
}
