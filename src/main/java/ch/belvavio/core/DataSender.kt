/*
 * Sends one DataMap to the wear network on a background thread. The constructor stores the path,
 * map and context, and starting the thread invokes run. run copies the map into a put request for
 * that path and hands it to the Wearable data client, and the outcome is only logged.
 */
package ch.belvavio.core

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

class DataSender : Thread {

    private val tag = javaClass.simpleName

    private var path : String
    private var dataMap : DataMap
    private val context: Context

    /**
     * Call start(), not run(), so that the work leaves the calling thread.
     */
    constructor(path:String, dataMap: DataMap, context: Context) {
        this.path = path
        this.dataMap = dataMap
        this.context = context
    }

    override fun run() {
        Log.d(tag, "sending data... $dataMap")
        sendDataMap(path, dataMap)
    }


    /**
     * Synchronizes given [com.google.android.gms.wearable.DataMap] to the wear device.
     *
     * @param dataMap Data Map
     */
    private fun sendDataMap(path: String, dataMap: DataMap) {


        val putDataMapRequest = PutDataMapRequest.create(path)
        // putAll adds all of the caller's entries to the request's own map, so they are published
        // under the given path.
        putDataMapRequest.dataMap.putAll(dataMap)
        val request = putDataMapRequest.asPutDataRequest()



        // putDataItem is asynchronous, so run returns before the outcome is known and the
        // listeners fire later.
        Wearable.getDataClient(context).putDataItem(request)
            .addOnSuccessListener(object : OnSuccessListener<DataItem> {
                override fun onSuccess(dataItem: DataItem) {
                    Log.i(tag, "DataMap sync successful")
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Log.d(tag, "DataMap sync failed")
                }
            })
    }

}
