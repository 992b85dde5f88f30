package com.evnotia.poolpoll;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnotia.poolpoll.helper.ZaptoGlobals;
import com.evnotia.poolpoll.helper.ZaptoRequestAsync;

import org.json.JSONObject;

public class ResultActivity extends Activity {
	
	AdView adView;
	InterstitialAd interstitialAd;
	Context context = this;
	int question_id = 0;
	int sum_yes = 0;
	int sum_no = 0;
	int sum_total = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		LinearLayout mainLayout = findViewById(R.id.layoutResult);
		mainLayout.setBackgroundColor(ZaptoGlobals.getRandomColor());
		
		question_id = getIntent().getIntExtra("question_id", 0);

		getQuestionReport();
		startInterstitial();
		showAndLoadInterstitial(false);
		
		Log.d("ResultActivity","Interstitial Rate = " + ZaptoGlobals.interstitialRate);
		
	}

	/**
	 * startInterstitial
	 * This method creates the interstitial and sets its
	 * listener but doesn't load or show it yet.
	 * Once an interstitial has loaded, the listener shows it.
	 */
	public void startInterstitial() {

		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_interstitial));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showAndLoadInterstitial(true);
			}

			@Override
			public void onAdClosed() {
			}

		});

	}

	/**
	 * showAndLoadInterstitial
	 * This method shows the interstitial after a random pick
	 * if it is loaded, otherwise it starts loading one.
	 * @param skip - boolean to skip the random pick
	 */
	public void showAndLoadInterstitial(boolean skip) {

		if(!(Math.random()*100 > ZaptoGlobals.interstitialRate) || skip) {
		
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					// First load an interstitial to be ready for the next time.
					AdRequest interstitialRequest = new AdRequest.Builder()
							.build();
					interstitialAd.loadAd(interstitialRequest);
				}
		}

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
	 * gotoNext()
	 * @param v
	 * This method starts the MainActivity if the session
	 * count is at most 10. If more than 10, we reset the
	 * count and start RelaxActivity as we do not want the
	 * user to get angry with too many questions :)
	 */
	public void gotoNext(View v) {
		if(ZaptoGlobals.questionCount > 10) {
			ZaptoGlobals.questionCount = 0;
			Intent intent = new Intent(context, RelaxActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * getQuestionReport()
	 * This method retrieves a JSON report for a particular
	 * question via REST API. It just tells us here the
	 * summary (sum) for the math-based length of the
	 * progressbar later on.
	 */
	public void getQuestionReport() {
		
		if(question_id != 0) {
			
			try {
				
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action","getQuestionReport");
				jsonObj.put("question_id",question_id);
				
				Log.d("",jsonObj.toString());
				
				new ZaptoRequestAsync("http://api.quizhost.example/poolpoll") {
					
					@Override
					public void onPostExecute(Void v) {
						try {
							Log.d("ZaptoRequestAsync", "getQuestion");
							JSONObject jsonResponse = (JSONObject)getResponse();

							sum_yes = jsonResponse.getInt("sum_yes");
							sum_no = jsonResponse.getInt("sum_no");
							sum_total = sum_yes + sum_no;
							
							doProgressbar();
							
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					
				}.execute(jsonObj);

			} catch(Exception e) {
				e.printStackTrace();	
			}
			
		}

	}
	
	
	/**
	 * doProgressbar
	 * This method manages the progressbar updating
	 * as well as the total texts.
	 * We handle the animation as well.
	 */
	public void doProgressbar() {

		// Get the text elements and progress elements
		final TextView textTotal = findViewById(R.id.textTotal);
		ProgressBar progressYes = findViewById(R.id.progressYes);
		ProgressBar progressNo = findViewById(R.id.progressNo);
		
		int progress_yes = 0;
		int progress_no = 0;
		
		// Check total votes
		if(sum_total == 0) {
			// No people voted yet
			progress_yes = 50;	// 50%
			progress_no = 50;	// 50%
		} else {
			// People already voted
			float calc = (float)sum_yes / (float)sum_total;
			calc = calc * 100;
			progress_yes = (int)calc;
			
			float calc2 = (float)sum_no / (float)sum_total;
			calc2 = calc2 * 100;
			progress_no = (int)calc2;
		}
		
		// Do the num yes animation using the ValueAnimator class
		doAnimation(progressYes,progress_yes);
		doAnimation(progressNo,progress_no);

		// Do the people animation using the ValueAnimator class
		// the reason we use 100 here is that we can use the animatedValue
		// as percentage then we can compute for the usable progress/total
		// using simple calculations.
		doAnimationText(textTotal,100); // use 100 as the animation factor, 100%
		
	}
	
	/**
	 * doAnimation()
	 * This method executes a ValueAnimator for the
	 * "num yes" and "num no" updating the progressbar as it
	 * executes (of course).
	 * @param progressBar
	 * @param to is factor is the number/percentage of the progress
	 * 			we want to see
	 */
	private void doAnimation(final ProgressBar progressBar, int to) {
		
		ValueAnimator animator = ValueAnimator.ofInt(0,to);
		animator.setDuration(5000);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				Log.d("Value",""+value);
				progressBar.setProgress(value);
			}
		});
		
		animator.start();
		
	}
	
	private void doAnimationText(final TextView textView, int to) {
		
		ValueAnimator animator = ValueAnimator.ofInt(0,to);
		animator.setDuration(7500);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				Log.d("Value",""+value);
				
				float evaluator = (float)value / 100;
				evaluator = evaluator * sum_total;
				int total_people = (int)evaluator;
				textView.setText(""+total_people);
			}
		});
		
		animator.start();
		
	}
	
	/**
	 * Called when the user presses the Back button. Default will
	 * bring user to the previous activity, but we do not
	 * allow that and just exit out instead.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	    android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(1);
	}
	
}
