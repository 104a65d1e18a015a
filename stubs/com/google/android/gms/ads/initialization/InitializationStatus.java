// Stand-in for the Google Mobile Ads SDK: fills no ad, every load reports "no fill".
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
