package Visual.Me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * MainActivity principal, donde se muestran los 
 * botones de SOS
 */
public class MainActivity extends SherlockActivity {

	/**
	 * Namespace del web service
	 */
	private static final String NAMESPACE = "http://203.0.113.10:8080/service/";
	
	/**
	 * Direccion del web service
	 */
	private static final String URL = "http://203.0.113.10:8080/service/server.php?wsdl";

	/** 
	 * Nombre del método donde se realiza el envio del SOS
	 */
	private static final String METHOD_NAME = "servicioActivado";
	
	/** 
	 * Nombre del método donde se valida el servicio 
	 */
	private static final String METHOD_NAME2 = "validarServicio";
	
	/**
	 * Accion SOAP usada en las llamadas al web service
	 */
	private static final String SOAP_ACTION = "http://203.0.113.10:8080/service/Ejemplo";

	/**
	 * Manejador de localizacion
	 */
	private LocationManager locManager;

	/**
	 * Listener de actualizaciones del GPS
	 */
	private LocationListener locListener;

	/**
	 * Trama con los datos GPS que se envia por socket
	 */
	private String trama = "";

	/**
	 * Opcion seleccionada, se cambia cuando 
	 * se presiona algun botón
	 */
	private String opcion;

	/**
	 * Cuadro de dialogo
	 */
	ProgressDialog myProgressDialog = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		comenzarLocalizacion();
		Log.i("LOC", "CHANGE");
	}
	
	/**
	 * Se realiza la llamada de parte del botón de contactar y se valida el uso del servicio
	 * @param v - View
	 */
	public void realizarLLamada(View v){
		
		myProgressDialog = ProgressDialog.show(this, getString(R.string.msj8), getString(R.string.msj17), true);
		
		new Thread() {
			public void run() {
				SoapSerializationEnvelope envelope = null;
				
				HttpTransportSE androidHttpTransport = null;
				try{
					TelephonyManager tlManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String macAddr = tlManager.getDeviceId();
					
					
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
					
					request.addProperty("id", macAddr);
					request.addProperty("app", "1");

					Log.i("VALORES", request.toString());
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
					envelope.bodyOut = request;
					androidHttpTransport = new HttpTransportSE(URL); 
					androidHttpTransport.debug = true;
				
				}catch(Exception e){
					return;
				}
				
				try { 
					androidHttpTransport.call(SOAP_ACTION, envelope);
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					final String dato = resultsRequestSOAP.getProperty(0).toString();
					
					Log.i("SOAP dato", dato);
					myProgressDialog.dismiss();
					
					if(dato.equals("0")){
						runOnUiThread(new Runnable() {
							public void run() {
								Log.e("Datos", "No registrado");
								showToast(getString(R.string.msj11));
							}
						});
						
					}else if(dato.equals("-1")){
						runOnUiThread(new Runnable() {
							public void run() {
								Log.e("Datos", "No pago");
								showToast(getString(R.string.msj34));
							}
						});
					}else{
						Uri number = Uri.parse("tel:"+dato);
						Intent dial = new Intent(Intent.ACTION_CALL, number);
						startActivity(dial);
					}
					
				}catch (Exception e) { 	
					myProgressDialog.dismiss();
				} 
			}
		}.start();
		
		
	}
	
	/**
	 * Metodo activado cada vez que se preciones algún 
	 * boton de SOS, se realiza la coneccion al Web service
	 * Se abre el cuadro de dialogo para el SOS
	 * @param v - View
	 */
	public void enviarServicio(View v){
		
		opcion = (String) v.getTag();
		
		Thread fst = new Thread(new SOSThread());
		fst.start();
		
	
		myProgressDialog = ProgressDialog.show(this, getString(R.string.msj8), getString(R.string.msj17), true);
		
		new Thread() {
			public void run() {
				try{
					servicioActivado();
				} 
				catch (Exception e) { 	
				} 
			}
		}.start();
	}
	
	/**
	 * Metodo que envia la posicion actual
	 * al Web Service
	 */
	private void servicioActivado(){
		TelephonyManager tlManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String macAddr = tlManager.getDeviceId();
		
		String lat = "";
		String lgd = "";
		
		Location loc2 = null;
		long timeDelta1 = 0;
		long timeDelta2 = 0;
		
		Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		boolean isEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(isEnabled){
			loc2 = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if(loc2 != null && loc != null){
				timeDelta1 = loc.getTime();
				timeDelta2 = loc2.getTime();
				
				if (timeDelta1 < timeDelta2) {
					loc = loc2;
				}
			}else if (loc2 != null && loc == null){
				loc = loc2;
			}
		}
		
		if(loc != null){
			lat = String.valueOf(loc.getLatitude());
			lgd = String.valueOf(loc.getLongitude());
			
			String[] latA = lat.split("\\.");
			String[] lgdA = lgd.split("\\.");
			
			
			long latI = Long.parseLong(lat.replace(".", ""));
			long lgdI = Long.parseLong(lgd.replace(".", ""));

			if(latI >= 0){
				if(latA[0].length() == 1){
					latA[0] = "0" + latA[0];
				}
				lat = "+"+latA[0]+"."+latA[1];
			}else{
				Log.e("Latitud",latA[0]);
				latA[0] = latA[0].replace("-", "");
				Log.e("Latitud2",latA[0]);
				if(latA[0].length() == 1){
					latA[0] = "0" + latA[0];
				}
				lat = "-"+latA[0]+"."+latA[1];
			}

			if(lgdI >= 0){
				switch(lgdA[0].length()){
					case 1:
						lgdA[0] = "00" + lgdA[0];
						break;
					case 2:
						lgdA[0] = "0" + lgdA[0];
						break;
				}
				lgd = "+"+lgdA[0]+"."+lgdA[1];
			}else{
				lgdA[0] = lgdA[0].replace("-", "");
				switch(lgdA[0].length()){
					case 1:
						lgdA[0] = "00" + lgdA[0];
						break;
					case 2:
						lgdA[0] = "0" + lgdA[0];
						break;
				}
				lgd = "-"+lgdA[0]+"."+lgdA[1];
			}
		}else{
			lat = "0";
			lgd = "0";
		}
		
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("id", macAddr);
		request.addProperty("lat", lat);
		request.addProperty("long", lgd);
		request.addProperty("opcion", opcion);
		request.addProperty("app", "1");

		Log.i("VALORES", request.toString());
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = request;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); 
		androidHttpTransport.debug = true;
		try{
		 // Llamamos al Servicio Web Remoto con el objeto SOAP creado antes
		 androidHttpTransport.call(SOAP_ACTION, envelope);
	
	 
		 // La respuesta es de tipo SoapObject
		 final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		 
		 // El objeto SOAP tiene la respuesta como el primer elemento [0]
		 final String dato = resultsRequestSOAP.getProperty(0).toString();
		
		 Log.i("SOAP dato", dato);
		 myProgressDialog.dismiss();
		 if(dato.equals("0")){
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e("Datos", "No registrado");
						showToast(getString(R.string.msj11));
						
					}
				});

		 }else if(dato.equals("-1")){
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e("Datos", "No pago");
						showToast(getString(R.string.msj34));
					}
				});
		 }else if(dato.equals("1")){
			 if(loc == null){
				 myProgressDialog.dismiss();
				 runOnUiThread(new Runnable() {
						public void run() {
							showToast(getString(R.string.msj6)+"\n"+getString(R.string.msj35));
						}
					});
				 
			 }else{
				 
				 String texto;
				 if(opcion.equals("6")){
					 texto = getString(R.string.msj36);
				 }else{
					 texto = getString(R.string.msj35);
				 }
				 final String s = texto;
				 runOnUiThread(new Runnable() {
					 public void run() {
						 showToast(s);
					 }
				 });
			 }
		 }
		 
		}catch (Exception e) { 
			 myProgressDialog.dismiss();
			 Log.e("ERROR", "NO SE PUDO REALIZAR LA CONSULTA");
			 runOnUiThread(new Runnable() {
				 public void run() {
					 showToast(getString(R.string.msj22));
				 }
			 });
		} 
	}

	/**
	 * Muestra un mensaje en un toast
	 * @param texto
	 */
	private void showToast(String texto){
		
		Context context = getApplicationContext();
	  	TextView textview = new TextView(context);  
	  	textview.setText(texto);
	  	textview.setBackgroundColor(Color.BLACK);
	  	textview.setTextColor(Color.WHITE);
	  	textview.setPadding(10, 10, 10, 10);
		Toast toast = new Toast(context);
		toast.setView(textview);  
		toast.setDuration(Toast.LENGTH_LONG);
		textview.setGravity(Gravity.CENTER);
		toast.show();
	}
	
	/**
	 * Se inicializa el gps
	 */
	private void comenzarLocalizacion() { 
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
		// Pedimos actualizaciones del GPS
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locManager.removeUpdates(locListener);
	}

	/**
	 * Concatenamos los datos GPS en una trama la cual se
	 * enviara en el proximo link
	 */
	private void mostrarPosicion() {
		
		final float MS_PER_DAY = 86400000f; // Milisegundos por dia
		
		String lat = "";
		String lgd = "";
		
		float days = 0;
		Calendar now = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		now.setFirstDayOfWeek(Calendar.SUNDAY);
		
		Calendar that_day = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		that_day.setFirstDayOfWeek(Calendar.SUNDAY);
		that_day.set(Calendar.DAY_OF_MONTH, 6);
		that_day.set(Calendar.MONTH, Calendar.JANUARY);
		that_day.set(Calendar.YEAR, 1980);

		long diff = now.getTimeInMillis() - that_day.getTimeInMillis();
		days = diff / MS_PER_DAY;

		int gpsWeek = (int)(days/7);
		Log.e("SEMANA GPS", gpsWeek+"");
		Log.e("DIAS", days+"");
		
		Location loc2 = null;
		long timeDelta1 = 0;
		long timeDelta2 = 0;
		
		Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		boolean isEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(isEnabled){
			loc2 = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if(loc2 != null && loc != null){
				timeDelta1 = loc.getTime();
				timeDelta2 = loc2.getTime();
				
				if (timeDelta1 < timeDelta2) {
					loc = loc2;
				}
			}else if (loc2 != null && loc == null){
				loc = loc2;
			}
		}

		if(loc != null){
			lat = String.valueOf(loc.getLatitude());
			lgd = String.valueOf(loc.getLongitude());
		
			String[] latA = lat.split("\\.");
			String[] lgdA = lgd.split("\\.");
			
			
			long latI = Long.parseLong(lat.replace(".", ""));
			long lgdI = Long.parseLong(lgd.replace(".", ""));

			if(latI >= 0){
				if(latA[0].length() == 1){
					latA[0] = "0" + latA[0];
				}
				lat = "+"+latA[0]+"."+latA[1];
			}else{
				Log.e("Latitud",latA[0]);
				latA[0] = latA[0].replace("-", "");
				Log.e("Latitud2",latA[0]);
				if(latA[0].length() == 1){
					latA[0] = "0" + latA[0];
				}
				lat = "-"+latA[0]+"."+latA[1];
			}

			if(lgdI >= 0){
				switch(lgdA[0].length()){
					case 1:
						lgdA[0] = "00" + lgdA[0];
						break;
					case 2:
						lgdA[0] = "0" + lgdA[0];
						break;
				}
				lgd = "+"+lgdA[0]+"."+lgdA[1];
			}else{
				lgdA[0] = lgdA[0].replace("-", "");
				switch(lgdA[0].length()){
					case 1:
						lgdA[0] = "00" + lgdA[0];
						break;
					case 2:
						lgdA[0] = "0" + lgdA[0];
						break;
				}
				lgd = "-"+lgdA[0]+"."+lgdA[1];
			}
			
			String  velocidad = String.valueOf((int) loc.getSpeed());
			
			
			switch(velocidad.length()){
				case 1:
					velocidad = "00" + velocidad;
					break;
				case 2:
					velocidad = "0" + velocidad;
					break;
				case 3:
					
					break;
			}

			String direccion = String.valueOf((int) loc.getBearing());
			
			switch(direccion.length()){
				case 1:
					direccion = "00" + direccion;
					break;
				case 2:
					direccion = "0" + direccion;
					break;
				case 3:
					
					break;
			}
			
			int dia = now();
			long segundos = time();
			
			String seguntosStr = String.valueOf(segundos);
			
			switch(seguntosStr.length()){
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
			
			TelephonyManager tlManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String macAddr = tlManager.getDeviceId();
			
			lat = lat.replace(".", "");
			lgd = lgd.replace(".", "");
			trama = ">REV99"+gpsWeek+(dia-1)+seguntosStr+(lat+"0000").substring(0, 8)+(lgd+"0000").substring(0, 9)+velocidad+direccion+"92;ID="+macAddr+"<";
			
			Log.i("TRama",trama);
		}else{
			trama = "";
		}
		
		
	}
	
	/**
	 * Calcula que día de la semana es (GMT)
	 * @return Numero del 1 al 7, en donde el 1 es domingo
	 */
	public static int now(){
		Calendar now = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		now.setFirstDayOfWeek(Calendar.SUNDAY);
		return now.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Calcula segundos de la fecha desde las 00:00 horas GMT
	 * @return Numero de segundos transcurridos en el dia
	 */
	public static long time(){
		Calendar now = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		int h = now.get(Calendar.HOUR_OF_DAY);
		int m = now.get(Calendar.MINUTE);
        int s = now.get(Calendar.SECOND);
        return h*3600+m*60+s;
	}
	
	
	/**
	 * Se ejecuta un abrir y cerrar de socket para enviar la trama al
	 * final de los datos se cierra el socket
	 */
	public class SOSThread implements Runnable{
		public void run(){
			mostrarPosicion();
			try{

				if(trama != ""){

					Socket socket2 = new Socket("relay-one.example", 5917);
					try{
						OutputStream aux2 = socket2.getOutputStream();
						DataOutputStream out2 = new DataOutputStream(aux2);

						Log.e("Socket abierto", "Socket abierto");
						out2.writeBytes(trama);
					}finally{
						socket2.close();
					}
					Log.e("Datos enviados", "Enviamos datos 2"+trama);
				}
			}catch(IOException e){
				Log.e("Excepcion", "Error: "+e);
			}

			try{

				if(trama != ""){
					Socket socketD = new Socket("relay-two.example", 5917);
					try{
						OutputStream auxD = socketD.getOutputStream();
						DataOutputStream outD = new DataOutputStream(auxD);
						Log.e("Socket abierto", "Socket abierto");
						outD.writeBytes(trama);
					}finally{
						socketD.close();
					}
					Log.e("Datos enviados", "Enviamos datos D"+trama);
				}
			}catch(IOException e){
				Log.e("Excepcion", "Error: "+e);
			}
		}
	}

}
