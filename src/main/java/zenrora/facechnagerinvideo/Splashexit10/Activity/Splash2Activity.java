/*
 * Shows the launch layout, and its start button opens LivingActivity and closes this screen.
 */
package zenrora.facechnagerinvideo.Splashexit10.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.activityes.LivingActivity;

/**
 * The launcher: its button opens LivingActivity, which opens this screen again on back.
 */
public class Splash2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash2Activity.this, LivingActivity.class));
                // finish() takes this screen off the back stack, so back from LivingActivity does
                // not fall through to it; LivingActivity opens it again itself, as the class note
                // says.
                finish();
            }
        });
    }
}
