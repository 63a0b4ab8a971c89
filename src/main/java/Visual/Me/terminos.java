/*
 * Shows the terms screen with a title-only action bar and a single back action that closes it.
 */
package Visual.Me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class terminos extends SherlockActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminos);
        Log.i("ENTRO", "SI");
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Sets bandera to 0 in the extras Bundle read from the launching intent; nothing in this
        // class reads that value again or passes the Bundle on.
        extras.putInt("bandera", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.opcion_volver, menu);
        final MenuItem item =menu.findItem(R.id.action_volver);
        // A custom action view receives its own clicks, so this listener forwards them to
        // onOptionsItemSelected to reuse the back handling.
        item.getActionView().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                terminos.this.onOptionsItemSelected(item);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back finishes the activity and returns to the screen that started it; every item is
        // reported as handled.
        if (item.getItemId()== R.id.action_volver){

            finish();

        }

        return true;
    }
}
