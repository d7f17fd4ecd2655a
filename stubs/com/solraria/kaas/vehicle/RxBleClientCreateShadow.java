package com.solraria.kaas.vehicle;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not part of the SDK: a Robolectric shadow of {@code RxBleClient.create(Context)}, the
 * point where the library's component obtains its RxBleClient. It hands out
 * {@link VehicleStandIn#installed()} instead of a client of the phone's real Bluetooth stack. It is
 * installed by robolectric.properties ({@code shadows=} and
 * {@code instrumentedPackages=com.polidea.rxandroidble2}) or by {@code @Config}.
 */
@Implements(RxBleClient.class)
public class RxBleClientCreateShadow {

    @Implementation
    protected static RxBleClient create(Context context) {
        return VehicleStandIn.installed();
    }
}
