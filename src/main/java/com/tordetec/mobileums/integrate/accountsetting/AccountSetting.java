/*
 * Lets the user register with the push service and shows whether a registration exists. onCreate
 * takes the shared PushManager instance, hands it this activity and subscribes as a listener; an
 * empty registration id means not yet registered. A tap calls register, and when that returns true
 * a modal progress dialog stays up until the manager calls onRegisterComplete. That callback
 * dismisses the dialog and reports the result. The listener is removed in onDestroy.
 */
package com.tordetec.mobileums.integrate.accountsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.push.PushListener;
import com.tordetec.mobileums.integrate.push.PushManager;
import com.tordetec.mobileums.integrate.push.PushManagerException;

public class AccountSetting extends Activity implements PushListener
{
	private static final String TAG = "AccountSetting";
	private PushManager mManager = null;
	private ProgressDialog prog;
	private Button reg_button;
	private TextView regist_status;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.accountsetting);

        regist_status = (TextView)findViewById(R.id.REGIST_STATUS);
        reg_button = (Button)findViewById(R.id.REG_BUTTON);
        reg_button.setOnClickListener(regClick);
        prog = new ProgressDialog(this);
        
		// create push manager
		mManager = PushManager.getInstance();
		mManager.setActivity(this);

		// register as a listener
		mManager.addListener(this);

		String rid = mManager.getRegistrationId();
		// A non-empty id means a registration already exists, so the status text is set at once.
		if ( rid.length() == 0 )
			Log.i(TAG, "Registration_id_not_found");
		else
			disableRegisterButton();
    }
	
	View.OnClickListener regClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			performRegistration();
		}
	};
	
//////////////////////////////////////////////////////////////////////////////////////////

	private void performRegistration()
	{
		// onRegisterComplete sets prog to null after dismissing it, so a second registration needs
		// a new dialog.
		if ( prog == null )
			prog = new ProgressDialog( this );
		
		boolean reg_ok = false;
 	    // This method and onRegisterComplete both lock on the activity, so showing and dismissing
 	    // prog cannot interleave.
 	    synchronized( this )
 	    {
 	        try
 	        {
 	            reg_ok = mManager.register();
 	        }
 	        catch( PushManagerException e )
 	        {
 	            // On failure reg_ok stays false and only the toast appears.
 	            Toast.makeText( this, e.getMessage(), Toast.LENGTH_SHORT ).show();
 	        }

 	        //if not already registered show a modal progress dialog while we register
 	        if ( reg_ok )
 	        {
 			    prog.setTitle( getResources().getString(R.string.REGISTRATION) );
 			    prog.setMessage( getResources().getString(R.string.WAIT) );
 			    prog.setIndeterminate( true );
 	            // Not cancelable, so the dialog stays until onRegisterComplete dismisses it.
 	            prog.setCancelable( false );
 	            prog.show();
 			}
 	    }
	}

	public void disableRegisterButton()
	{
		// Changes only the status text, to the registered message.
		regist_status.setText( getResources().getString(R.string.REG_ON_MESSAGE) );
    }

//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {

		super.onDestroy();

		mManager.getRegistrationId();
		// Undoes the addListener made in onCreate.
		mManager.removeListener(this);
	}

	public void onRegisterComplete(String message)
	{
		synchronized( this )
	    {
	      if ( prog != null )
	      	{
	    	  	prog.dismiss();
	            prog = null;
	        }

	      String rid = mManager.getRegistrationId();
	      // The id is read again to judge the result. Empty means failure, and the message is
	      // shown after "Error: "; otherwise the OK status string is shown.
	      String nl = rid.length() == 0 ? "Error: " + message : getResources().getString(R.string.REG_STATUS_OK);
	      AlertDialog.Builder builder = new AlertDialog.Builder( this ).setMessage(nl).setNeutralButton(getResources().getString(R.string.OK), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// The status text changes only after the user presses OK, and only on
                    	// success.
                    	if ( rid.length() != 0) disableRegisterButton();
                    }
                 });

	      builder.show();
	    }
	}
}
