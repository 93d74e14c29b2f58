/*
 * Declares one generic call taking an endpoint, string parameters and a target Class.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Response

interface IUniversalService: IService {

    fun <T> get(endpoint: String, params: Map<String, String>, klass: Class<T>, response: Response<T>)
}
