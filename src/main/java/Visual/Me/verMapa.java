/*
 * An Android screen that shows a web map for this device and can send its position as a
 * fixed-width text frame. onCreate must run first: it sets locManager and loads the page, with the
 * telephony device ID as the query string. The action bar menu opens other screens, the help page
 * or the home screen. When SOSThread runs, mostrarPosicion writes the shared trama field from the
 * newest known fix (or empties it), and the thread then sends that frame over TCP to two hosts in
 * turn, reporting the second send with a toast on the UI thread.
 */
package Visual.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class verMapa extends SherlockActivity {

	/**
	 * Assigned in onCreate; mostrarPosicion dereferences it, so it must not run before onCreate.
	 */
	private LocationManager locManager;
	private SharedPreferences settings;
	/**
	 * Written by mostrarPosicion on the worker thread and read right after by SOSThread; an empty
	 * value means no position was available.
	 */
	private String trama="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa);
		// Activamos ActionBar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The same device ID is sent as the ID field of the position frame.
		String id = telephonyManager.getDeviceId();
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		final WebView webview;
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.loadUrl("http://203.0.113.10:8080/movil_vsat/indexMap.php?"+id);

		// Returning false lets the WebView load every link itself rather than handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	// Agregamos los items del Action Bar
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_mobi_2, menu);
        return true;
    }
	//Click de los Items
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.sos){
        	Intent intent = new Intent(this, sos.class);
			startActivity(intent);
        }
        else{
        	if(item.getItemId()==R.id.recomendar){
        		Intent intent = new Intent(this, Recomendar.class);
				startActivity(intent);
        	}
        	else{
        		if (item.getItemId()==R.id.config){
        	   		   // The config item does nothing unless INGRESO is "1"; then a stored
        	   		   // PASSWORD leads to inicial, and none leads to SetPass.
        	   		   settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
        	   		   String ingreso = settings.getString("INGRESO", "0");
        	   		  //Solo si ya se ingreso
        			   if (ingreso.equals("1")) {
        				   String password =settings.getString("PASSWORD", null);
        				   if(password != null){
        					   Intent intent = new Intent(this, inicial.class);
                  				startActivity(intent);
        				   }
        				   else{
        					   Intent intent = new Intent(this, SetPass.class);
                  				startActivity(intent);
        				   }
        				}
        	   		}
        		else{
        		if (item.getItemId()==R.id.info){
        			 String url = "http://www.help-portal.example/faq/aa.php";
	                 //Declaramos el intent  para la apertura de la url
	                 Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
	                 //Lanzamos la url 
	                 startActivity(i);
	                 // The toast is shown over this screen right after the browser is asked to
	                 // open the help page.
	                 Toast.makeText(this, getString(R.string.msj33) ,Toast.LENGTH_LONG).show();
        		}
        	else{
        		if(item.getItemId()==R.id.home){
        			Intent intent = new Intent(this, main.class);
    				startActivity(intent);
        		}
        	}
        }
      }
      }
        // Every item, known or not, is reported as handled.
        return true;
    }
   private void mostrarPosicion() {
		
		   Calendar date = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		   date.setFirstDayOfWeek( Calendar.SUNDAY);
		   
		   // Inicio de la semana GPS: 6 de enero de 1980
		   Calendar date2 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		   // Only the date fields are set, so date2 keeps almost the same time of day as date, and
		   // diffDays comes out near a whole number.
		   date2.setFirstDayOfWeek( Calendar.SUNDAY);
		   date2.set(Calendar.DAY_OF_MONTH, 6);
		   date2.set(Calendar.MONTH, Calendar.JANUARY);
		   date2.set(Calendar.YEAR, 1980); 
		   
		   long diff = date.getTimeInMillis() - date2.getTimeInMillis();
		   float diffDays = diff/(1000f * 60.f * 60.f * 24.f);
		   // The cast truncates, so 700.5 days gives week 100.
		   int gpsWeek = (int)(diffDays/7);
		   Log.e("SEMANA GPS", String.valueOf(gpsWeek));
		   Log.e("DIAS", String.valueOf(diffDays));

			// The network fix replaces the GPS fix when it is newer or when GPS has none; if the
			// network provider is off, the GPS fix (possibly null) is used.
			Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    	Location locNet = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        if (locNet != null && loc != null) {
		                long timeDelta1 = loc.getTime();
		                long timeDelta2 = locNet.getTime();
		        
		        // Nos quedamos con la localizacion mas reciente
		        if (timeDelta1 < timeDelta2)
		        {
		        	loc = locNet;
		        }	
		        }
		        else 
		        	if (locNet != null && loc == null)
		            {
		            	loc = locNet;
		            }
		    }	
			if (loc != null) {
				String Latitud=String.valueOf(loc.getLatitude());//Latitud
				String Longitud=String.valueOf(loc.getLongitude());//Longitud
				String [] LatSplit=Latitud.split("\\.");
				String [] LonSplit=Longitud.split("\\.");
				// Example: 4.6097 splits into "4" and "6097", and latInt is 46097; only its sign
				// is used, to choose the branch.
				long latInt=Long.parseLong(Latitud.replace(".", ""));
				long longInt=Long.parseLong(Longitud.replace(".", ""));
				
				
				// The degrees are padded to two digits after a sign, so 4.6097 becomes "+04.6097"
				// and -4.6097 becomes "-04.6097".
				if (latInt >=0){
					if (LatSplit[0].length() == 1){
						LatSplit[0]="0"+LatSplit[0];}
					Latitud="+"+LatSplit[0]+"."+LatSplit[1];}
					else {
						Log.e("Latitud",LatSplit[0]);
						LatSplit[0]=LatSplit[0].replace("-", "");
						Log.e("Latitud2",LatSplit[0]);
						if (LatSplit[0].length() == 1){
							LatSplit[0]="0"+LatSplit[0];}
							Latitud="-"+LatSplit[0]+"."+LatSplit[1];}

			// The degrees are padded to three digits: -74.0817 becomes "-074.0817".
			if (longInt >=0){
				switch(LonSplit[0].length()){
				case 1: LonSplit[0]="00"+LonSplit[0];break;
				case 2: LonSplit[0]="0"+LonSplit[0];break;
				}//END SWITCH
				Longitud="+"+LonSplit[0]+"."+LonSplit[1];
			}
			else {
				LonSplit[0]=LonSplit[0].replace("-", "");
				switch(LonSplit[0].length()){
				case 1: LonSplit[0]="00"+LonSplit[0];break;
				case 2: LonSplit[0]="0"+LonSplit[0];break;
				}//END SWITCH
				Longitud="-"+LonSplit[0]+"."+LonSplit[1];}
				// The speed is cut to whole units and padded to three digits, so 7 becomes "007";
				// values of 1000 or more are kept longer.
				String VelocidadFormato=String.valueOf((int) loc.getSpeed());//Velocidad
		
				switch(VelocidadFormato.length()){
				case 1: VelocidadFormato="00"+VelocidadFormato;break;
				case 2: VelocidadFormato="0"+VelocidadFormato;break;
				}//END SWITCH
				// The bearing is cut to whole degrees and padded the same way, so 5 becomes "005".
				String DireccionFormato=String.valueOf((int) loc.getBearing());//Rumbo
				
				switch(DireccionFormato.length()){
				case 1: DireccionFormato="00"+DireccionFormato;break;
				case 2: DireccionFormato="0"+DireccionFormato;break;
				}//END SWITCH
						
				int DiaSemana=now();
				long segundos=time();//Tiempo
				
				String TiempoFormato=String.valueOf(segundos);
				// Seconds since midnight are padded to five digits, so 100 becomes "00100".
				switch(TiempoFormato.length()){
				case 0: TiempoFormato="00000";break;
				case 1: TiempoFormato="0000"+TiempoFormato;break;
				case 2: TiempoFormato="000"+TiempoFormato;break;
				case 3: TiempoFormato="00"+TiempoFormato;break;
				case 4: TiempoFormato="0"+TiempoFormato;break;
				}//END SWITCH
				
				TelephonyManager telephonyManager;
				telephonyManager = ( TelephonyManager )getSystemService(Context.TELEPHONY_SERVICE);
				
				String macAddr = telephonyManager.getDeviceId();
				
				Latitud=Latitud.replace(".", "");
				Longitud=Longitud.replace(".", "");
				
				// Example: "+04.6097" and "-074.0817" lose their dots and are padded or cut to
				// "+0460970" (8 chars) and "-07408170" (9 chars). The week is not padded, and the
				// day is 0 for Sunday through 6 for Saturday.
				trama=">REV99"+gpsWeek+(DiaSemana-1)+TiempoFormato+(Latitud+"0000").substring(0, 8)+(Longitud+"0000").substring(0, 9)+VelocidadFormato+DireccionFormato+"92;ID="+macAddr+"<";
				
				//Imprimos la trama
			Log.i("TRama",trama);
			}
	 else {
		 // Clearing the frame keeps SOSThread from resending an older one.
		 trama="";
	 }
	}
	
    /**
     * Returns the GMT day of week, 1 for Sunday through 7 for Saturday.
     */
    public static int now()
    {
        Calendar date = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        date.setFirstDayOfWeek(Calendar.SUNDAY);
        return date.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Example: 13:05:09 GMT gives 13*3600 + 5*60 + 9 = 47109.
     */
    public static long time()
    {
	Calendar c1 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	int hora = c1.get(Calendar.HOUR_OF_DAY);//Hora
	int minutos = c1.get(Calendar.MINUTE); //MINUTOS
	int segundos = c1.get(Calendar.SECOND); //SEGUNDOS
	//Tiempo en Segundos de la hora actual
	return hora*3600+minutos*60+segundos;
	} 
    
    /**
     * An inner class, so it reads the activity's trama and can post toasts through runOnUiThread.
     */
    public class SOSThread implements Runnable {
		@Override
		public void run() {
			mostrarPosicion();
			
			try {	
				// The socket is closed in finally even if the write fails. An IOException here is
				// only logged, and the second send is still tried.
				if (trama != ""){
					Socket socket2 = new Socket("www.relay-alpha.example", 5917);
					try {
						OutputStream aux2 = socket2.getOutputStream();
						DataOutputStream flujo2 = new DataOutputStream(aux2);
						Log.e("Socket abierto", "Socket abierto");
						flujo2.writeBytes(trama);
					} finally {
						socket2.close();
					}

					Log.e("Datos enviados", "Enviamos datos 2" + trama);
				}
			} catch (IOException e4) {
				Log.e("Excepcion", "Error: " + e4);
			}

			try {	
				if (trama != ""){
				// Only this second send decides which toast appears; if trama is empty, neither
				// send happens and no toast is shown.
				Socket socketD = new Socket("www.relay-beta.example", 5917);
				try {
					OutputStream auxD = socketD.getOutputStream();
					DataOutputStream flujoD = new DataOutputStream(auxD);
					Log.e("Socket abierto", "Socket abierto");
					flujoD.writeBytes(trama);
				} finally {
					socketD.close();
				}

				Log.e("Datos enviados", "Enviamos datos D" + trama);
				runOnUiThread(new Runnable() {
					public void run() {
						// Toasts must be shown on the UI thread, so they are posted from this
						// worker thread.
						Toast.makeText(getBaseContext(), "SOS Enviado",
								Toast.LENGTH_LONG).show();

					}
				});
				}
			} catch (IOException e5) {
				Log.e("Excepcion", "Error: " + e5);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "SOS no enviado",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}// END RUN
	}// END THREAD
}
