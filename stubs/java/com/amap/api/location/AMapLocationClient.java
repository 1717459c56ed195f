package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap location SDK's client, handing on to the platform: the fix comes from
 * LocationManager (newest last known fix of the enabled providers, else the next update), the
 * address from Geocoder. Results reach the listener on the main thread.
 */
public class AMapLocationClient {

    /**
     * These codes are this stub's own; the SDK reports a missing location permission as 12, where
     * this stub gives 2.
     */
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int ERROR_NO_PERMISSION = 2;
    private static final int ERROR_TIMEOUT = 3;
    private static final long TIMEOUT_MS = 30000;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(fix);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            fail(ERROR_TIMEOUT, "no location fix within " + TIMEOUT_MS / 1000 + " s");
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        try {
            List<String> providers = manager.getProviders(true);
            Location best = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                deliver(best);
                if (option.onceLocation) {
                    return;
                }
            }
            boolean asked = false;
            for (String p : providers) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(p)) {
                    // Each enabled provider except the passive one is polled every 1000 ms and no
                    // interval can be set, whereas the SDK's default interval for repeated
                    // location is 2000 ms.
                    manager.requestLocationUpdates(p, 1000, 0, updates, Looper.getMainLooper());
                    asked = true;
                }
            }
            if (!asked) {
                fail(ERROR_NO_PROVIDER, "no location provider is enabled");
            } else if (option.onceLocation) {
                handler.postDelayed(timeout, TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            fail(ERROR_NO_PERMISSION, "location permission missing");
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(final int code, final String info) {
        post(new AMapLocation(code, info));
    }

    /** Looks the address up off the main thread when asked for, then hands the fix on. */
    private void deliver(final Location fix) {
        // Platform fixes pass on unconverted, so positions in China stay in WGS-84, while the SDK
        // reports them in GCJ-02.
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(new AMapLocation(fix, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                        address = found.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post(new AMapLocation(fix, address));
            }
        }).start();
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
