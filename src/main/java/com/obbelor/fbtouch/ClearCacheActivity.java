/*
 * Confirmation screen for clearing the cache; its three buttons are handed to separate listener
 * classes that do the work.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class ClearCacheActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		
		this.setContentView(R.layout.clearcache);
		
		Button okBtn = (Button) this.findViewById(R.id.clearcache_ok);
		Button cancelBtn = (Button) this.findViewById(R.id.clearcache_cancel);
		Button closeBtn = (Button) this.findViewById(R.id.clearcache_close);
		TextView completeTxt = (TextView) this.findViewById(R.id.clearcache_complete_text);
		
		
		// Only the confirm listener gets the other views besides the activity; cancel and close
		// get listeners that need only the activity.
		okBtn.setOnClickListener(new ClearCacheClickListener(this, okBtn, cancelBtn, completeTxt, closeBtn));
		cancelBtn.setOnClickListener(new BackClickListener(this));
		closeBtn.setOnClickListener(new FinishClickListener(this));
		
	}
	
	

}
