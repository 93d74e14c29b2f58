/*
 * Declares fetching the universities and requesting a marketplace for a university given as a
 * String.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Response
import co.teltarex.co.model.University

interface IPartnersService: IService {

    fun getUniversities(response: Response<List<University>>)
    fun requestMarketplace(university: String, response: Response<Unit>)
}
