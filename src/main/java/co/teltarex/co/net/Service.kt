/*
 * Static registry that maps each service interface to one implementation, so callers fetch a
 * contract such as IUserService by its type instead of building it. init must run before any
 * lookup, because the map starts empty; calling init again replaces all ten entries.
 */
package co.teltarex.co.net

import co.teltarex.co.net.abstract_.IAnalyticsService
import co.teltarex.co.net.abstract_.ICategoryService
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.abstract_.IMessageService
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.net.abstract_.IPartnersService
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.net.abstract_.IService
import co.teltarex.co.net.abstract_.IUniversalService
import co.teltarex.co.net.abstract_.IUserService
import java.lang.reflect.Type

class Service {

    companion object {
        /**
         * Keyed by the interface Class passed in init, not by the implementation's own class, so
         * lookups must use the interface type.
         */
        private var types = HashMap<Type, IService>()

        fun init(
                userService: IUserService,
                itemService: IItemService,
                groupService: IGroupService,
                offerService: IOfferService,
                messageService: IMessageService,
                categoryService: ICategoryService,
                partnersService: IPartnersService,
                paymentService: IPaymentService,
                universalService: IUniversalService,
                analyticsService: IAnalyticsService
        ) {
            types[IUserService::class.java] = userService
            types[IItemService::class.java] = itemService
            types[IGroupService::class.java] = groupService
            types[IOfferService::class.java] = offerService
            types[IMessageService::class.java] = messageService
            types[ICategoryService::class.java] = categoryService
            types[IPartnersService::class.java] = partnersService
            types[IPaymentService::class.java] = paymentService
            types[IUniversalService::class.java] = universalService
            types[IAnalyticsService::class.java] = analyticsService
        }

        /**
         * Declared as an operator, so Service[IUserService::class.java] works; a class that init
         * never stored finds no entry, and the unchecked cast passes that null on as T.
         */
        @Suppress("UNCHECKED_CAST")
        operator fun <T : IService> get(clazz: Class<T>): T {
            return types[clazz] as T
        }

        /**
         * Reified shortcut: Service.get<IItemService>() becomes get(IItemService::class.java).
         */
        inline fun <reified T : IService> get(): T = get(T::class.java)
    }
}
