package Visual.Me;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Servicio que envia la trama GPS a los rastreadores cada ACTUALIZACION ms,
 * en los dias (DIAS) y horas (HORAS24, HORA_DESDE, HORA_HASTA) de la configuracion
 */
public class gps extends Service {
	private LocationManager locManager;
	private LocationListener locListener;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				Log.i("LOC", "CHANGE");
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
		long tiempo = Long.parseLong(settings.getString("ACTUALIZACION", "1800000"));
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (enHorario()) {
					new sos.SOSThread(gps.this, locManager).run();
				}
			}
		}, 0, tiempo);
		return START_STICKY;
	}

	/** Hoy es un dia de reporte y la hora esta entre HORA_DESDE y HORA_HASTA (o se reporta 24 horas) */
	private boolean enHorario() {
		SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
		Calendar ahora = Calendar.getInstance();
		String[] dias = settings.getString("DIAS", "1-1-1-1-1-1-1").split("\\-");
		if (!dias[ahora.get(Calendar.DAY_OF_WEEK) - 1].equals("1"))
			return false;
		if (settings.getString("HORAS24", "1").equals("1"))
			return true;
		String[] desde = settings.getString("HORA_DESDE", "0:0").split(":");
		String[] hasta = settings.getString("HORA_HASTA", "0:0").split(":");
		int minutos = ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE);
		return minutos >= Integer.parseInt(desde[0]) * 60 + Integer.parseInt(desde[1])
				&& minutos <= Integer.parseInt(hasta[0]) * 60 + Integer.parseInt(hasta[1]);
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		locManager.removeUpdates(locListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
