package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

/** A central repository for GateKeepers. */
class GateKeeperStore {
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /** Returns GateKeepers for the given app or null if none has been registered yet. */
    fun getGateKeepers(appId: String): List<GateKeeper>? {
        val gateKeepers = gateKeepersByApp[appId]
        return when {
            // An app registered with an empty list yields an empty list, not null. The order
            // follows map iteration, not input order.
            gateKeepers == null -> null
            else -> gateKeepers.map { it.value }
        }
    }

    /** Puts GateKeepers for the given app, overriding any that previously existed. */
    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // A fresh map is swapped in whole, so readers see the old set or the new one. Duplicate
        // names keep the last entry.
        val gateKeepersMap = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            gateKeepersMap[gateKeeper.name] = gateKeeper
        }
        gateKeepersByApp[appId] = gateKeepersMap
    }
}
