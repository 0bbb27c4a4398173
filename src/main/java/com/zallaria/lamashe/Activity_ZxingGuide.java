/*
 * Guide screen with a back button in the title bar and a scan button that opens Activity_ZXing.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Activity_ZxingGuide extends BaseTitleBarActivity{
	Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_zing_guide);
		super.initBaseTileBarView();
		initTitleBar();
		button=(Button) findViewById(R.id.scan);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts Activity_ZXing without finishing this guide, so back returns
				// here.
				Activity_ZxingGuide.this.startActivity(new Intent(Activity_ZxingGuide.this,Activity_ZXing.class));
				
			}
		});
		
	}
	
	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_zing_guide);
		super.setVisibility4LImageButton(View.INVISIBLE);
		
		super.setLBtnBack();
	}

}
