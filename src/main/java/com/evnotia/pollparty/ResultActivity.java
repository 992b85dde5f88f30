/*
 * Shows how everyone voted on the question whose id arrives in the question_id extra, and may show
 * a full-screen ad. onCreate fetches the yes/no totals, and their callback animates two progress
 * bars to the percentages while a text counts up to the total. The interstitial is built first; a
 * random roll against ZaptoGlobals.interstitialRate then decides whether to load it, and its
 * listener shows it once loaded. gotoNext returns to MainActivity, or goes to RelaxActivity after
 * more than 10 questions.
 */
package com.evnotia.pollparty;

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
import com.evnotia.pollparty.helper.ZaptoGlobals;
import com.evnotia.pollparty.helper.ZaptoRequestAsync;

import org.json.JSONObject;

public class ResultActivity extends Activity {

    Context context = this;
    int question_id = 0;
    int sum_yes = 0;
    int sum_no = 0;
    int sum_total = 0;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        //Add Some Color To The Background
        LinearLayout mainLayout = findViewById(R.id.layoutResult);
        mainLayout.setBackgroundColor(ZaptoGlobals.getRandomColor());

        // Defaults to 0 when the extra is missing, in which case getQuestionReport sends nothing.
        question_id = getIntent().getIntExtra("question_id", 0);
        getQuestionReport();

        // Must run before showAndLoadInterstitial, which calls methods on interstitialAd.
        startInterstitial();

        showAndLoadInterstitial(false);
        Log.d("ResultActivity","Interstitial Rate = "+ZaptoGlobals.interstitialRate);
    }

    public void startInterstitial(){
        // Create the interstitial.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                // Forcing skips a second roll: a load only starts after a passing roll, so a
                // loaded ad is always shown.
                showAndLoadInterstitial(true);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * rand lies in [0,100) and the ad path runs when rand <= rate, so a rate of 30 gives about a
     * 30% chance, 100 or more always passes, and a negative rate only passes when forced. If the
     * ad is not loaded yet, the call only starts a load.
     */
    public void showAndLoadInterstitial(boolean force){
        //Get Random Number
        double rand = Math.random()*100;

        // Show or load only when the roll falls within the rate, or when forced
        if (!(rand > ZaptoGlobals.interstitialRate) || force) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                AdRequest interstitialRequest = new AdRequest.Builder().build();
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

    public void gotoNext(View v){

        // The counter is raised in MainActivity.onCreate; at 11, for example, the player sees the
        // relax screen and counting restarts from 0.
        if(ZaptoGlobals.questionCount > 10){
            ZaptoGlobals.questionCount = 0;
            Intent intent = new Intent(context,RelaxActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(context,MainActivity.class);
            startActivity(intent);
        }
        // Both branches finish, so this screen never remains on the back stack.
        finish();
    }

    public void getQuestionReport() {

        if(question_id != 0) {

            try {

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("action", "getQuestionReport");
                jsonObj.put("question_id", question_id);
                Log.d("", jsonObj.toString());

                ZaptoRequestAsync task = new ZaptoRequestAsync("http://www.pollgames.example/pollparty") {
                    @Override
                    public void onPostExecute(Void result) {
                        try {

                            Log.d("ZaptoRequestAsync", "getQuestion");
                            JSONObject jsonResponse = (JSONObject) getResponse();

                            sum_yes = jsonResponse.getInt("sum_yes");
                            sum_no = jsonResponse.getInt("sum_no");
                            // The total is derived locally from the two counts, and both
                            // doProgressbar and the text animation read these fields.
                            sum_total = sum_yes + sum_no;

                            doProgressbar();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                task.execute(jsonObj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doProgressbar(){

        int percentYes = 0;
        int percentNo = 0;

        TextView textView = findViewById(R.id.textTotal);
        final ProgressBar progressYes = findViewById(R.id.progressYes);
        ProgressBar progressNo = findViewById(R.id.progressNo);

        //If Everyone has been busy and not answered yet.
        if(sum_total == 0){
            percentYes = 50;
            percentNo = 50;

        //Don't Divide By Zero
        }else {
            // Percentages are truncated and may not add up to 100: 3 yes and 4 no give 42 and 57.
            percentYes = (int)(((float)sum_yes / (float) sum_total) * 100);
            percentNo = (int)(((float)sum_no / (float) sum_total) * 100);
        }

        doAnimation(progressYes, percentYes);
        doAnimation(progressNo, percentNo);
        doAnimationText(textView, 100);
    }

    private void doAnimation(final ProgressBar progressBar, int to) {
        // Animates from 0 to the target over 5 seconds and sets the bar's progress on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, to);
        animator.setDuration(5000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int value = (Integer) animator.getAnimatedValue();
                Log.d("Value", "" + (value));
                progressBar.setProgress(value);
            }
        });

        animator.start();
    }

    private void doAnimationText(final TextView textView, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(0, to);
        animator.setDuration(7500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int value = (Integer) animator.getAnimatedValue();
                Log.d("Value", "" + (value));

                // Maps the 0–100 progress to a head count using sum_total at each frame: with
                // sum_total 7, a value of 50 gives 3.5, truncated to 3, and 100 gives 7.
                int total_people = (int)(((float)value / 100) * sum_total);
                textView.setText(""+total_people);
            }
        });
        animator.start();
    }

    /**
     * Same behaviour as in MainActivity: back moves the task away and ends the whole app process.
     */
    public void onBackPressed()
    {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
