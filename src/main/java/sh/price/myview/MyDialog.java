/*
 * A dialog inflated from dialog_input whose four buttons all report their clicks to a single
 * LeaveMyDialogListener. The receiver tells the buttons apart by the clicked view, typically by
 * its id.
 */
package sh.price.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sh.price.dzwjt.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context = null;
	private LeaveMyDialogListener listener;
	
	private Button btncancle;
	private Button btnedit;
	private Button btnok;
	private Button btnsave;
	private TextView txt;
	
	/**
	 * A dialog built this way has no listener, so its buttons show but have no effect.
	 */
	public MyDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public MyDialog(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.context=context;
		this.listener =listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, or they would find no
		// buttons.
		this.setContentView(R.layout.dialog_input);
		//Button declare
		btncancle=findViewById(R.id.mycancle);
		btnedit=findViewById(R.id.myedit);
		btnok=findViewById(R.id.myok);
		txt = findViewById(R.id.miaosu);
		btnsave = findViewById(R.id.mysave);
	
		//Button listeners
		btncancle.setOnClickListener(this);
		btnedit.setOnClickListener(this);
		btnok.setOnClickListener(this);
		btnsave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A dialog made without a listener has none to hand the click to.
		if (listener != null) {
			listener.onClick(v);
		}
	}
	
	/**
	 * Callback that receives every button click from the dialog, with the clicked view as
	 * argument.
	 */
	public interface LeaveMyDialogListener{
		public abstract void onClick(View v);
	}
}
