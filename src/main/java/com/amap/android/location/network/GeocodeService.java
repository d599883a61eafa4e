/*
 * Bridges the platform geocoding API to NlpManager. onCreate builds a GeocodeProviderBase, and
 * onBind returns its binder. For each forward or reverse request, NlpManager is handed an empty
 * list to fill; the string it returns goes to deliver, which completes the platform callback.
 */
package com.amap.android.location.network;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.GeocodeProviderBase;
import android.location.provider.ReverseGeocodeRequest;
import android.os.IBinder;
import android.os.OutcomeReceiver;

import com.amap.android.location.engine.NlpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The geocoder Android binds (action com.android.location.service.GeocodeProvider). Each request
 * goes to NlpManager; the error text it returns, if any, is reported as an IOException.
 */
public class GeocodeService extends Service {
	private GeocodeProviderBase provider;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built in onCreate, which the service lifecycle runs before onBind, so onBind finds the
		// provider already set.
		provider = new GeocodeProviderBase(this, "GeocodeService") {
			@Override
			public void onReverseGeocode(ReverseGeocodeRequest request, OutcomeReceiver<List<Address>, Throwable> callback) {
				List<Address> result = new ArrayList<Address>();
				// The callback is completed only after NlpManager returns, within this same call.
				deliver(NlpManager.getInstance().reverseGeocode(request.getLatitude(), request.getLongitude(),
						request.getMaxResults(), request.getLocale(), result, request.getCallingPackage()), result, callback);
			}

			@Override
			public void onForwardGeocode(ForwardGeocodeRequest request, OutcomeReceiver<List<Address>, Throwable> callback) {
				List<Address> result = new ArrayList<Address>();
				deliver(NlpManager.getInstance().geocode(request.getLocationName(), request.getLowerLeftLatitude(),
						request.getLowerLeftLongitude(), request.getUpperRightLatitude(), request.getUpperRightLongitude(),
						request.getMaxResults(), request.getLocale(), result), result, callback);
			}
		};
	}

	private static void deliver(String error, List<Address> result, OutcomeReceiver<List<Address>, Throwable> callback) {
		// A null string means success: the list goes back as NlpManager filled it, even if it is
		// empty. Any non-null string becomes the IOException message, and the list is discarded.
		if (error == null) {
			callback.onResult(result);
		} else {
			callback.onError(new IOException(error));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return provider.getBinder();
	}
}
