/*
 * Chooses the first screen from the INGRESO, RECUPERA and PASSWORD preferences and closes itself
 * once it is left.
 */
package Visual.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class main extends SherlockActivity {
		// Almacena la orientación por defecto
	    int orientacionDeLaPantalla;
	    int orientacionDeLaPantalla2;
	    Display display;
	    private SharedPreferences settings;
    
		
	/** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    
	   
		settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
		String ingreso=settings.getString("INGRESO", "0");
		String recupera=settings.getString("RECUPERA",  "0");
		
		Log.i("idioma", Locale.getDefault().getISO3Language());
		// RECUPERA other than "0" opens login. Otherwise INGRESO "0" opens registro, and "1" opens
		// SetPass without a saved password or inicio with one; other values start nothing.
		if(recupera.equals("0")){
			if(ingreso.equals("0"))
			{
				Log.i("ENTRO","aqui");
	    	    Intent intent = new Intent(this, registro.class);
		    	startActivity(intent);
		    	
		    }else if(ingreso.equals("1"))
		    {
		    	
		    	String password=settings.getString("PASSWORD",null);
				
				if(password==null){
					
					Intent intent = new Intent(this, SetPass.class);
			    	startActivity(intent);
				}else
				{	
				
					Log.i("INICIO","aqui");
					Intent intent = new Intent(this, inicio.class);
			    	startActivity(intent);
				}
		    }
		}else
		{
			Intent intent = new Intent(this, login.class);
	    	startActivity(intent);
		}
		
		
   }
  
  
  public void onPause() 
  {
	  Log.i("PAUSE", "ON");
	  // Pausing happens when the started screen comes forward, so main finishes then and Back
	  // skips it.
	  finish();
      super.onPause();
  }
  
}
