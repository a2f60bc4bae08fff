/*
 * A feedback screen: tapping the title image closes it, and tapping the submit image shows a short
 * thank-you toast and then closes it.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class SettingSuggest extends Activity {
	ImageView img_title,img_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_suggest);
		
		img_title=findViewById(R.id.img_title);
		img_submit=findViewById(R.id.imageView1);
		
		img_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		img_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The application context keeps the toast showing after finish() destroys this
				// activity.
				Toast.makeText(getApplicationContext(), "意见提交成功，感谢您的宝贵意见",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});	
	}
}
