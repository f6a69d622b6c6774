/*
 * Stores values of any type under string keys in one map.
 */
package app.props

import java.util.concurrent.ConcurrentHashMap

data class Properties(val data: MutableMap<String, Any> = ConcurrentHashMap()) {

    fun <T> put(key: String, o: T) {
        // A null value fails this cast and throws.
        data[key] = o as Any
    }
}
