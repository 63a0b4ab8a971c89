/*
 * Activates the app for this device against a SOAP web service, or asks the service to recover the
 * access code. Both actions read the telephony device id, show a progress dialog and make the call
 * on a new thread. Outcomes come back as integer codes to messageHandler, which dismisses the
 * dialog and shows a toast on the main thread. A successful activation instead writes INGRESO and
 * RECUPERA to the VISUAL_ME preferences, which main reads to choose the next screen, and opens
 * main directly.
 */
package Visual.Me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("HandlerLeak")
public class login extends SherlockActivity{
	
	/**
	 * Both operations use this namespace and endpoint and send the same SOAP action; the operation
	 * is chosen by the request name.
	 */
	private static final String NAMESPACE = "http://203.0.113.10:8080/ws/";
	private static final String URL="http://203.0.113.10:8080/ws/server.php?wsdl";
	private static final String SOAP_ACTION="http://203.0.113.10:8080/ws/Ejemplo";
	private static final String METHOD_NAME2 = "recuperarCodigoAcceso";
	private static final String METHOD_NAME = "activarCuenta";
	/**
	 * Shown by iniciar or recuperarCodigo before their thread starts; messageHandler dismisses it,
	 * so messages may only arrive after one of them has run.
	 */
	ProgressDialog myProgressDialog = null;
	
	
	
	
	/**
	 * Created on the main thread, so messages from worker threads are handled there. Codes: -12
	 * activation call failed, -11 recovery failed, -1 and 0 rejected replies, 1 empty code, 2
	 * recovery succeeded.
	 */
	private Handler messageHandler = new Handler(){
    		
		public void handleMessage(Message msg){
			super.handleMessage(msg); 
			myProgressDialog.dismiss();
			switch(msg.what){
				case -12:
					
					CharSequence text6 = getString(R.string.msj30);
					int duration6 = Toast.LENGTH_SHORT;

					Context context6 = getApplicationContext();
					Toast toast6 = Toast.makeText(context6, text6, duration6);
				    toast6.show();
				break;
				
				case -11: 
					CharSequence text5 = getString(R.string.msj29);
					int duration5 = Toast.LENGTH_SHORT;

					Context context5 = getApplicationContext();
					Toast toast5 = Toast.makeText(context5, text5, duration5);
				    toast5.show();
				break;
				case -1:
					Context context2 = getApplicationContext();
					CharSequence text2 = getString(R.string.msj11);
					int duration2 = Toast.LENGTH_SHORT;
					Toast toast2 = Toast.makeText(context2, text2, duration2);
				    toast2.show();
				break;
				case 0:
						Context context = getApplicationContext();
						CharSequence text = getString(R.string.msj10);
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, text, duration);
					    toast.show();
				break;
				case 1:
						Context context3 = getApplicationContext();
						CharSequence text3 = getString(R.string.msj12);
						int duration3 = Toast.LENGTH_SHORT;
						Toast toast3 = Toast.makeText(context3, text3, duration3);
						toast3.show();
				break;
				//Todo salio bien
				case 2:
						Context context4 = getApplicationContext();
						CharSequence text4 = getString(R.string.msj13);
						int duration4 = Toast.LENGTH_SHORT;
						Toast toast4 = Toast.makeText(context4, text4, duration4);
						toast4.show();
				    break;
			}
		}
    		    	
    };
   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
						
	
	}
	
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		  getSupportMenuInflater().inflate(R.menu.opciones_ingreso, menu);
		  // Items with an action view do not fire onOptionsItemSelected when tapped, so each view
		  // forwards its click there.
		  final MenuItem item = menu.findItem(R.id.action_accept);
		  item.getActionView().setOnClickListener(new View.OnClickListener() {
    
		    @Override
			public void onClick(View v) {

		    	onOptionsItemSelected(item);
			}
		  	});
		  
		  final MenuItem item2 = menu.findItem(R.id.action_recuperar);
		  item2.getActionView().setOnClickListener(new View.OnClickListener() {
    
		    @Override
			public void onClick(View v) {

		    	onOptionsItemSelected(item2);
			}
		  	});
 
		

		   return super.onCreateOptionsMenu(menu);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){


		if(item.getItemId() == R.id.action_accept)
		{
			// Activation is sent with the typed code.
			iniciar();
		}else if(item.getItemId() == R.id.action_recuperar)
		{
			recuperarCodigo();
		}

		return true;

		}
	
	
	/**
	 * Sends the device id and typed code to activarCuenta on a worker thread, keeping network work
	 * off the UI thread.
	 */
	public void iniciar()
	{
		//Captura el identificador del dispositivo
		TelephonyManager telephonyManager ;  
	    telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
	    final String macAddr = telephonyManager.getDeviceId();
	    				    
	    final EditText txCodigo = (EditText)findViewById(R.id.codigoAcceso);
	    
	    myProgressDialog = ProgressDialog.show(this,getString(R.string.msj8), getString(R.string.msj9), true);

	    new Thread() { 
	    	public void run() {
	    		
		    		try{
							    			    			    			    	
		    			// An empty code skips the call and reports code 1.
		    			if(txCodigo.getText().length()>0)
		    			{
		    				//Se realiza el llamado al web service, este metodo nos permite verificar el codigo ingresado
		    				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			    			request.addProperty("mac",macAddr);
			    			request.addProperty("codigo",txCodigo.getText().toString());		    			
			    			        
			    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    			envelope.bodyOut = request;
			    			
			    				
		    			
			    			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			    			androidHttpTransport.debug = true;
			    		 	
			    			try{
			    				
			    				androidHttpTransport.call(SOAP_ACTION, envelope);
				    			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				    			
				    			Log.i("SOAP",resultsRequestSOAP.getProperty(0).toString());
		    					String dato=resultsRequestSOAP.getProperty(0).toString();
				    			// Reply "1" means success; "-1" gives code -1 and any other reply
				    			// code 0.
				    			if(dato.equals("1")){
				    				
				    				Log.i("SOAP","datos bien");
				    				
				    				// INGRESO "1" with RECUPERA "0" makes main route to SetPass or
				    				// inicio on later starts.
				    				SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
				    				SharedPreferences.Editor editor = settings.edit();
				    				//1=Si se registro 0=No se registro
				    				editor.putString("INGRESO",resultsRequestSOAP.getProperty(0).toString());
				    				editor.putString("RECUPERA",  "0");
				    				editor.commit();
				    				
				    	    	    myProgressDialog.dismiss();
				    	    	    Intent intent = new Intent(login.this, main.class);
					    			startActivity(intent);
					    	
				    	    	    // Closes this screen so Back from main does not return to it;
				    	    	    // the success path dismisses the dialog itself and sends no
				    	    	    // message.
				    	    	    finish();

				    			}else if(dato.equals("-1"))
									messageHandler.sendEmptyMessage(-1);
								else
			    					messageHandler.sendEmptyMessage(0);
		    			}catch (Exception e) {
		    				// A failed call or a reply that is not a SoapObject ends here and
		    				// reports code -12.
		    				messageHandler.sendEmptyMessage(-12);
							Log.e("ERROR","NO SE PUDO REALIZAR LA CONSULTA");
		    			}
								    			
		    			}else 
		    				messageHandler.sendEmptyMessage(1);
		    			
		    				
		    	}catch (Exception e) {
		    		messageHandler.sendEmptyMessage(-12);
				}
		    }
	 	}.start();
	}
	
	
