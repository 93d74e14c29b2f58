/*
 * Adapts two Retrofit partner calls to IPartnersService callbacks, handing each call to the shared
 * enqueue extension with the caller's Response and the expected body class. Universities arrive as
 * a list, and marketplace requests as Unit.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.model.Response
import co.teltarex.co.model.University
import co.teltarex.co.net.abstract_.IPartnersService
import co.teltarex.co.net.retrofit.RetrofitPartnersService

class PartnersService(private val retrofitPartnersService: RetrofitPartnersService) : IPartnersService {

    override fun getUniversities(response: Response<List<University>>) {
        enqueue(retrofitPartnersService.getUniversities(), response, List::class.java)
    }

    override fun requestMarketplace(university: String, response: Response<Unit>) {
        enqueue(retrofitPartnersService.requestMarketplace(university), response, Unit::class.java)
    }

}
