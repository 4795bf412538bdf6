/*
 * Receives OkHttp results for an online route request and reports them to the OnlineRouteFetcher
 * held in value, which must be of that type. A successful body is parsed as JSON and walked down
 * msptl_response, server_response and journey_list before notifySuccess or notifyFailed is called.
 * The companion keeps three shared instances, and instance is volatile so that writes to it are
 * seen across threads.
 */
package app.support

import app.subscription.Logger
import app.route.OnlineRouteFetcher
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ObjectWrapper(@JvmField var value: Any?, @JvmField val kind: Int) : Callback {

    companion object {
        @Volatile
        @JvmField
        var instance: ObjectWrapper? = null

        @JvmField
        var defaultInstance: ObjectWrapper? = null

        @JvmField
        var secondaryInstance: ObjectWrapper? = null
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful && response.body != null) {
            // string() reads the whole body and can be called only once, so the text is kept for
            // both logging and parsing. A read error propagates as IOException.
            val repStr = response.body!!.string()
            Logger.log("b", "response is $repStr")
            try {
                val brokerResponse = JSONObject(repStr)
                if (brokerResponse.has("msptl_response")) {
                    val mspResponse = brokerResponse.getJSONObject("msptl_response")
                    if (mspResponse.has("server_response")) {
                        val serverResponse = mspResponse.getJSONObject("server_response")
                        if (serverResponse.has("journey_list")) {
                            val journeyList = serverResponse.getJSONArray("journey_list")
                            // If the first journey carries error_code, the whole call fails with
                            // its error_msg, which optString gives as an empty string when absent.
                            // Otherwise the full list is passed on, and an empty list falls
                            // through to "no journeys found".
                            if (journeyList.length() > 0) {
                                if (journeyList.getJSONObject(0).has("error_code")) {
                                    OnlineRouteFetcher.notifyFailed(value as OnlineRouteFetcher, journeyList.getJSONObject(0).optString("error_msg"))
                                } else {
                                    OnlineRouteFetcher.notifySuccess(value as OnlineRouteFetcher, journeyList)
                                }
                                return
                            }
                        }
                    }
                }
                OnlineRouteFetcher.notifyFailed(value as OnlineRouteFetcher, "no journeys found")
            } catch (e: JSONException) {
                e.printStackTrace()
                OnlineRouteFetcher.notifyFailed(value as OnlineRouteFetcher, e.message)
            }
        } else {
            // A non-2xx status or a missing body is reported with the HTTP reason phrase.
            Logger.log("b", "onResponse id = ${call.request().tag()}, not successful: ${response.code}")
            OnlineRouteFetcher.notifyFailed(value as OnlineRouteFetcher, response.message)
        }
    }

    /**
     * Network errors such as a failed connection arrive here and are reported with the exception
     * message.
     */
    override fun onFailure(call: Call, e: IOException) {
        OnlineRouteFetcher.notifyFailed(value as OnlineRouteFetcher, e.message)
    }
}
