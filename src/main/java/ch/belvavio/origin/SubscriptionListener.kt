/*
 * Logs under the tag Firebase whether a completed Task succeeded; its result is not used.
 */
package ch.belvavio.origin

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object SubscriptionListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.d("Firebase", if (!task.isSuccessful) "subscription failed" else "Subscription Successful")
    }
}
