/*
 * Shows the start screen, keeps GPS updates running while the activity lives, and builds and sends
 * an emergency position message. Menu items open other screens or a help page in the browser.
 * SOSThread, run off the UI thread, first calls mostrarPosicion, which picks the freshest last
 * known fix and formats GPS week, weekday, seconds of day, coordinates, speed, bearing and device
 * id into the shared trama field. It then writes that string to two socket endpoints and reports
 * the outcome with a toast. An empty trama means no fix was found, and nothing is sent.
 */
package Visual.Me;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class inicio extends SherlockActivity{
	Display display;
	private LocationManager locManager;
	private LocationListener locListener;
	// Almacena la orientación por defecto
    int orientacionDeLaPantalla;
    int orientacionDeLaPantalla2;
	    
	/**
	 * Written by mostrarPosicion and read right after by SOSThread on the same thread; reset to
	 * empty when no location is known, which makes both sends skip.
	 */
	private String  trama = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        WindowManager w= (WindowManager)getSystemService(WINDOW_SERVICE);
        display = w.getDefaultDisplay();
        orientacionDeLaPantalla = display.getOrientation();
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicial);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    	// Obtenemos acceso al servicio de localización y creamos un location listener
		this.comenzarLocalizacion();
		
		Display displays =  getWindowManager().getDefaultDisplay();
		
		// Half the screen size minus fixed offsets; both values are only written to the log here.
		int width = displays.getWidth()/2 - 110;
		int height = displays.getHeight()/2 - 150;
		
		Log.i("width",width+"");
		Log.i("height",height+"");

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		   // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * Each known menu id starts its own screen, and info opens the help page in the browser; true
	 * is returned for every item, so any selection counts as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   if (item.getItemId() == R.id.sos)
	   {
    			
	      Intent intent = new Intent(this, sos.class);
	      startActivity(intent);
	   }else if (item.getItemId() == R.id.recomendar)
	   {
	      Intent intent = new Intent(this, Recomendar.class);
	      startActivity(intent);
	   }else if (item.getItemId() == R.id.mobi)
       {
          Intent intent = new Intent(this, verMapa.class);
          startActivity(intent);
	   }
	   else if (item.getItemId() == R.id.config)
       {
    	   Intent intent = new Intent(this, inicial.class);
    	   startActivity(intent);
  	   }
	   else if(item.getItemId() == R.id.info)
	   {
		   String url = "http://www.tracker.example/faq/aa.php";
		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		   startActivity(browserIntent);
	   }

	   return true;
	} 
	
	/**
	 * Must run before mostrarPosicion, which uses locManager; onCreate calls it before any SOS can
	 * be built.
	 */
	private void comenzarLocalizacion() {
    	locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	locListener = new LocationListener() {	
    		public void onLocationChanged(Location location) {
    			Log.i("LOC", "CHANGE");
    		}

    		public void onProviderDisabled(String provider) {
    			// Hacer algo cuando el GPS sea desactivado
    		}

    		public void onProviderEnabled(String provider) {
    			// Hacer algo cuando el GPS sea activado
    		}

    		public void onStatusChanged(String provider, int status, Bundle extras) {
    			// Cazar estado del GPS
    		}
    	};

    	// Minimum time 0 and distance 0 ask for every GPS update; the listener only logs, but
    	// keeping the provider active lets getLastKnownLocation in mostrarPosicion return a recent
    	// fix.
    	locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locListener);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so GPS updates stop once the activity is gone.
		locManager.removeUpdates(locListener);
	}
	
	
	
	/**
	 * Returns the MD5 digest of the input's default-charset bytes as 32 lowercase hex characters,
	 * or null if MD5 is unavailable.
	 */
	public static String getMd5Hash(String input) 
    {
        try 
        {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest a positive number, so a high first byte does not produce a
            // minus sign.
            BigInteger number = new BigInteger(1,messageDigest);
            String md5 = number.toString(16);

            // toString(16) drops leading zeros: a digest starting with a zero nibble yields 31
            // characters and gets one 0 prepended.
            while (md5.length() < 32)
            {
                md5 = "0" + md5;
            }
            return md5;
        } 
        catch (NoSuchAlgorithmException e) 
        {
        	Log.e("MD5", e.getMessage());
            return null;
        }
}
	
	/**
	 * Posts an SOS: builds the message, then sends it to two hosts on port 5917 in turn.
	 */
	public class SOSThread implements Runnable {

		public void run() {
			// Must run first, since both sends depend on the trama it sets.
			mostrarPosicion();
			try 
			{		
				if (trama != "")
				{
					Socket socket2 = new Socket("www.tracker-a.example", 5917);
					try
					{
						OutputStream aux2 = socket2.getOutputStream();
						DataOutputStream out2 = new DataOutputStream(aux2);
						Log.e("Socket abierto", "Socket abierto");
						out2.writeBytes(trama);
					}
					finally
					{
						// Closed in finally so the socket is released even when the write throws.
						socket2.close();
					}
					Log.e("Datos enviados", "Enviamos datos 2"+trama);
				}	
				
			}
			catch(IOException e1)
			{
				Log.e("Excepcion", "Error: "+e1);
			}
			
			// A separate try lets the second host be tried even if the first failed; the toast
			// reports only this second send.
			try 
			{
				
				if (trama != "")
				{
					Socket socketD = new Socket("www.tracker-b.example", 5917);
					try
					{
						OutputStream auxD = socketD.getOutputStream();
						DataOutputStream outD = new DataOutputStream(auxD);
						Log.e("Socket abierto", "Socket abierto");
						outD.writeBytes(trama);
					}
					finally
					{
						socketD.close();
					}
					Log.e("Datos enviados", "Enviamos datos D"+trama);
					// Toasts must be shown on the UI thread, so the result is posted there from
					// this worker thread.
					runOnUiThread(new Runnable() 	    		
			 	    {
			 	    	
			    		public void run() 
			    		{
			    			

			    			Toast.makeText(getBaseContext(), "SOS Enviado", Toast.LENGTH_LONG).show();
			    		}
			    		
			    	});
				}	
				
			}
			catch(IOException e1)
			{
				Log.e("Excepcion", "Error: "+e1);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(getBaseContext(), "SOS no enviado", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
    }
	/**
	 * Builds trama from the freshest last known location, or sets it empty when none exists.
	 */
	private void mostrarPosicion() {
		
		// Prepare the calendar that gives the Current GPS Week Number
		Calendar cur_cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		cur_cal.setFirstDayOfWeek(Calendar.SUNDAY);
		

		// Prepare the calendar that gives the GPS reference start date
		Calendar gps_ref_cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		gps_ref_cal.setFirstDayOfWeek(Calendar.SUNDAY);
		gps_ref_cal.set(Calendar.DAY_OF_MONTH, 6);
		gps_ref_cal.set(Calendar.MONTH, Calendar.JANUARY);
		gps_ref_cal.set(Calendar.YEAR, 1980);

		// All the GPS Time math gets done here 

		long msec;
		float days;
		int gpsWeek;

		// Example: 7000 days since the reference date gives days 7000.0 and gpsWeek 1000, the
		// fraction being truncated.
		msec = cur_cal.getTimeInMillis() - gps_ref_cal.getTimeInMillis();
		days = msec / 86400000F;
		gpsWeek = (int) (days / 7);
		Log.e("SEMANA GPS", gpsWeek+"");
		Log.e("DIAS", days+"");
		
	    // Obtenemos la última posición conocida
		Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    
    	// With the network provider enabled, the fix with the later timestamp wins; if GPS has
    	// none, the network fix is used.
    	if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){  
    		Location loc_n = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);    	
    		
    		if(loc_n != null && loc != null){
    			long timeDelta1 = loc.getTime();
		        long timeDelta2 = loc_n.getTime();
		        if(timeDelta1 < timeDelta2){
		        	loc = loc_n;
		        }
    		}else if(loc_n != null && loc == null){
    			loc = loc_n;
    		}
	    }
    	
    	 
		if(loc != null)
	    {
    		
    		String locationl = String.valueOf(loc.getLatitude());
    		String locationg = String.valueOf(loc.getLongitude());
    		// Splits on the decimal point: 4.5 gives ["4","5"]; the digits-only long versions
    		// below serve just for the sign test.
    		String[] divisionl = locationl.split("\\.");
    		String[] divisiong = locationg.split("\\.");
    		
    		long locl = Long.parseLong(locationl.replace(".", ""));
    		long locg = Long.parseLong(locationg.replace(".", ""));
    		
    		if(locl >= 0){ 
    			// Latitude integer part is padded to two digits: "4" becomes "04", giving "+04.5".
    			switch(divisionl[0].length()){
    				
    				case 1: 
    					divisionl[0] = "0"+divisionl[0];
    				break;
    				default:
    				break;	
    			}
    			locationl = "+"+divisionl[0]+"."+divisionl[1];
    		}else {
    			
    			Log.e("Latitud", divisionl[0]);
    			// The minus sign is stripped before padding and added back in front, so -4.5
    			// becomes "-04.5".
    			divisionl[0] = divisionl[0].replace("-", "");
    			Log.e("Latitud2", divisionl[0]);
    			switch(divisionl[0].length()){
					
					case 1: 
						divisionl[0] = "0"+divisionl[0];
					break;
					default:
					break;	
				}
    			locationl = "-"+divisionl[0]+"."+divisionl[1];
    		}
    		
    		if(locg >= 0){
    			// Longitude integer part is padded to three digits: 74 becomes "074".
    			switch(divisiong[0].length()){
					
					case 1: 
						divisiong[0] = "00"+divisiong[0];
					break;
					case 2:
						divisiong[0] = "0"+divisiong[0];
						break;
					default:
					break;	
				}
    			locationg = "+"+divisiong[0]+"."+divisiong[1];
    		}else {
    			divisiong[0] = divisiong[0].replace("-", "");
    			switch(divisiong[0].length()){
					
					case 1: 
						divisiong[0] = "00"+divisiong[0];
					break;
					case 2:
						divisiong[0] = "0"+divisiong[0];
						break;
					default:
					break;	
				}
    			locationg = "-"+divisiong[0]+"."+divisiong[1];
    		}
      	   
    		 // Speed is truncated to whole units and padded to three digits, so 5 becomes "005";
    		 // longer values stay as they are.
    		 String velocidad = String.valueOf((int) loc.getSpeed());
    		 
    		 switch(velocidad.length()){
					case 1: 
						velocidad = "00"+velocidad;
						break;
					case 2:
						velocidad = "0"+velocidad;
						break;
					default:
						break;	
    		 }
    		 
    		 
    		 // Bearing is truncated and padded the same way: 90 becomes "090".
    		 String direccion = String.valueOf((int) loc.getBearing());
    		 
    		 switch(direccion.length()){
					case 1: 
						direccion = "00"+direccion;
						break;
					case 2:
						direccion = "0"+direccion;
						break;
					default:
						break;	
    		 }
    		    		 
    		 int dia = now();
    		 
    		 // Seconds of day are padded to five digits: 3600 becomes "03600".
    		 String segundos = String.valueOf(time());
    		   		 
    		 switch(segundos.length()){
					case 0:
						segundos = "00000";
						break;
					case 1: 
						
						segundos = "0000"+segundos;
						break;
					case 2:
						segundos = "000"+segundos;
					    break;
					case 3:
						segundos = "00"+segundos;
					    break;
					case 4:
						segundos = "0"+segundos;
					default:
						break;	
    		 }
    		 
    		 TelephonyManager telephonyManager ;  
    	     String macAddr = "" ;  
    	     telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
    	     macAddr = telephonyManager.getDeviceId();
    		 // Dots are dropped; the next line then appends zeros and cuts latitude to 8 and
    		 // longitude to 9 characters (+04.5 gives +0450000, -074.25 gives -07425000) and joins
    		 // GPS week, weekday minus 1 (0 for Sunday), seconds, coordinates, speed, bearing, the
    		 // fixed literals and the device id.
    		 locationl = locationl.replace(".", "");
    		 locationg = locationg.replace(".", "");
    		 //trama
    		 trama = ">REV99"+gpsWeek+""+(dia-1)+""+segundos+""+(locationl+"0000").substring(0, 8)+""+(locationg+"0000").substring(0,9)+""+velocidad+""+direccion+"92;ID="+macAddr+"<";
    		 Log.i("TRama",  trama);
    	}else {
    		
    		// An empty string makes SOSThread skip both sends.
    		trama = "";
    	}
	}
	
	
	/**
	 * Returns the UTC day of week, 1 for Sunday to 7 for Saturday; setFirstDayOfWeek does not
	 * change this value.
	 */
	public static int now(){
		Calendar cur_cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		cur_cal.setFirstDayOfWeek(Calendar.SUNDAY);
		return cur_cal.get(Calendar.DAY_OF_WEEK);
			
    }
    /**
     * Seconds since UTC midnight, 0 to 86399: 13:05:09 gives 46800+300+9 = 47109.
     */
    public static long time()
    {
         Calendar cur_cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
 		 int horas = cur_cal.get(Calendar.HOUR_OF_DAY);
 		 int minutos = cur_cal.get(Calendar.MINUTE);
 		 int segundos = cur_cal.get(Calendar.SECOND);
       
		return horas*3600+minutos*60+segundos;
    }
}