/**
 * Sends only the device id to recuperarCodigoAcceso on a worker thread; reply "1" reports code 2,
 * while any other reply or exception reports -11.
 */
public void recuperarCodigo()
{
	
	//Captura el identificador del dispositivo
			TelephonyManager telephonyManager ;  
		    telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		    final String macAddr = telephonyManager.getDeviceId();
		  myProgressDialog = ProgressDialog.show(this,getString(R.string.msj8), getString(R.string.msj17), true);
		    
			    new Thread() { 
			    	public void run() {
			    		
				    		try{
								//Se realiza el llamado al web service, este metodo nos permite recuperar el codigo de acceso
				    			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
					    		request.addProperty("mac",macAddr);
					    			        
					    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					    			envelope.bodyOut = request;
					    			
					    				
			    			
					    		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					    			androidHttpTransport.debug = true;
					    		 	
					    		try{
					    				
					    				androidHttpTransport.call(SOAP_ACTION, envelope);
						    			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						    			
						    			Log.i("SOAP",resultsRequestSOAP.getProperty(0).toString());
			    					
						    			if(resultsRequestSOAP.getProperty(0).toString().equals("1")){
						    				messageHandler.sendEmptyMessage(2);
						    				
						    			}else
						    				messageHandler.sendEmptyMessage(-11);
		
					    		}catch (Exception e) {
					    				messageHandler.sendEmptyMessage(-11);
										Log.e("ERROR","NO SE PUDO REALIZAR LA CONSULTA");
					    				}
		
					    		
					    		
					    		
					    		}catch (Exception e) {
					    			
					    			messageHandler.sendEmptyMessage(-11);
					    		}
					    		
					    }
				    }.start();

	}
	
}
