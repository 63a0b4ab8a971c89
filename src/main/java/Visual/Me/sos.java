/*
 * Runs an emergency screen that reports the device's position to a SOAP service and, in parallel,
 * as a text frame sent over raw sockets. Two button handlers, realizarLLamada and enviarServicio,
 * each show a progress dialog and start a worker thread. Each worker picks the freshest last-known
 * fix from GPS or network, formats latitude and longitude as signed, zero-padded strings, and
 * sends them with the telephony device id. realizarLLamada dials the number the service returns.
 * enviarServicio also starts SOSThread, which builds a frame with mostrarPosicion and writes it to
 * two hosts. Results reach the user through showToast, always posted back with runOnUiThread, and
 * the GPS listener registered in onCreate lives until onDestroy removes it.
 */
package Visual.Me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity whose location manager is created once in onCreate and then shared by the worker
 * threads and SOSThread, which only read fixes from it.
 */
public class sos extends SherlockActivity {

    private final static String NAMESPACE = "http://203.0.113.10:8080/service/";
    private final static String METHOD_NAME2 = "validarServicio";
    private final static String METHOD_NAME = "servicioActivado";
    private final static String URL = "http://203.0.113.10:8080/service/server.php?wsdl";
    private final static String SOAP_ACTION = "http://203.0.113.10:8080/service/Ejemplo";
    /**
     * Tag of the view that last triggered enviarServicio; it is sent as the opcion property and
     * compared with "6" to choose the confirmation text, so it must be set before the worker
     * thread starts.
     */
    private String opcion;
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * Dialog of the most recent button press; each handler replaces it before its worker starts,
     * and the worker dismisses whatever this field holds when the SOAP reply or a failure arrives.
     */
    ProgressDialog myProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Starting location updates here makes locManager non-null before any button handler or
        // onDestroy uses it.
        comenzarLocalizacion();
        Log.i("LOC", "CHANGE");
    }

    /**
     * Asks the service which number to call for this device and dials it; the UI thread only shows
     * the dialog, while every lookup and all network work run on the new thread.
     */
    public void realizarLLamada(View v) {
        myProgressDialog = ProgressDialog.show(sos.this, getString(R.string.msj8), getString(R.string.msj17), true);
        //starts a new Thread to avoid Blocking the UI Thread
        new Thread() {

            public void run() {

                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    final String macAddr = telephonyManager.getDeviceId();
                    // Chooses a fix: start from the last GPS fix, and when the network provider is
                    // enabled take its last fix instead if it is newer (larger getTime) or if GPS
                    // has none; if both are null the coordinates become "0".
                    Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (locManager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Location loc2 = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (loc2 != null && loc != null) {
                            long timeDelta1;
                            long timeDelta2;
                            timeDelta1 = loc.getTime();
                            timeDelta2 = loc2.getTime();

                            if (timeDelta1 < timeDelta2) {
                                loc = loc2;
                            }
                        } else if (loc2 != null && loc == null) {
                            loc = loc2;
                        }
                    }
                    String lat;
                    String lgd;
                    if (loc != null) {
                        lat = String.valueOf(loc.getLatitude());
                        lgd = String.valueOf(loc.getLongitude());

                        // Splitting on the dot yields the integer and fractional parts; the
                        // dot-free string parsed as a long only serves to test the sign, so -0.5
                        // gives "-05", which is -5 and still counts as negative.
                        String[] latA = lat.split("\\.");
                        String [] lgdA = lgd.split("\\.");
                        /* Latitud */
                        long latI = Long.parseLong(lat.replace(".", ""));
                        /* Longitud */
                        long lgdI = Long.parseLong(lgd.replace(".", ""));
                        // Latitude becomes sign, two-digit degrees, dot, fraction: 4.5 gives
                        // "+04.5", and -4.5 gives "-04.5" after the minus is stripped and the
                        // padding applied.
                        if(latI >= 0){
                            if(latA[0].length() == 1)
                                latA[0] = "0" + latA[0];

                            lat = "+"+ latA[0] + "." + latA[1];
                        }else{
                            Log.e("Latitud", latA[0]);
                            latA[0] = latA[0].replace("-", "");
                            Log.e("Latitud2", latA[0]);

                            if(latA[0].length() == 1)
                                latA[0] = "0" + latA[0];

                            lat = "-"+ latA[0] + "." + latA[1];
                        }

                        // Longitude is padded the same way but to three digits: 74.1 gives
                        // "+074.1", and -7.25 gives "-007.25".
                        if(lgdI >= 0){
                            switch (lgdA[0].length()){
                                case 1:
                                    lgdA[0]= "00"+lgdA[0];
                                    break;
                                case 2:
                                    lgdA[0]= "0"+lgdA[0];
                                    break;
                                default:
                                    break;
                            }
                            lgd = "+"+ lgdA[0] + "." + lgdA[1];
                        }else{
                            lgdA[0] = lgdA[0].replace("-","");
                            switch (lgdA[0].length()){
                                case 1:
                                    lgdA[0]= "00"+lgdA[0];
                                    break;
                                case 2:
                                    lgdA[0]= "0"+lgdA[0];
                                    break;
                                default:
                                    break;
                            }
                            lgd = "-"+ lgdA[0] + "." + lgdA[1];
                        }
                    }else{
                        lat = "0";
                        lgd = "0";
                    }

                    // The validation request carries the device id, a fixed app code of "1" and
                    // the formatted coordinates.
                    final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                    request.addProperty("id",macAddr);
                    request.addProperty("app","1");
                    request.addProperty("lat",lat);
                    request.addProperty("long",lgd);
                    Log.i("VALORES", request.toString());
                    //use SoapEnvelope to transfer the request object
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                    envelope.bodyOut = request;
                    //establish HTTP connection
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    //access results from SOAP response
                    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                    // The first property of the reply decides the outcome: "0" and "-1" show
                    // different refusal messages, and anything else is used as the phone number.
                    String dato = resultsRequestSOAP.getProperty(0).toString();
                    Log.i("SOAP dato", dato);
                    myProgressDialog.dismiss();
                    if (dato.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("Datos", "No registrado");
                                showToast(getString(R.string.msj11));
                            }
                        });
                    } else if (dato.equals("-1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("Datos", "No pago");
                                showToast(getString(R.string.msj34));
                            }
                        });
                    } else {
                        /* Servicio activado numero */
                        Uri number = Uri.parse("tel:"+dato);
                        // Any other reply is put into a tel: URI for ACTION_CALL, which places the
                        // call directly instead of opening the dialer.
                        Intent dial = new Intent(Intent.ACTION_CALL, number);
                        startActivity(dial);
                    }
                } catch (Exception e) {
                    // Any exception in the lookup or the call only closes the dialog; no message
                    // is shown.
                    myProgressDialog.dismiss();
                }
            }
        }.start();
    }

    //método (oyente) associado ao botão.
    public void enviarServicio(View v) {
        // The clicked view's tag identifies the requested service; it is stored before either
        // thread starts so servicioActivado reads the current value.
        opcion = (String) v.getTag();
        // The socket report runs on its own thread, independent of the SOAP request below; neither
        // waits for the other.
        Thread fst = new Thread(new SOSThread(this, locManager));
        fst.start();
        /*Nuevo Thread para que la APP no se bloquee*/
        myProgressDialog = ProgressDialog.show(sos.this, getString(R.string.msj8), getString(R.string.msj17), true);
        //starts a new Thread to avoid Blocking the UI Thread
        new Thread() {

            // The dialog is assigned before this thread starts because servicioActivado dismisses
            // myProgressDialog when it finishes.
            public void run() {

                try {
                    // Exceptions thrown before servicioActivado's own try block, such as from the
                    // telephony lookup, end here and are dropped.
                    servicioActivado();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Sends the chosen option with the device id and position to the activation method and reports
     * the reply; it runs off the UI thread, so every message goes through runOnUiThread.
     */
    private void servicioActivado() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String macAddr = telephonyManager.getDeviceId();
        String lat = null, lgd = null;
        String[] latA;
        String[] lgdA;
        // Same fix selection as in realizarLLamada; loc keeps the chosen fix because a "1" reply
        // later checks whether any fix was found.
        Location loc = locManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (locManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location loc2 = locManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc2 != null && loc != null) {
                long timeDelta1;
                long timeDelta2;
                timeDelta1 = loc.getTime();
                timeDelta2 = loc2.getTime();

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
            latA = lat.split("\\.");
            lgdA = lgd.split("\\.");
            /* Latitud */
            long latI = Long.parseLong(lat.replace(".", ""));
            /* Longitud */
            long lgdI = Long.parseLong(lgd.replace(".", ""));
            // Positive latitudes get one-digit degrees padded here and the sign added below,
            // matching realizarLLamada's format: 9.75 becomes "+09.75".
            if(latI >= 0)
                if(latA[0].length() == 1)
                    latA[0] = "0"+latA[0];

            if(latI >= 0){
                lat = "+"+ latA[0] + "." + latA[1];
            }else{
                Log.e("Latitud", latA[0]);
                latA[0] = latA[0].replace("-","");
                Log.e("Latitud2", latA[0]);
                if(latA[0].length() == 1)
                    latA[0] = "0"+latA[0];

                lat = "-"+ latA[0] + "." + latA[1];
            }

            if(lgdI >= 0){
                switch (lgdA[0].length()){
                    case 1:
                        lgdA[0]= "00"+lgdA[0];
                        break;
                    case 2:
                        lgdA[0]= "0"+lgdA[0];
                        break;
                    default:
                        break;
                }
                lgd = "+"+ lgdA[0] + "." + lgdA[1];
            }else{
                // The minus is removed before measuring, so the padding counts digits only.
                lgdA[0] = lgdA[0].replace("-","");
                switch (lgdA[0].length()){
                    case 1:
                        lgdA[0]= "00"+lgdA[0];
                        break;
                    case 2:
                        lgdA[0]= "0"+lgdA[0];
                        break;
                    default:
                        break;
                }
                lgd = "-"+ lgdA[0] + "." + lgdA[1];
            }
        }else{
            lat = "0";
            lgd = "0";
        }
        // Properties are the device id, the coordinates ("0" when there is no fix), the stored
        // option and the app code "1".
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("id",macAddr);
        request.addProperty("lat", lat);
        request.addProperty("long", lgd);
        request.addProperty("opcion", opcion);
        request.addProperty("app","1");
        Log.i("VALORES", request.toString());
        //use SoapEnvelope to transfer the request object
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.bodyOut = request;
        //establish HTTP connection
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.debug = true;
        try{
            androidHttpTransport.call(SOAP_ACTION, envelope);
            //access results from SOAP response
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            String dato = resultsRequestSOAP.getProperty(0).toString();
            Log.i("SOAP dato", dato);
            myProgressDialog.dismiss();
            // Replies "0" and "-1" show the same refusal messages as realizarLLamada; any reply
            // other than those and "1" gets no message, though the dialog has already been closed.
            if (dato.equals("0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Datos", "No registrado");
                        showToast(getString(R.string.msj11));
                    }
                });
            } else if (dato.equals("-1")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Datos", "No pago");
                        showToast(getString(R.string.msj34));
                    }
                });
            } else if (dato.equals("1")) {
                // A "1" reply without a fix shows msj6 and then msj35 on a new line; with a fix,
                // option "6" gets msj36 and every other option gets msj35.
                if(loc == null){
                    myProgressDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.msj6)+"\n"+getString(R.string.msj35));
                        }
                    });
                }else{
                    String texto;
                    if (opcion.equals("6")) {
                        texto = getString(R.string.msj36);
                    } else {
                        texto = getString(R.string.msj35);
                    }
                    final String s = texto;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(s);
                        }
                    });
                }

            }
        }catch(Exception e){
            // Network or parsing failures close the dialog and show msj22, whereas realizarLLamada
            // shows nothing on failure.
            myProgressDialog.dismiss();
            Log.e("ERROR" , "NO SE PUDO REALIZAR LA CONSULTA");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.msj22));
                }
            });
        }
    }

    /**
     * Worker that sends one position frame; it is static and receives the context and location
     * manager, so it does not touch the activity's fields.
     */
    public static class SOSThread implements Runnable {
        private final Context context;
        private final LocationManager locManager;

        public SOSThread(Context context, LocationManager locManager) {
            this.context = context;
            this.locManager = locManager;
        }

        /**
         * Builds the frame once and writes the same text to two hosts on the same port, each in
         * its own try so a failure on the first host still lets the second be tried; the empty
         * string returned when there is no fix skips both sends.
         */
        public void run() {
            String trama = mostrarPosicion(context, locManager);
            try {

                if(trama != ""){
                    Socket socket2 = new Socket("tracker-one.example", 5917);
                    try {
                        OutputStream aux2 = socket2.getOutputStream();
                        DataOutputStream out2 = new DataOutputStream(aux2);
                        Log.e("Socket abierto", "Socket abierto");
                        // writeBytes keeps only the low eight bits of each character of the frame.
                        out2.writeBytes(trama);
                    } finally {
                        // Closing in finally releases the socket even if the write throws; the
                        // IOException then reaches the catch below and is only logged.
                        socket2.close();
                    }
                    Log.e("Datos enviados", "Enviamos datos 2"+trama);
                }
            }catch (IOException e) {
                Log.e("Excepcion" , "Error: "+e);
            }
            try {

                if(trama != ""){
                    Socket socketD = new Socket("tracker-two.example", 5917);
                    try {
                        OutputStream auxD = socketD.getOutputStream();
                        DataOutputStream outD = new DataOutputStream(auxD);
                        Log.e("Socket abierto", "Socket abierto");
                        outD.writeBytes(trama);
                    } finally {
                        socketD.close();
                    }
                    Log.e("Datos enviados", "Enviamos datos D"+trama);
                }
            }catch (IOException e) {
                Log.e("Excepcion" , "Error: "+e);
            }
        }
    }

    /**
     * Shows a long-duration toast with a custom view: centered white text on black with 10 px
     * padding; it creates views, so every caller in this class posts it to the UI thread.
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

    //rutina para la obtencion de la localizacion del dispositivo
    private void comenzarLocalizacion()
    {
        //Obtenemos una referencia al LocationManager
        locManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //Nos registramos para recibir actualizaciones de la posición
        locListener = new LocationListener() {
            // The callbacks do nothing but log; positions are always read later through
            // getLastKnownLocation rather than from these events.
            public void onLocationChanged(Location location) {
                Log.i("LOC", "CHANGE");
            }
            public void onProviderDisabled(String provider){
            }
            public void onProviderEnabled(String provider){ }
            public void onStatusChanged(String provider, int status, Bundle extras){ }
        };
        // A minimum time and distance of 0 request every GPS update; keeping the provider active
        // lets the getLastKnownLocation calls in this class return recent fixes.
        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the GPS listener added in onCreate, so updates stop with the activity.
        locManager.removeUpdates(locListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_servicio, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.config) {
            // The settings entry opens only when the INGRESO flag in the VISUAL_ME preferences is
            // "1"; with the default "0" the tap does nothing. A missing PASSWORD opens SetPass;
            // otherwise inicial opens.
            SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);

            String pass = settings.getString("INGRESO","0");
            if(pass.equals("1")){
                //Obtengo el password que en caso de no existir, es null
                String PASS = settings.getString("PASSWORD", null);

                if(PASS == null){
                    //Actividad para ingresar contraseña
                    Intent intent = new Intent(this, SetPass.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, inicial.class);
                    startActivity(intent);
                }
            }
        }else
        if (item.getItemId() == R.id.recomendar) {
            Intent intent = new Intent(this, Recomendar.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.mobi) {
            Intent intent = new Intent(this, verMapa.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.info) {
            // The help page opens in a browser via ACTION_VIEW, and msj33 is shown as a toast at
            // the same time.
            String url = "http://www.help-site.example/faq/aa.php";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
            Toast.makeText(this, getString(R.string.msj33), Toast.LENGTH_LONG).show();
        } else if (item.getItemId() == R.id.home) {
            Intent intent = new Intent(this, main.class);
            startActivity(intent);
        }
        // Every item, recognised or not, reports the selection as handled.
        return true;
    }

    /**
     * Builds the tracking frame for SOSThread from the freshest fix, or returns the empty string
     * when there is none; it is static and uses only its arguments and the clock.
     */
    static String mostrarPosicion(Context context, LocationManager locManager) {
        //obteniene la semana del gps
        Calendar date1 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        date1.setFirstDayOfWeek(Calendar.SUNDAY);

        Calendar date2 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        date2.setFirstDayOfWeek(Calendar.SUNDAY);
        date2.set(Calendar.DATE, 6);
        date2.set(Calendar.MONTH, Calendar.JANUARY);
        date2.set(Calendar.YEAR, 1980);

        // GPS week: both calendars are read at almost the same instant in GMT, and date2 only has
        // its date fields moved to the reference day, so diff is nearly a whole number of days;
        // 700 days gives 700 / 7 = 100 weeks, truncated by the int cast.
        long diff = date1.getTimeInMillis() - date2.getTimeInMillis();
        float days = (diff / (1000f * 60 * 60 * 24));
        int gpsWeek = (int) (days / 7);
        Log.e("SEMANA GPS", ""+gpsWeek);
        Log.e("DIAS",""+days);

        // Same GPS-versus-network choice as in the other methods; the coordinates are then
        // formatted exactly as in servicioActivado.
        Location loc = locManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (locManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location loc2 = locManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (loc2 != null && loc != null) {
                long timeDelta1;
                long timeDelta2;
                timeDelta1 = loc.getTime();
                timeDelta2 = loc2.getTime();

                if (timeDelta1 < timeDelta2) {
                    loc = loc2;
                }
            } else if (loc2 != null && loc == null) {
                loc = loc2;
            }

        }
        if (loc != null) {
            String lat = String.valueOf(loc.getLatitude());
            String lgd = String.valueOf(loc.getLongitude());
            String[] latA = lat.split("\\.");
            String [] lgdA = lgd.split("\\.");
            /* Latitud */
            long latI = Long.parseLong(lat.replace(".", ""));
            /* Longitud */
            long lgdI = Long.parseLong(lgd.replace(".", ""));
            if(latI >= 0){
                if(latA[0].length() == 1)
                    latA[0] = "0" + latA[0];

                lat = "+"+ latA[0] + "." + latA[1];
            }else{
                Log.e("Latitud", latA[0]);
                latA[0] = latA[0].replace("-", "");
                Log.e("Latitud2", latA[0]);

                if(latA[0].length() == 1)
                    latA[0] = "0" + latA[0];

                lat = "-"+ latA[0] + "." + latA[1];
            }

            if(lgdI >= 0){
                switch (lgdA[0].length()){
                    case 1:
                        lgdA[0]= "00"+lgdA[0];
                        break;
                    case 2:
                        lgdA[0]= "0"+lgdA[0];
                        break;
                    default:
                        break;
                }
                lgd = "+"+ lgdA[0] + "." + lgdA[1];
            }else{
                lgdA[0] = lgdA[0].replace("-","");
                switch (lgdA[0].length()){
                    case 1:
                        lgdA[0]= "00"+lgdA[0];
                        break;
                    case 2:
                        lgdA[0]= "0"+lgdA[0];
                        break;
                    default:
                        break;
                }
                lgd = "-"+ lgdA[0] + "." + lgdA[1];
            }
            /* Velocidad del dispositivo */
            String velocidad = String.valueOf((int) loc.getSpeed());
            switch (velocidad.length()){
                case 1:
                    velocidad = "00"+velocidad;
                    break;
                case 2:
                    velocidad = "0"+ velocidad;
                    break;
                default:
                    break;
            }
            /* direccion */
            String direccion = String.valueOf((int) loc.getBearing());
            switch (direccion.length()){
                case 1:
                    direccion = "00"+direccion;
                    break;
                case 2:
                    direccion = "0"+ direccion;
                    break;
                default:
                    break;
            }
            /* Obtenemos el tiempo */
            int dia = now();
            long segundos = time();
            String seguntosStr = String.valueOf(segundos);
            switch (seguntosStr.length()){
                case 0:
                    seguntosStr = "00000";
                    break;
                case 1:
                    seguntosStr = "0000"+seguntosStr;
                    break;
                case 2:
                    seguntosStr = "000"+seguntosStr;
                    break;
                case 3:
                    seguntosStr = "00"+seguntosStr;
                    break;
                case 4:
                    seguntosStr = "0"+seguntosStr;
                    break;
                default:
                    break;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            final String macAddr = telephonyManager.getDeviceId();
            // Dots are dropped, then the coordinates are padded with zeros and cut to fixed
            // widths: "+04.5" becomes "+045" and then "+0450000" (8 characters), and "+074.1"
            // becomes "+0741" and then "+07410000" (9 characters); longer fractions are truncated
            // to fit.
            lat = lat.replace(".", "");
            lgd = lgd.replace(".", "");

            // Frame layout is the fixed ">REV99" prefix, GPS week, day digit, five-digit seconds,
            // latitude, longitude, speed, bearing, the fixed "92", then ";ID=" with the device id
            // and a closing "<".
            String trama = ">REV99"+gpsWeek+(dia-1)+seguntosStr+
                    (lat+"0000").substring(0,8)+
                    (lgd+"0000").substring(0,9)+
                    velocidad+
                    direccion+
                    "92"+
                    ";ID="+macAddr+
                    "<";
            Log.i("TRama",trama);
            return trama;
        }else{
            return "";
        }
    }

    /**
     * Returns the day of the week in GMT, numbered 1 for Sunday through 7 for Saturday; setting
     * the first day of the week does not change that numbering.
     */
    public static int now(){
        Calendar date1 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        date1.setFirstDayOfWeek(Calendar.SUNDAY);
        return date1.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Seconds elapsed since midnight GMT, from 0 to 86399; 13:05:09 gives 13*3600 + 5*60 + 9 =
     * 47109.
     */
    public static long time(){
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        return (h * 3600) + (m  * 60) + s ;
    }
}
