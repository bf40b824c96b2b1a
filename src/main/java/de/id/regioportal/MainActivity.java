/*
 * Sets the activity_main layout and places a new LeserreporterFragment into the leserreporter
 * container, but only on a first start.
 */
package de.id.regioportal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Startseite: zeigt das Leserreporter-Formular im Container R.id.leserreporter.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Adding again on a recreate would stack a second fragment in the same container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.leserreporter, LeserreporterFragment.newInstance())
                    .commit();
        }
    }
}
