/*
 * Shows the activity_alarm layout and nothing else; it holds no state and registers no listeners.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.os.Bundle;

import com.gallador.rgb.R;

public class AlarmActivity extends Activity{
	
		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_alarm);
			
		}
			
}
