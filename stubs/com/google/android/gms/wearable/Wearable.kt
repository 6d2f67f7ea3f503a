// Stand-in for Google Play services' Wearable API and a paired watch, which can't be had here: a paired Watch
// is a connected node; it takes RemoteActivityHelper's remote intent, keeps what it opens and answers 0 or 1.
package com.google.android.gms.wearable

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcel
import android.os.ResultReceiver
import com.android.internal.os.IResultReceiver
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.WeakHashMap

private const val PREFIX = "com.google.android.wearable.intent."
private val paired = WeakHashMap<Context, MutableList<Watch>>()
private fun watches(context: Context) = paired.getOrPut(context.applicationContext) { mutableListOf() }

object Wearable {
    @JvmStatic
    fun getNodeClient(context: Context) = NodeClient(context)
}

/** The companion app that takes a node's remote intents is this app itself, as the stand-in watch is in it. */
class NodeClient(private val context: Context) {
    val connectedNodes: Task<List<Node>> get() = Tasks.forResult(watches(context).toList())

    fun getCompanionPackageForNode(nodeId: String): Task<String> =
        Tasks.forResult(if (watches(context).any { it.id == nodeId }) context.packageName else "")
}

/**
 * In this stub Node gives only an id, unlike the Wearable API's Node, which also gives a display
 * name and whether the node is nearby.
 */
interface Node {
    val id: String
}

class Watch(override val id: String, private val accepts: Boolean = true) : Node, BroadcastReceiver() {
    val opened = mutableListOf<Intent>()

    fun pair(context: Context) {
        watches(context) += this
        context.applicationContext.registerReceiver(this, IntentFilter(PREFIX + "action.REMOTE_INTENT"), Context.RECEIVER_EXPORTED)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra(PREFIX + "extra.NODE_ID") != id) return
        if (accepts) opened += intent.getParcelableExtra<Intent>(PREFIX + "extra.INTENT")!!
        // Answers as a companion app in another process does: through the receiver's binder.
        val parcel = Parcel.obtain()
        intent.getParcelableExtra<ResultReceiver>(PREFIX + "extra.RESULT_RECEIVER")!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        IResultReceiver.Stub.asInterface(parcel.readStrongBinder()).send(if (accepts) 0 else 1, null)
        parcel.recycle()
    }
}
