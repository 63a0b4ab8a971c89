package Visual.Me;

import android.os.Bundle;

/** Informacion del plan grupal, abierta desde registro.infoGrupo; se cierra como terminos */
public class grupo extends terminos {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grupo);
    }
}
