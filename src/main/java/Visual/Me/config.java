/*
 * Shows and saves the settings of a location-reporting feature, all kept as strings in the
 * VISUAL_ME shared preferences: the report interval, a restriction flag, an on/off switch for the
 * gps service, the weekdays, and an optional daily time window. onCreate reads those keys into the
 * widgets. The accept menu item calls guardarConfig, which validates the days and hours, writes
 * the keys back, restarts the gps service when reporting is on, then returns to main. The activity
 * also keeps a GPS listener registered from onCreate until onDestroy. SOSThread uses
 * mostrarPosicion to build a fixed-width text frame from the newest known fix and the current UTC
 * time, then sends it over TCP to two servers in turn.
 */
package Visual.Me;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 * Implements OnTimeSetListener so the time picker dialogs report the chosen time back to
 * onTimeSet.
 */
public class config extends SherlockFragmentActivity implements
		TimePickerDialog.OnTimeSetListener {
	
	/**
	 * Preferences file VISUAL_ME; every setting here is stored as a String, including numbers and
	 * the "0"/"1" flags.
	 */
	private SharedPreferences settings;
	/**
	 * Listener and manager are set in comenzarLocalizacion and used again by onDestroy to
	 * unregister, so both must exist before the activity is destroyed.
	 */
	private LocationListener locListener;
	private LocationManager locManager;
	/**
	 * Target of the next onTimeSet call; showTimePickerDialog and showTimePickerDialog2 point it
	 * at the start or end field before opening a picker.
	 */
	private EditText inputTiempo;
	/**
	 * Start and end hour and minute loaded from HORA_DESDE and HORA_HASTA; they seed the pickers
	 * and stay 0 while 24-hour mode is on.
	 */
	private int horasIni = 0;
	private int horasFin = 0;
	private int minutosIni = 0;
	private int minutosFin = 0;
	/**
	 * Report interval in milliseconds read from ACTUALIZACION; used only to choose the initial
	 * spinner row.
	 */
	private long tiempo;
	private EditText tpDesde;
	private EditText tpHasta;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox,
				fridayBox, saturdayBox, sundayBox, H24;
	/**
	 * Seven flags joined by '-', Sunday first, so Sunday and Monday only gives "1-1-0-0-0-0-0";
	 * built by setDiasReporte and saved as DIAS.
	 */
	private String DiasReporte = "";
	/**
	 * Window bounds as unpadded "H:M" strings, set by setHora only when setHorasReporte accepts
	 * the input.
	 */
	private String HDesde = "";
	private String HHasta = "";
	/**
	 * Frame built by mostrarPosicion and read by SOSThread; it is emptied when no fix is
	 * available.
	 */
	private String trama = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gps);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// GPS updates start here and are removed in onDestroy.
		comenzarLocalizacion();

		settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
		String actualizacion = settings.getString("ACTUALIZACION", "1800000");
		String restringir = settings.getString("RESTRINGIR", "0");

		// The stored value is a decimal string of milliseconds; the default 1800000 is 30 minutes,
		// and a stored 0 is also treated as 30 minutes.
		tiempo = Long.parseLong(actualizacion);

		if(tiempo==0){
			tiempo = 1800000;
		}
		CheckBox checkBox = (CheckBox) findViewById(R.id.restringir);
		
		if (restringir.equals("0")) {
			checkBox.setChecked(false);
		}else{
			checkBox.setChecked(true);
		}
		
		// Labels must stay in the same order as the millisecond rows mapped below; guardarConfig
		// matches the selection by label text, so the strings and that mapping must stay in step.
		String[] datos = new String[] { getString(R.string.uno),
				getString(R.string.cinco), getString(R.string.diez),
				getString(R.string.quince), getString(R.string.treinta),
				getString(R.string.hora) };

		ArrayAdapter<String> adaptador;

		// API 10 and lower use the platform spinner row; newer versions use the app's own
		// spinner_item layout.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			adaptador = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datos);

			adaptador
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			adaptador = new ArrayAdapter<String>(this, R.layout.spinner_item,
					datos);
			adaptador
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		Spinner config = (Spinner) findViewById(R.id.configuracionTiempo);

		config.setAdapter(adaptador);

		// Rows 0 to 5 map to 60000, 300000, 600000, 900000, 1800000 and 3600000 ms (1, 5, 10, 15,
		// 30 and 60 minutes); any other value leaves the spinner on its default row.
		if (tiempo == 60000) {
			config.setSelection(0);
		} else if (tiempo == 300000) {
			config.setSelection(1);
		} else if (tiempo == 600000) {
			config.setSelection(2);
		} else if (tiempo == 900000) {
			config.setSelection(3);
		} else if (tiempo == 1800000) {
			config.setSelection(4);
		} else if (tiempo == 3600000) {
			config.setSelection(5);
		}

		final CheckBox btnOnOff = (CheckBox) findViewById(R.id.BtnOnOff);

		// REPORTE "1" means reporting is on, and the service is started here if it isn't running,
		// so just opening this screen can start it.
		String onoff = settings.getString("REPORTE", "0");

		if (onoff.equals("1")) {
			btnOnOff.setChecked(true);
			if (!isMyServiceRunning()) {
				startService(new Intent(config.this, gps.class));
			}
		} else {
			btnOnOff.setChecked(false);
		}

		// A toggle commits REPORTE at once, without waiting for the accept action, and starts or
		// stops the gps service to match.
		btnOnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now
				// checked
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("REPORTE", "1");
					editor.commit();
					if (!isMyServiceRunning()) {
						startService(new Intent(config.this, gps.class));
					}
				} else {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("REPORTE", "0");
					editor.commit();
					if (isMyServiceRunning()) {
						Intent servicio = new Intent(config.this, gps.class);
						servicio.setAction("Visual.Me.gps");
						stopService(servicio);

					}
				}
			}
		});
		
		mondayBox = (CheckBox) findViewById(R.id.cbL);
		tuesdayBox = (CheckBox) findViewById(R.id.cbM);
		wednesdayBox = (CheckBox) findViewById(R.id.cbMi);
		thursdayBox = (CheckBox) findViewById(R.id.cbJ);
		fridayBox = (CheckBox) findViewById(R.id.cbV);
		saturdayBox = (CheckBox) findViewById(R.id.cbS);
		sundayBox = (CheckBox) findViewById(R.id.cbD);
		
		H24 = (CheckBox) findViewById(R.id.CB24H);
	
		tpDesde = (EditText) findViewById(R.id.time1);
		tpHasta=(EditText) findViewById(R.id.time2);
		
		// The time fields are display-only and are filled by onTimeSet through the btnTime1 and
		// btnTime2 pickers.
		tpDesde.setFocusable(false);
		tpDesde.setClickable(false);
		tpHasta.setClickable(false);
		tpHasta.setFocusable(false);
		
		final View btnTime1 = findViewById(R.id.btnTime1);
		final View btnTime2 = findViewById(R.id.btnTime2);
		final TextView lblDesde = (TextView) findViewById(R.id.LblDesde);
		final TextView lblHasta = (TextView) findViewById(R.id.LblHasta);
		
		// Window controls start hidden and are shown only when 24-hour mode is off.
		lblDesde.setVisibility(View.INVISIBLE);
		lblHasta.setVisibility(View.INVISIBLE);
		tpDesde.setVisibility(View.INVISIBLE);
		tpHasta.setVisibility(View.INVISIBLE);
		btnTime1.setVisibility(View.INVISIBLE);
		btnTime2.setVisibility(View.INVISIBLE);
		
		// DIAS holds seven '-' separated flags, Sunday first, so index 0 is Sunday and index 6 is
		// Saturday; the default turns every day on.
		String[] DR = settings.getString("DIAS", "1-1-1-1-1-1-1").split("\\-");
		
		if(DR[0].equals("1")){
			sundayBox.setChecked(true);			
		}
		else{
			sundayBox.setChecked(false);
		}
			
		if(DR[1].equals("1")){
			mondayBox.setChecked(true);			
		}
		else{
			mondayBox.setChecked(false);
		}
		
		if(DR[2].equals("1")){
			tuesdayBox.setChecked(true);			
		}
		else{
			tuesdayBox.setChecked(false);
		}
		
		if(DR[3].equals("1")){
			wednesdayBox.setChecked(true);			
		}
		else{
			wednesdayBox.setChecked(false);
		}
		
		if(DR[4].equals("1")){
			thursdayBox.setChecked(true);			
		}
		else{
			thursdayBox.setChecked(false);
		}
		
		if(DR[5].equals("1")){
			fridayBox.setChecked(true);			
		}
		else{
			fridayBox.setChecked(false);
		}
		
		if(DR[6].equals("1")){
			saturdayBox.setChecked(true);			
		}
		else{
			saturdayBox.setChecked(false);
		}
		
		// HORAS24 defaults to "1"; in that mode the fields show the still-zero hour and minute
		// fields as "0:0".
		if(settings.getString("HORAS24", "1").equals("1")){
		
			H24.setChecked(true);
			tpDesde.setText(horasIni + ":" + minutosIni);
			tpHasta.setText(horasFin + ":" + minutosFin);
		}
		else {
			
			H24.setChecked(false);
			
			// Stored bounds are "H:M" strings as written by guardarConfig, such as "8:30"; their
			// parts seed the hour and minute fields used by the pickers.
			String[] HoraDesde = settings.getString("HORA_DESDE", "0").split(":");
			String[] HoraHasta = settings.getString("HORA_HASTA", "0").split(":");
			
			horasIni = Integer.valueOf(HoraDesde[0]);
			minutosIni = Integer.valueOf(HoraDesde[1]);
			
			tpDesde.setText(HoraDesde[0]+":"+HoraDesde[1]);
			
			horasFin = Integer.valueOf(HoraHasta[0]);
			minutosFin = Integer.valueOf(HoraHasta[1]);
			
			tpHasta.setText(HoraHasta[0]+":"+HoraHasta[1]);
			
			lblDesde.setVisibility(View.VISIBLE);
			lblHasta.setVisibility(View.VISIBLE);
			tpDesde.setVisibility(View.VISIBLE);
			tpHasta.setVisibility(View.VISIBLE);
			btnTime1.setVisibility(View.VISIBLE);
			btnTime2.setVisibility(View.VISIBLE);
		}
				
		// Only visibility changes here; nothing is saved until guardarConfig runs.
		H24.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		               // Perform action on clicks, depending on whether it's now checked
		                if(!H24.isChecked()){
		                	lblDesde.setVisibility(View.VISIBLE);
		        			lblHasta.setVisibility(View.VISIBLE);
		        			tpDesde.setVisibility(View.VISIBLE);
		        			tpHasta.setVisibility(View.VISIBLE);
		        			btnTime1.setVisibility(View.VISIBLE);
		        			btnTime2.setVisibility(View.VISIBLE);
		                } 
		        		else{
		        			lblDesde.setVisibility(View.INVISIBLE);
		        			lblHasta.setVisibility(View.INVISIBLE);
		        			tpDesde.setVisibility(View.INVISIBLE);
		        			tpHasta.setVisibility(View.INVISIBLE);
		        			btnTime1.setVisibility(View.INVISIBLE);
		        			btnTime2.setVisibility(View.INVISIBLE);
		                }
		           }
		      });
	}

	/**
	 * Saves the screen in three stages, each committed on its own: the interval, then the
	 * restriction flag, then the days and hours. The interval is found by comparing the selected
	 * label with each string resource, so a label matching none saves no interval. When REPORTE is
	 * "1", the gps service is stopped and started after the interval write and again after the
	 * days and hours, so a running service can be restarted twice. A rejected hour window returns
	 * early, leaving the screen open with the first two stages already saved; otherwise a toast is
	 * shown, main is opened and this activity finishes.
	 */
	public void guardarConfig() {

		Spinner config = (Spinner) findViewById(R.id.configuracionTiempo);
		SharedPreferences.Editor editor;
		String identificador = config.getSelectedItem().toString();
		// Read once for the interval stage; the later restart step re-reads REPORTE from settings.
		String reporte = settings.getString("REPORTE", "0");

		if (identificador.equals(getString(R.string.uno))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "60000");
			editor.commit();
			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}

		} else if (identificador.equals(getString(R.string.cinco))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "300000");
			editor.commit();
			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}
		} else if (identificador.equals(getString(R.string.diez))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "600000");
			editor.commit();
			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}
		} else if (identificador.equals(getString(R.string.quince))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "900000");
			editor.commit();
			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}
		} else if (identificador.equals(getString(R.string.treinta))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "1800000");
			editor.commit();

			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}

		} else if (identificador.equals(getString(R.string.hora))) {
			editor = settings.edit();
			editor.putString("ACTUALIZACION", "3600000");
			editor.commit();
			if (reporte.equals("1")) {
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}
		}

		// The restriction flag is saved whatever the outcome of the day and hour validation below.
		CheckBox checkBox = (CheckBox) findViewById(R.id.restringir);
		
		editor = settings.edit();
		
		if (checkBox.isChecked()) {
			editor.putString("RESTRINGIR", "1");
		}else{
			editor.putString("RESTRINGIR", "0");
		}
		editor.commit();

		// setDiasReporte always returns true, so click2 alone decides whether the rest is saved.
		boolean click = setDiasReporte(mondayBox, tuesdayBox,
				wednesdayBox, thursdayBox, fridayBox, saturdayBox,
				sundayBox);
		boolean click2 = setHorasReporte(H24, tpDesde, tpHasta);
		
		if (click && click2){
			
			SharedPreferences.Editor editor2 = settings.edit();
			
			// In 24-hour mode HORA_DESDE and HORA_HASTA keep their old values, so onCreate shows
			// the earlier window again if 24-hour mode is later turned off.
			if(H24.isChecked()){
				editor2.putString("DIAS", DiasReporte);
				editor2.putString("HORAS24", "1");
			}
			else{
				editor2.putString("DIAS", DiasReporte);
				editor2.putString("HORA_DESDE", HDesde);
				editor2.putString("HORA_HASTA", HHasta);
				editor2.putString("HORAS24", "0");
			}
			editor2.commit();
			
			if(settings.getString("REPORTE", "0").equals("1")){
				if (isMyServiceRunning()) {
					Intent servicio = new Intent(config.this, gps.class);
					servicio.setAction("Visual.Me.gps");
					stopService(servicio);
					startService(new Intent(config.this, gps.class));
				} else {
					startService(new Intent(config.this, gps.class));
				}
			}
		}
		else {
			// The validation dialog has already been shown; returning keeps the user on this
			// screen.
			return;
		}
		
		Context context = getApplicationContext();
		CharSequence text = getString(R.string.msj1);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();

		// Opens main and finishes, so this screen does not stay open behind it.
		Intent intent = new Intent(this, main.class);
		startActivity(intent);
		finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_aceptar, menu);

		return true;
	}

	/**
	 * Returns true for every item, handled or not; only action_accept saves, and home opens main
	 * without saving or finishing this activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.sos) {
			Intent intent = new Intent(this, sos.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.recomendar) {
			Intent intent = new Intent(this, Recomendar.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.mobi) {
			Intent intent = new Intent(this, verMapa.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.info) {
			// Opens the help page in a browser and shows the msj33 toast alongside it.
			String url = "http://www.tracker-site.example/faq/aa.php";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			startActivity(browserIntent);
			Toast.makeText(this, getString(R.string.msj33), Toast.LENGTH_LONG)
					.show();

		} else if (item.getItemId() == R.id.action_accept) {
			this.guardarConfig();
		} else if (item.getItemId() == R.id.home) {
			Intent intent = new Intent(this, main.class);
			startActivity(intent);
		}

		return true;
	}

	/**
	 * Scans running services for the class name Visual.Me.gps, the gps service in this package;
	 * the first match returns true, and the outcome is logged under SERVICIO.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("Visual.Me.gps".equals(service.service.getClassName())) {
				Log.i("SERVICIO", "ON");
				return true;
			}
		}
		Log.i("SERVICIO", "OFF");
		return false;
	}

	/**
	 * Registers for GPS fixes with zero minimum time and distance, so each fix reaches the
	 * listener; the listener itself only logs location changes.
	 */
	private void comenzarLocalizacion() {
		// Obtenemos una referencia al LocationManager
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Nos registramos para recibir actualizaciones de la posición
		locListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				Log.i("LOC", "CHANGE");
			}

			public void onProviderDisabled(String provider) {

			}

			public void onProviderEnabled(String provider) {

			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}
		};

		 locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener from comenzarLocalizacion; without this, GPS updates would keep
		// being delivered after the activity is gone.
		locManager.removeUpdates(locListener);
	}

	/**
	 * Fills trama from the newest known fix, or empties it when there is none, using UTC for all
	 * times. The frame joins '>REV99', the week count, the weekday index, the five-digit seconds
	 * of day, an 8-character signed latitude and a 9-character signed longitude. It then adds
	 * three-digit speed and bearing, the fixed '92;ID=' part with the telephony device ID, and
	 * '<'.
	 */
	private void mostrarPosicion() {
		String lat;
		String lgd;
		Calendar now =  Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	    now.setFirstDayOfWeek(Calendar.SUNDAY);
	    // Only day, month and year are overwritten, so the reference keeps the current time of day
	    // and diff comes out close to a whole number of days.
	    Calendar sDate =  Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	    sDate.setFirstDayOfWeek(Calendar.SUNDAY);
	    sDate.set(Calendar.DAY_OF_MONTH, 6);
	    sDate.set(Calendar.MONTH, Calendar.JANUARY);
	    sDate.set(Calendar.YEAR, 1980);
	    // Whole weeks since the reference date: 7003.5 elapsed days gives 7003.5/7 = 1000.5,
	    // truncated to week 1000.
	    long diff = now.getTimeInMillis() - sDate.getTimeInMillis();
	    float days = diff / (1000f*60*60*24);
	    int gpsWeek = (int)(days/7);
	    
	    Log.e("SEMANA GPS", String.valueOf(gpsWeek));
	    Log.e("DIAS", String.valueOf(days));
		
		// The GPS fix is taken first; the network fix replaces it only when the network provider
		// is enabled and its fix is newer or the GPS one is missing.
		Location loc = locManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Location loc2 = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc2 !=null && loc != null) {
				long timeDelta1 = loc.getTime();
				long timeDelta2 = loc2.getTime();

				if (timeDelta1 < timeDelta2) {
					loc = loc2;
				}
			} else if (loc2 != null && loc == null) {
				loc = loc2;
			}
		}
		if (loc != null) {
			lat = String.valueOf(loc.getLatitude());
			lgd = String.valueOf(loc.getLongitude());
			// Integer and fraction parts are padded separately, and the sign is read from the
			// digits without the point, so 4.6097 gives 46097, which is non-negative.
			String[] latA = lat.split("\\.");
			String[] lgdA = lgd.split("\\.");
			long latI = Long.parseLong(lat.replace(".", ""));
			long lgdI = Long.parseLong(lgd.replace(".", ""));
			if(latI >= 0){
				// The latitude integer part is padded to two digits, so 4.6097 becomes "+04.6097".
				if (latA[0].length() == 1){ latA[0] = "0" + latA[0];}
				lat = "+" + latA[0] + "." + latA[1];			
			}
			else {
				Log.e("Latitud", latA[0]);
				latA[0] = latA[0].replace("-", "");
				Log.e("Latitud2", latA[0]);
				if (latA[0].length() == 1)
					latA[0] = "0" + latA[0];
				lat = "-" + latA[0] + "." + latA[1];
			}
			if(lgdI >= 0){
				// The longitude integer part is padded to three digits, so -74.08175 drops its
				// sign, becomes "074", then "-074.08175".
				switch (lgdA[0].length()) {
				case 1:
					lgdA[0] = "00" + lgdA[0];
					break;
				case 2:
					lgdA[0] = "0" + lgdA[0];
					break;
				}				
				lgd = "+" + lgdA[0] + "." + lgdA[1];			
			}
			else{
				lgdA[0] = lgdA[0].replace("-", "");
				 switch (lgdA[0].length()) {
				 	case 1:
				 		lgdA[0] = "00" + lgdA[0];
	                    break;
				 	case 2:
                        lgdA[0] = "0" + lgdA[0];
                        break;
				}
				lgd = "-" + lgdA[0] + "." + lgdA[1];
			}
			
			// Speed and bearing are truncated to integers and zero-padded to three digits, so 7
			// gives "007" and 45 gives "045"; three or more digits are left as they are.
			String velocidad = String.valueOf((int) loc.getSpeed());

			switch (velocidad.length()) {
			case 1:
				velocidad = "00" + velocidad;
				break;
			case 2:
				velocidad = "0" + velocidad;
				break;
			}
			
			String direccion = String.valueOf((int) loc.getBearing());
			switch (direccion.length()) {
			case 1:
				direccion = "00" + direccion;
				break;
			case 2:
				direccion = "0" + direccion;
				break;
			}
			
			// dia runs from 1 for Sunday to 7 for Saturday; the frame uses dia-1, so 0 to 6.
			int dia = now();
			long segundos = time();
			
			String seguntosStr = String.valueOf(segundos);
			
			// Seconds of day are padded to five digits, so 600 (00:10:00 UTC) gives "00600";
			// values up to 86399 never need more than five digits.
			switch (seguntosStr.length()) {
			case 0:
				seguntosStr = "00000";
				break;
			case 1:
				seguntosStr = "0000" + seguntosStr;
				break;
			case 2:
				seguntosStr = "000" + seguntosStr;
				break;
			case 3:
				seguntosStr = "00" + seguntosStr;
				break;
			case 4:
				seguntosStr = "0" + seguntosStr;
				break;
			}
			
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String macAddr = tManager.getDeviceId();
			
			// Points are removed, then each coordinate is right-padded with zeros and cut to a
			// fixed width: "+046097" becomes "+0460970" (8 chars), and "-07408175" stays
			// "-07408175" (9 chars).
			lat = lat.replace(".", "");
			lgd = lgd.replace(".", "");

			trama=">REV99"+gpsWeek+(dia-1)+seguntosStr+(lat+"0000").substring(0, 8)+(lgd+"0000").substring(0, 9)+velocidad+direccion+"92;ID="+macAddr+"<";
			Log.i("TRama", trama);
		} 
		else{
			trama="";
		}
	}
	
	/**
	 * Day of week in UTC, 1 for Sunday to 7 for Saturday; setFirstDayOfWeek does not change these
	 * numbers.
	 */
	public static int now(){

	       Calendar now = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	       now.setFirstDayOfWeek(Calendar.SUNDAY);

	       return now.get(Calendar.DAY_OF_WEEK);
	 }

	/**
	 * Seconds since midnight UTC: 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
	 */
	public static long time(){
		
         Calendar now = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		   
         int h = now.get(Calendar.HOUR_OF_DAY);
         int m = now.get(Calendar.MINUTE);
         int s = now.get(Calendar.SECOND);
		    
         return (h*3600)+(m*60)+s;
	}
	
	/**
	 * Accepts the window only when the start is strictly before the end within one day, comparing
	 * hours first and then minutes. Equal times show msj3, and reversed times show msj4, each in a
	 * non-cancelable dialog with one close button; both return false. So 8:30 to 8:15 is rejected,
	 * and 22:0 to 6:0 is rejected too, meaning a window cannot cross midnight. In 24-hour mode the
	 * fields are not read.
	 */
	private boolean setHorasReporte(CheckBox H24, EditText tpDesde, EditText tpHasta){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		boolean salir;
			
		if(H24.isChecked()){
			salir = true;
		}
		else{
		
			String TiempoDesde = tpDesde.getText().toString();
			String TiempoHasta = tpHasta.getText().toString();
			
			String[] tiempoDesde = TiempoDesde.split(":");
			String[] tiempoHasta = TiempoHasta.split(":");
			
			int horaDesde = Integer.parseInt(tiempoDesde[0]);
			int horaHasta = Integer.parseInt(tiempoHasta[0]);
			
			int minDesde = Integer.parseInt(tiempoDesde[1]);
			int minHasta = Integer.parseInt(tiempoHasta[1]);
			
			if(horaDesde == horaHasta){
				if(minDesde == minHasta){
					builder.setMessage(getString(R.string.msj3))
	    	  		.setCancelable(false)
	    	  		
					.setNegativeButton(getString(R.string.msj5), new DialogInterface.OnClickListener(){
	                     public void onClick(DialogInterface dialog, int id){
	                         dialog.cancel();
	                    }
		    	  	});
		    		AlertDialog alert = builder.create();
		    		alert.show();
		    		salir = false;
				}
				else{
					if(minDesde < minHasta){						
						setHora(horaDesde, horaHasta, minDesde, minHasta);
						salir = true;
					}
					else{
						builder.setMessage(getString(R.string.msj4))
    	  				.setCancelable(false)
    	  		
						.setNegativeButton(getString(R.string.msj5), new DialogInterface.OnClickListener(){
                         public void onClick(DialogInterface dialog, int id){
                             dialog.cancel();
                             }
		    	  		});
						AlertDialog alert = builder.create();
						alert.show();
						salir = false;
					}
				}
			}
					
			else{
				if(horaDesde < horaHasta){
					setHora(horaDesde, horaHasta, minDesde, minHasta);
					salir = true;
				}
				else{
					builder.setMessage(getString(R.string.msj4))
    	  				.setCancelable(false)
    	  		
						.setNegativeButton(getString(R.string.msj5), new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int id){
	                        dialog.cancel();
	                    }
	                    });
						AlertDialog alert = builder.create();
						alert.show();	    		
					salir = false;
				}
			}
		}
	return salir;
	}
	
	/**
	 * Builds the saved strings without padding, so hour 8 and minute 5 give "8:5".
	 */
	private void setHora(int horaDesde, int horaHasta, int minDesde, int minHasta){
		HDesde = String.valueOf(horaDesde) + ":" + String.valueOf(minDesde);
		HHasta = String.valueOf(horaHasta) + ":" + String.valueOf(minHasta);
	}
	
	/**
	 * Always returns true; its only effect is to rebuild DiasReporte in Sunday-to-Saturday order,
	 * the same order onCreate uses to read DIAS.
	 */
	private boolean setDiasReporte(CheckBox mondayBox, 
			CheckBox tuesdayBox, CheckBox wednesdayBox, 
			CheckBox thursdayBox, CheckBox fridayBox, 
			CheckBox saturdayBox, CheckBox sundayBox){
			
		if(sundayBox.isChecked()){DiasReporte = "1-";}
		else{DiasReporte = "0-";}
			
		if(mondayBox.isChecked()){DiasReporte = DiasReporte + "1-";}
		else{DiasReporte = DiasReporte + "0-";}
			
		if(tuesdayBox.isChecked()){DiasReporte = DiasReporte + "1-";}
		else{DiasReporte = DiasReporte + "0-";}
			
		if(wednesdayBox.isChecked()){DiasReporte = DiasReporte + "1-";}
		else{DiasReporte = DiasReporte + "0-";}
			
		if(thursdayBox.isChecked()){DiasReporte = DiasReporte + "1-";}
		else{DiasReporte = DiasReporte + "0-";}
			
		if(fridayBox.isChecked()){DiasReporte = DiasReporte + "1-";}
		else{DiasReporte = DiasReporte + "0-";}
			
		if(saturdayBox.isChecked()){DiasReporte = DiasReporte + "1";}
		else{DiasReporte = DiasReporte + "0";}
			
		return true;
	}
	
	/**
	 * Points inputTiempo at the start field, then opens TimePickerFragment with the loaded start
	 * hour and minute; onTimeSet writes the choice back to that field.
	 */
	public void showTimePickerDialog(View v) {
		inputTiempo = (EditText) findViewById(R.id.time1);
	    DialogFragment newFragment = new TimePickerFragment(horasIni, minutosIni);
	    newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	
	/**
	 * Same as showTimePickerDialog, but for the end field and the loaded end time.
	 */
	public void showTimePickerDialog2(View v) {
		inputTiempo = (EditText) findViewById(R.id.time2);
	    DialogFragment newFragment = new TimePickerFragment(horasFin, minutosFin);
	    newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Writes an unpadded "H:M" into whichever field was chosen last, so 9 and 5 give "9:5"; the
	 * hour and minute fields that seed the pickers are not updated.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    String tiempo = hourOfDay + ":" + minute;	    
	    inputTiempo.setText(tiempo);
	}

	/**
	 * Builds the frame with mostrarPosicion and, when a fix existed, sends it as raw bytes over
	 * TCP port 5917 to two servers in turn. Each send has its own try, so a failure on the first
	 * server does not stop the second. The success or failure toast reflects only the second send,
	 * and runOnUiThread posts it to the UI thread whichever thread runs this.
	 */
	public class SOSThread implements Runnable{
		
		public void run() {
			Socket socket;
			
			mostrarPosicion();
			
			try {
				if (trama != ""){
					socket = new Socket("www.tracker-primary.example", 5917);
					try {
						OutputStream aux2 = socket.getOutputStream();
						DataOutputStream out2 = new DataOutputStream(aux2);
						Log.e("Socket abierto", "Socket abierto");
						out2.writeBytes(trama);
					} finally {
						// Closing in finally releases the socket even when the write throws.
						socket.close();
					}
					Log.e("Datos enviados", "Enviamos datos 2"+trama);
				}
			} catch (IOException e) {
				Log.e("Excepcion", "Error: " + e);
			}
			
			try {
				if (trama != ""){
					socket = new Socket("www.tracker-secondary.example", 5917);
					try {
						OutputStream aux2 = socket.getOutputStream();
						DataOutputStream out2 = new DataOutputStream(aux2);
						Log.e("Socket abierto", "Socket abierto");
						out2.writeBytes(trama);
					} finally {
						socket.close();
					}
					Log.e("Datos enviados", "Enviamos datos D"+trama);
					runOnUiThread(new Runnable() {
		                public void run() {
		                    Toast.makeText(getBaseContext(), "SOS Enviado", Toast.LENGTH_LONG).show();
		                }
		            });
				}
			} catch (IOException e) {
				Log.e("Excepcion", "Error: " + e);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "SOS no enviado", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
