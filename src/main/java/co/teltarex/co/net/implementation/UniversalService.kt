/*
 * Calls any endpoint with a map of string params and parses the reply into a caller-chosen class.
 * The body is fetched as a JsonElement and converted in the callback.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.App
import co.teltarex.co.extension.enqueue
import co.teltarex.co.model.Response
import co.teltarex.co.net.abstract_.IUniversalService
import co.teltarex.co.net.retrofit.RetrofitUniversalService
import com.google.gson.Gson
import com.google.gson.JsonElement

class UniversalService(private val retrofitUniversalService: RetrofitUniversalService) : IUniversalService {

    override fun <T> get(endpoint: String, params: Map<String, String>, klass: Class<T>, response: Response<T>) {
        // the raw JSON is parsed into the requested class here
        enqueue(retrofitUniversalService.get(App.API.serverUrl + endpoint, params), Response({
            response.onResponse(Gson().fromJson(it, klass))
        }, {
            response.onError(it)
        }), JsonElement::class.java)
    }

}
