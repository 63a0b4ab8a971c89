/*
 * Collects a registration form, checks it on a worker thread, submits it to a SOAP web service and
 * reacts to the server's numeric reply on the UI thread. onCreate binds the views, wires the
 * password-visibility toggle and the checkbox that shows or hides the extra email section, and
 * fills the plan spinner. The accept menu item calls procesarRegistro, which shows a progress
 * dialog and starts a thread that runs envioCorreoRegistro. That method reports each outcome as an
 * integer code posted to messageHandler. The handler dismisses the dialog and shows a toast for
 * the code; for codes 1 and -1 it also saves login state in the "VISUAL_ME" preferences and opens
 * main.
 */
package Visual.Me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class registro extends SherlockActivity {
	private CheckBox cbox;
	private RelativeLayout lp;
	private Spinner plan;
	private EditText nombre,email,numero,correoT,planAsociado;
	private ImageView showPass;
	private EditText pass1,pass2;
	/**
	 * Set by envioCorreoRegistro from the spinner's text, or to "" when the first entry (position
	 * 0) is selected; an empty value blocks submission with code -2.
	 */
	private String codPlan;
	/**
	 * SOAP_ACTION is NAMESPACE followed by METHOD_NAME, and URL points at the service's WSDL on
	 * the same host.
	 */
	private static final String SOAP_ACTION = "http://203.0.113.10:8080/visualme/registrarUsuario";
	private static final String METHOD_NAME = "registrarUsuario";
	private static final String NAMESPACE = "http://203.0.113.10:8080/visualme/";
	private static final String URL = "http://203.0.113.10:8080/visualme/server.php?wsdl";	 
	/**
	 * Extras for the terms and grupo screens: the flag starts at 0 and is set to 1 just before
	 * each launch, and it stays 1 because the same Bundle is reused.
	 */
	final Bundle bundle = new Bundle();
	final Bundle bundle2 = new Bundle();

	ProgressDialog myProgressDialog = null;  
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every code is posted only after procesarRegistro has shown the dialog, so
			// myProgressDialog is set by the time this runs.
			myProgressDialog.dismiss();
			Context context = getApplicationContext();
			CharSequence text;
			int duration;
			SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			Intent inte = new Intent(registro.this, main.class);
			switch(msg.what){
			case 0:		
				text = getString(R.string.msj21);
				duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				break;	
			// Server reply "1": stores the flags and the hex MD5 of the password field's current
			// text, then starts main and finishes, so Back does not return to the form.
			case 1:		
				text = getString(R.string.msj19);
				duration = Toast.LENGTH_SHORT;

				Toast toast3 = Toast.makeText(context, text, duration);
				toast3.show();
				editor.putString("INGRESO", "1");
				editor.putString("PASSWORD", getMd5Hash(pass1.getText().toString()));
				editor.putString("REPORTE", "1");
				editor.commit();
				startActivity(inte);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				finish();		
				break;	
			// Handled like 1 except for the toast text, so -1 also counts as an entry into the
			// app.
			case -1:		
				text = getString(R.string.msj24);
				duration = Toast.LENGTH_SHORT;

				Toast toast5 = Toast.makeText(context, text, duration);
				toast5.show();
				editor.putString("INGRESO", "1");
				editor.putString("PASSWORD", getMd5Hash(pass1.getText().toString()));
				editor.putString("REPORTE", "1");
				editor.commit();
				startActivity(inte);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				finish();		
				break;	
			// Sent locally when a required field is empty or the checkbox is checked with no
			// holder email.
			case -2:		
				text = getString(R.string.msj23);
				duration = Toast.LENGTH_SHORT;

				Toast toast4 = Toast.makeText(context, text, duration);
				toast4.show();
				break;	
			// Sent locally when the email fails eMailValidation.
			case -3:		
				text = getString(R.string.msj27);
				duration = Toast.LENGTH_SHORT;

				Toast toast6 = Toast.makeText(context, text, duration);
				toast6.show();
				break;	
			// Never sent locally; it can only come from the server's reply.
			case -4:		
				text = getString(R.string.msj28);
				duration = Toast.LENGTH_SHORT;

				Toast toast7 = Toast.makeText(context, text, duration);
				toast7.show();
				break;	
			// Sent locally when the two password fields differ.
			case -5:		
				text = getString(R.string.msj18);
				duration = Toast.LENGTH_SHORT;

				Toast toast8 = Toast.makeText(context, text, duration);
				toast8.show();
				break;	
			// Sent when the thread throws, or when the SOAP call or the parsing of its reply
			// fails.
			case -11:		
				text = getString(R.string.msj22);
				duration = Toast.LENGTH_SHORT;

				Toast toast2 = Toast.makeText(context, text, duration);
				toast2.show();
				break;						
			// Any other server code only dismisses the dialog, with no message.
			default:
				break;
			}
		}
	};




	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		//GETTING ACTION BAR OBJECT AND SETTING PROPERTIES
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		bundle.putInt("bandera", 0);
		bundle2.putInt("bandera2", 0);

		nombre = (EditText)findViewById(R.id.TxtNombre);
		email = (EditText)findViewById(R.id.TxtEmail);
		numero = (EditText)findViewById(R.id.TxtNum);
		cbox = (CheckBox)findViewById(R.id.checkBox1);
		planAsociado = (EditText)findViewById(R.id.TxtPlan);
		lp = (RelativeLayout)findViewById(R.id.relative2);
		showPass = (ImageView)findViewById(R.id.imageViewPass);
		pass1 = (EditText)findViewById(R.id.password1);
		pass2 = (EditText)findViewById(R.id.password2);
		correoT = (EditText)findViewById(R.id.correoT);

		Log.i("version sdk 2",String.valueOf(android.os.Build.VERSION.SDK_INT));


		// The image's selected state tracks whether the passwords are shown; each click flips it
		// and switches both fields together.
		showPass.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i("IMG","PRESS"+showPass.isSelected());
				if(showPass.isSelected()){
					showPass.setSelected(false);
					// Putting the password variation back masks the text again.
					pass1.setInputType(InputType.TYPE_CLASS_TEXT |  
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pass2.setInputType(InputType.TYPE_CLASS_TEXT |  
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					showPass.setSelected(true);
					pass1.setInputType(InputType.TYPE_CLASS_TEXT);
					pass2.setInputType(InputType.TYPE_CLASS_TEXT);

				}
			}
		});





		// When checked, the section grows to wrap its content and reveals the holder-email views;
		// envioCorreoRegistro then requires correoT. When unchecked, the section shrinks to a
		// fixed 80 pixels high and the views go INVISIBLE.
		cbox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				View line = findViewById(R.id.view2);
				TextView textViewC = (TextView)findViewById(R.id.textViewC);
				TextView textView12 = (TextView)findViewById(R.id.textView12);
				EditText correoEdit = (EditText)findViewById(R.id.correoT);

				// Is the view now checked?
				boolean checked = ((CheckBox) v).isChecked();

				if (checked)
				{
					RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layout_description.addRule(RelativeLayout.BELOW,R.id.imageButton1);
					layout_description.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout_description.setMargins(6, 10, 6, 0);
					lp.setLayoutParams(layout_description);
					line.setVisibility(View.VISIBLE);
					textViewC.setVisibility(View.VISIBLE);
					textView12.setVisibility(View.VISIBLE);
					correoEdit.setVisibility(View.VISIBLE);
				}
				else {
					RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							80);
					layout_description.addRule(RelativeLayout.BELOW,R.id.imageButton1);
					layout_description.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout_description.setMargins(6, 10, 6, 0);
					lp.setLayoutParams(layout_description);
					line.setVisibility(View.INVISIBLE);
					textViewC.setVisibility(View.INVISIBLE);
					textView12.setVisibility(View.INVISIBLE);
					correoEdit.setVisibility(View.INVISIBLE);
				}

			}
		});




		//CARGANDO LOS DATOS EN EL SPINNER PAISES
		ArrayAdapter<CharSequence> adapter;
		// On API 10 and below the platform spinner item layout is used, otherwise the app's own;
		// the dropdown layout is the same in both cases.
		if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			adapter = ArrayAdapter.createFromResource(this, R.array.country_array, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}else{
			adapter = ArrayAdapter.createFromResource(this, R.array.country_array, R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		plan = (Spinner)findViewById(R.id.spinnerPlan);
		plan.setAdapter(adapter);
	}


	/**
	 * The View argument is not used; the flag bandera2 is sent as 1.
	 */
	public void infoGrupo(View v)
	{
		bundle2.putInt("bandera2",1);
		Intent inte = new Intent(this, grupo.class);
		inte.putExtras(bundle2);
		startActivity(inte);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);


	}


	/**
	 * Unlike infoGrupo, no slide transition is applied.
	 */
	public void verTerminos(){
		bundle.putInt("bandera",1);
		Intent terminos = new Intent(this, terminos.class);
		terminos.putExtras(bundle);
		startActivity(terminos);
	}

	public void procesarRegistro()
	{
		// Shown on the UI thread before the worker starts; messageHandler dismisses it when a
		// result code arrives.
		myProgressDialog = ProgressDialog.show(registro.this, 
				getString(R.string.msj8), getString(R.string.msj20), true); 

		// The network call runs off the UI thread. Any exception that escapes envioCorreoRegistro
		// becomes code -11.
		Thread hiloRegistro = new Thread() { 
			public void run() { 
				try {
					envioCorreoRegistro();
				}catch (Exception e) {
					messageHandler.sendEmptyMessage(-11);
				}
			}
		};
		hiloRegistro.start();
	}

	public void envioCorreoRegistro()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent to the server as the "mac" property.
		String macAddr = tm.getDeviceId();
		String correoTitular = "";
		int bandera = 0;
		int tipoUser = 0;
		// The phone check is only logged; numero is not required and its format does not block
		// submission.
		Log.i("valida phone",String.valueOf(validatePhone(numero.getText().toString())));
		if(plan.getSelectedItemPosition()!=0){
			codPlan = plan.getSelectedItem().toString();
		}else{
			codPlan = "";
		}	
		// bandera stays 0 only when the box is checked and correoT is empty. Example: checked with
		// an empty correoT gives bandera 0, so the form fails with -2. Unchecked always sends
		// tipoUser 1 and an empty correoTitular.
		if(cbox.isChecked()) 
		{
			tipoUser = 0;
			if(correoT.length()>0)
			{
				bandera = 1;
				correoTitular = correoT.getText().toString();				
			}
		}
		else
		{
			bandera = 1;
			correoTitular = "";	
			tipoUser = 1;
		}
		// Checks run in order: required fields give -2, then a password mismatch gives -5, then a
		// bad email gives -3. The phone number is not required.
		if(nombre.length() > 0 && email.length() > 0 && !codPlan.equals("") && planAsociado.length()>0 && pass1.length()>0 && pass2.length()>0 && bandera==1)
		{
			if(!validarPassword(pass1.getText().toString(), pass2.getText().toString()))
			{
				messageHandler.sendEmptyMessage(-5);
			}
			else
			{
				if(eMailValidation(email.getText().toString()))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("nombre", nombre.getText().toString());
					request.addProperty("numero", numero.getText().toString());
					request.addProperty("correo", email.getText().toString());
					request.addProperty("mac", macAddr);
					request.addProperty("codPlan", codPlan);
					request.addProperty("correoTitular", correoTitular);
					// tipoUser goes as the text "0" or "1"; idioma is the ISO 639-2 language code,
					// e.g. "eng" for an English locale.
					request.addProperty("tipoUser", ""+tipoUser);
					request.addProperty("idioma", Locale.getDefault().getISO3Language());
					request.addProperty("so", "A");
					request.addProperty("planAsociado", planAsociado.getText().toString());
					request.addProperty("password", pass1.getText().toString());
					SoapSerializationEnvelope envelope =  
							new SoapSerializationEnvelope(SoapEnvelope.VER11); 
					envelope.bodyOut = request;
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					// debug keeps the raw reply in responseDump so it can be logged.
					androidHttpTransport.debug = true;

					try {
						Log.i("HOLA","HOLA");
						androidHttpTransport.call(SOAP_ACTION, envelope);
						Log.d("dump response: ", androidHttpTransport.responseDump);
						// The return value is discarded; if the call throws, the catch below posts
						// -11.
						envelope.getResponse(); 

						Log.i("HOLA 2","HOLA 2");
						Log.i("HOLA 3","HOLA 3");	
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						Log.i("SOAP RESULT",resultsRequestSOAP.toString());
						Log.i("SOAP",resultsRequestSOAP.getProperty(0).toString());

						// The first property of the response body holds the result code as text.
						String dato = resultsRequestSOAP.getProperty(0).toString();

						if (dato.equals("1"))	
						{
							messageHandler.sendEmptyMessage(1);
						}
						else{
							// A numeric reply is passed straight through as the message code, e.g.
							// "-2" shows the same toast as missing fields; a non-numeric reply
							// throws and ends up as -11.
							int datoResp = Integer.parseInt(dato);
							messageHandler.sendEmptyMessage(datoResp);
						}

					} catch (Exception E) {       
						Log.e("ERROR1", String.valueOf(E.getLocalizedMessage()));
						Log.e("ERROR2", String.valueOf(E.getMessage()));
						E.printStackTrace();   
						myProgressDialog.dismiss(); 
						messageHandler.sendEmptyMessage(-11);	 
						Log.e("ERROR", "NO SE PUDO REALIZAR LA CONSULTA");    
					} 

				}
				else
				{
					messageHandler.sendEmptyMessage(-3);
				}
			}
		}
		else
		{			
			messageHandler.sendEmptyMessage(-2);
		}
	}

	public boolean eMailValidation(String emailstring) { 
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+"); 
		Matcher emailMatcher = emailPattern.matcher(emailstring); 
		return emailMatcher.matches(); 
	}

	public boolean validarPassword(String pass1,String pass2)
	{	
		// Case-sensitive exact comparison; emptiness is checked earlier by the caller.
		if(pass1.equals(pass2)) return true;
		return false;
	}

	public boolean validatePhone(String phone) { 
		// Requires a leading "+" and then 7 to 15 digits, with single spaces allowed between
		// digits, e.g. "+51 987654321" matches.
		Pattern regex = Pattern.compile("^\\+(?:[0-9] ?){6,14}[0-9]$");
		Matcher phoneMatcher = regex.matcher(phone); 
		return phoneMatcher.matches();
	}

	public static String getMd5Hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the bytes of the string in the platform default charset.
			byte[] messageDigest = md.digest(input.getBytes());
			// Sign 1 makes the digest a positive number, so its hex form has no minus sign.
			BigInteger number = new BigInteger(1, messageDigest);
			String md5 = number.toString(16);
			// toString(16) drops leading zeros, so a digest starting with byte 0x0a gives 31
			// characters; the loop pads the result back to 32.
			while (md5.length() < 32)
				md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getMessage());
			// Returns null only when MD5 is unavailable; the caller stores whatever comes back.
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		//configurando el menu
		getSupportMenuInflater().inflate(R.menu.opciones_registro, menu); 
		// Both items use action views, which do not trigger the normal menu callback, so each
		// view's click is passed to onOptionsItemSelected.
		final MenuItem item = menu.findItem(R.id.action_accept); 


		item.getActionView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(item); 
			}
		});

		final MenuItem item2 = menu.findItem(R.id.terminos); 
		//configurando el listener del menuitem seleccionado que viene a ser un icono
		item2.getActionView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(item2); 
			}
		});
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//evento cuando se selecciona una opcion del menu
		if (item.getItemId() == R.id.action_accept)
			procesarRegistro();
		else if(item.getItemId() == R.id.terminos) verTerminos();
	
		// Returns true for every item, so all menu selections are treated as handled here.
		return true;
	}
}
