// Stand-in for Google Play services' advertising ID client, which asks Play services on the
// device: here each lookup gives a new random ID.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String)

    fun getAdvertisingIdInfo(context: Context) = Info(UUID.randomUUID().toString())
}
