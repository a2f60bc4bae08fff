/*
 * Shows the fixed p_more layout when created, and does nothing else.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.os.Bundle;

public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_more);
	}
}
