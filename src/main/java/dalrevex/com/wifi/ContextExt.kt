/*
 * Lets any Context show a short toast from a string resource.
 */
package dalrevex.com.wifi

import android.content.Context
import android.widget.Toast

/**
 * Shows the string resource resId in a short toast.
 */
fun Context.toast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
