/*
 * A menu screen of two images: a tap on imageView3 opens the CxhdInfoActivity list, and a tap on
 * imageView4 opens CxhdPicActivity. Each goes through an explicit Intent with no extras.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CxhdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_cxhd);

        ImageView img1 = findViewById(R.id.imageView3);
        ImageView img2 = findViewById(R.id.imageView4);

        // Each tap starts a new instance, and this screen stays on the back stack underneath it.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(CxhdActivity.this,CxhdInfoActivity.class);
                startActivity(localIntent);
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent localIntent = new Intent(CxhdActivity.this,CxhdPicActivity.class);
                startActivity(localIntent);
            }
        });
    }

}
