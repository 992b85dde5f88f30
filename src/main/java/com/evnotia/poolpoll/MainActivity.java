package com.evnotia.poolpoll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnotia.poolpoll.helper.ZaptoGlobals;
import com.evnotia.poolpoll.helper.ZaptoRequestAsync;

import org.json.JSONObject;

public class MainActivity extends Activity {

	AdView adView;
	Context context;
	
	int player_id = 0;
	int question_id = 0;
	
	boolean hasSent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		this.context = this;
		
		// Create the user in database via JSON REST if
		// his ID doesn't exist
		createPlayerIfNotExist();
		
		doIntro();
		
		LinearLayout mainLayout = findViewById(R.id.layoutMain);
		mainLayout.setBackgroundColor(ZaptoGlobals.getRandomColor());
		
		// Get a question from the server via REST
		TextView textQuestion = findViewById(R.id.question);
		getQuestion(textQuestion);
		
		loadAds();
		
		// Get interstitial rate for all scenes
		if(!ZaptoGlobals.hasInterstitial) {
			Log.d("onCreate()", "Getting interstitial rate.");
			getInterstitialRate();	
		}
		
		// increase the global question count
		ZaptoGlobals.questionCount++;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * getQuestion()
	 * @param textQuestion
	 * This method gets a JSON response from the REST API
	 * of current prompt questions.
	 */
	public void getQuestion(final TextView textQuestion) {
		
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action","getQuestion");
			
			Log.d("",jsonObj.toString());
			
			new ZaptoRequestAsync("http://api.quizhost.example/poolpoll") {
				
				@Override
				public void onPostExecute(Void v) {
					try {
						Log.d("ZaptoRequestAsync", "getQuestion");
						JSONObject jsonResponse = (JSONObject)getResponse();
						
						String question = jsonResponse.getString("question");
						
						question_id = jsonResponse.getInt("id");
						textQuestion.setText(question);
						
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
			}.execute(jsonObj);

		} catch(Exception e) {
			e.printStackTrace();	
		}
		
	}
	
	/**
	 * setQuestion()
	 * @param v
	 * This method sends the results of the
	 * users' answer via JSON to the REST API..
	 */
	public void setQuestion(View v) {
		// if we got a valid question_id BAFORE we clicked
		// AND our user hasn't sent a request yet..
		if(question_id != 0 && hasSent == false) {
			
			// prevent over-sending of results
			hasSent = true;
			
			// check what button was pressed
			int tag = Integer.parseInt((String)v.getTag());
			
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action","setQuestion");
				jsonObj.put("question_id", question_id);
				jsonObj.put("player_id", ZaptoGlobals.player_id);
				
				if(tag == 1) {
					jsonObj.put("yes",1);
					jsonObj.put("no",0);
				} else {
					jsonObj.put("yes",0);
					jsonObj.put("no",1);
				}
				
				Log.d("",jsonObj.toString());
				
				new ZaptoRequestAsync("http://api.quizhost.example/poolpoll") {
					
					@Override
					public void onPostExecute(Void v) {
						try {
							
							Log.d("ZaptoRequestAsync", "sendQuestion");
							
							Intent intent = new Intent(context, ResultActivity.class);
							intent.putExtra("question_id", question_id);
							startActivity(intent);
							finish();
							
						} catch(Exception e) {
							e.printStackTrace();
						}

					}
					
				}.execute(jsonObj);

			} catch(Exception e) {
				e.printStackTrace();
				hasSent = false;
			}
			
		}
	}
	
	/**
	 * createPlayerIfNotExist
	 * This method checks if the user's stored player server/db
	 * exists using a unique ID from the REST API.
	 * If not, create the player.
	 */
	public void createPlayerIfNotExist() {

		// Get the stored player ID for this user
		SharedPreferences sharedPref = this.getSharedPreferences(
				"com.evnotia.poolpoll.user", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		player_id = sharedPref.getInt("player_id", 0);
		
		// Set this to the global variable
		ZaptoGlobals.player_id = player_id;
		
		if (player_id == 0) {
			
			Log.d("","Player doesn't exist.");
			
			try {
				
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action","createPlayer");
				jsonObj.put("name","");
				jsonObj.put("system","android");
				
				Log.d("",jsonObj.toString());
				
				new ZaptoRequestAsync("http://api.quizhost.example/poolpoll") {
					
					@Override
					public void onPostExecute(Void v) {
						try {
							
							Log.d("ZaptoRequestAsync", "custom onPostExecute()");
							JSONObject jsonResponse = (JSONObject)getResponse();
							Log.d("Response",jsonResponse.toString());

							player_id = jsonResponse.getInt("player_id");
							
							// Set this to the global variable
							ZaptoGlobals.player_id = player_id;
							
							editor.putInt("player_id", player_id);
							editor.commit();
						
						} catch(Exception e) {
							e.printStackTrace();
						}

					}
					
				}.execute(jsonObj);

			} catch(Exception e) {
				e.printStackTrace();
			}
			
		} else {
			
			Log.d("","Player already exists. ID: " + player_id);
			
		}
		
	}
	
	/**
	 * getInterstitialRate()
	 * This method retrieves the interstitial rate
	 * from a REST API server.
	 * The interstitial rate is the percentage chance
	 * of the interstitial ad appearing.
	 */
	public void getInterstitialRate() {
		
		try {
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("action","getSettings");
			jsonRequest.put("game","poolpoll");
			
			new ZaptoRequestAsync("http://api.quizhost.example/settings135") {
				
				@Override
				public void onPostExecute(Void v) {
					try {
						Log.d("ZaptoRequestAsync", "custom onPostExecute()");
						JSONObject jsonResponse = (JSONObject)getResponse();
						
						ZaptoGlobals.interstitialRate = jsonResponse.getInt("interstitial");
						
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
			}.execute(jsonRequest);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doIntro()
	 * This method shows the first-time introduction
	 * dialog with information about how to use the app.
	 */
	private void doIntro() {
		
		// Get the stored intro flag for this user
		SharedPreferences sharedPref = this.getSharedPreferences(
				"com.zapto.whatsmyprice.user",Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		int shown = sharedPref.getInt("intro_main", 0);
		
		// Check first if Intro for this scene is shown.
		if(shown == 0) {
			
			// Set shown for this scene to true.
			editor.putInt("intro_main", 1);
			editor.commit();
			
			// Ok then show our dialog info
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
					// Inflate and set the layout for the dialog
			        // Pass null as the parent view because its going in the dialog layout
			View dialogView = getLayoutInflater().inflate(R.layout.intro_main, null);
			builder.setView(dialogView);
			
			// Add action buttons
			builder.setPositiveButton("Let's play!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Log.d("","Ok");
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			
		}
		
	}

	public void loadAds() {

		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}
	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
}
