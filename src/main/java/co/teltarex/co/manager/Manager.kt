/*
 * Holds one implementation per manager interface in a map keyed by the interface's Class object.
 * init must run before any get, because lookups only read the map. Both get forms perform an
 * unchecked cast of whatever is stored under the key.
 */
package co.teltarex.co.manager

import co.teltarex.co.manager.interfaces.IAnalyticsManager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.manager.interfaces.ILocationManager
import co.teltarex.co.manager.interfaces.IManager
import co.teltarex.co.manager.interfaces.IUserManager
import java.lang.reflect.Type
import java.util.HashMap

class Manager {
    companion object {
        /**
         * Keys are interface classes, so lookups must name the interface, not the implementation
         * class.
         */
        private var types: HashMap<Type, IManager> = HashMap()

        fun init(
                userManager: IUserManager,
                fileCacheManager: IFileCacheManager,
                locationManager: ILocationManager,
                analyticsManager: IAnalyticsManager
        ) {
            types[IUserManager::class.java] = userManager
            types[IFileCacheManager::class.java] = fileCacheManager
            types[ILocationManager::class.java] = locationManager
            types[IAnalyticsManager::class.java] = analyticsManager
        }

        @Suppress("UNCHECKED_CAST")
        operator fun <T: IManager> get(clazz: Class<T>): T {
            return types[clazz] as T
        }

        /**
         * Reified form, so callers write get<IUserManager>() without passing the class.
         */
        inline fun <reified T: IManager> get(): T = get(T::class.java)
    }
}
