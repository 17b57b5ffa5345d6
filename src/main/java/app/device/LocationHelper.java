/*
 * Relays fused-provider location updates to a LocationListener, and offers static checks for
 * permission and GPS. startUpdates begins requesting only when a fine or coarse grant exists and
 * GPS is on. Otherwise it asks for permission or shows a settings dialog and returns, and the
 * caller must call it again later. The helper registers itself as the LocationCallback, so
 * stopUpdates can remove exactly that registration.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Forwards each result delivered to onLocationResult on to the listener. startUpdates and
 * stopUpdates both work on location_client.
 */
public class LocationHelper extends LocationCallback {

	/**
	 * Must be non-null, because onLocationResult calls it without a check.
	 */
	private LocationListener callback;
	private Context context;
	private FusedLocationProviderClient location_client;

	public LocationHelper(Context context, LocationListener callback) {
		this.context = context;
		this.callback = callback;
		// One client serves both startUpdates and stopUpdates, so the removal matches the same
		// client the request went to.
		this.location_client = LocationServices.getFusedLocationProviderClient(this.context);
	}

	public interface LocationListener {
		public abstract void onLocation(LocationResult location_result);
	}

	/**
	 * Only the GPS provider is checked, and a missing LocationManager counts as disabled.
	 */
	public static Boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static Boolean hasLocationPermission(Context context) {
		// Either a fine or a coarse grant is enough.
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			|| (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	public static void showEnableLocationDialog(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage("設定画面で位置情報サービスを有効にしてください");
		alert.setPositiveButton("設定", (dialog, id) -> {
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		});
		alert.setNegativeButton("キャンセル", (dialog, id) -> {
		});

		alert.create().show();
	}

	/**
	 * Without the permission, the system prompt is shown, whether or not a rationale is due.
	 */
	public static void requestLocation(Context context) {
		if (hasLocationPermission(context)) {
			return;
		} else {
			// The cast requires context to be an Activity, and any other Context throws
			// ClassCastException. Request code 1 is what the activity's permission result callback
			// receives.
			ActivityCompat.requestPermissions((Activity) context,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
					1);
		}

	}

	@Override
	public void onLocationResult(LocationResult location_result) {
		super.onLocationResult(location_result);

		// コールバック
		callback.onLocation(location_result);
	}

	@SuppressLint("MissingPermission")
	public void startUpdates() {
		// 位置情報の許可を得ていない場合
		if (hasLocationPermission(context) == false) {
			// 位置情報の取得を許可させる
			ActivityCompat.requestPermissions((Activity) context,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
					1);
			// Nothing here retries after the user answers, so startUpdates must be called again.
			return;
		}

		// GPSがオフの場合
		if (isGpsEnabled(context) == false) {
			// Dialog(GPSを有効にさせる)を表示する
			showEnableLocationDialog(context);
			// Returns without starting updates, even if the user then enables GPS from the dialog.
			return;
		}

		// 位置情報の更新のリクエストのための設定
		LocationRequest.Builder builder = new LocationRequest.Builder(5000L);
		builder.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationRequest request = builder.build();

		// Passing this routes results to onLocationResult. A null Looper means callbacks use the
		// calling thread's Looper.
		location_client.requestLocationUpdates(request, this, null);
	}

	public void stopUpdates() {
		// Removes only the request registered with this instance as its callback.
		location_client.removeLocationUpdates(this);
	}
}
