/*
 * Shows a break screen with a random background color and one of five images picked at random;
 * gotoMain returns to the question screen and closes this one.
 */
package com.evnotia.poolpoll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotia.poolpoll.helper.ZaptoGlobals;

public class RelaxActivity extends Activity {

	int[] imageIds = {
			R.drawable.icon_relax_1,
			R.drawable.icon_relax_2,
			R.drawable.icon_relax_3,
			R.drawable.icon_relax_4,
			R.drawable.icon_relax_5
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relax);
		
		LinearLayout mainLayout = findViewById(R.id.layoutRelax);
		mainLayout.setBackgroundColor(ZaptoGlobals.getRandomColor());
		
		// Same uniform pick as the color palette: Math.random() never reaches 1, so the index
		// stays within 0 to 4.
		int index = (int)(Math.random() * imageIds.length);
		
		ImageView imageView = findViewById(R.id.imageView);
		imageView.setImageResource(imageIds[index]);
		
	}

	public void gotoMain(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() takes this screen off the back stack, so Back from the new question screen does
		// not return here.
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
