/*
 * Shows one yes/no poll question, sends the player's vote to a remote server, then opens
 * ResultActivity. On creation it gets a player id, either from preferences or by asking the server
 * to create one. It then shows a one-time intro dialog, paints a random background, requests a
 * question, loads a banner ad and, when needed, fetches the interstitial rate that ResultActivity
 * later reads from ZaptoGlobals. Each server call builds a JSON object with an action field and
 * sends it through ZaptoRequestAsync, whose callback parses the response and updates fields or the
 * screen. Voting only works once a question id has arrived, and each screen sends at most one
 * vote.
 */
package com.evnotia.pollparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnotia.pollparty.helper.ZaptoGlobals;
import com.evnotia.pollparty.helper.ZaptoRequestAsync;

import org.json.JSONObject;

public class MainActivity extends Activity {

    Context context;
    /**
     * Copied into ZaptoGlobals.player_id; 0 means no player has been stored yet.
     */
    int player_id = 0;
    /**
     * Stays 0 until the getQuestion response arrives, and setQuestion ignores taps while it is 0.
     */
    int question_id = 0;
    AdView adView;
    /**
     * Set before the vote is sent, so repeated taps send only one vote; it is cleared only if
     * building the request throws.
     */
    boolean hasSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // Runs first so that a stored player id reaches ZaptoGlobals at once; a newly created id
        // only arrives later, in the request callback.
        createPlayerIfNotExist();

        doIntro();

        //Add Some Color To The Background
        LinearLayout mainLayout = findViewById(R.id.layoutMain);
        mainLayout.setBackgroundColor(ZaptoGlobals.getRandomColor());

        //Get New Question
        final TextView textQuestion = findViewById(R.id.question);

        getQuestion(textQuestion);

        loadAds();

        // The rate is fetched only while ZaptoGlobals reports no interstitial; the result lands in
        // ZaptoGlobals.interstitialRate for ResultActivity to use.
        if(!ZaptoGlobals.hasInterstitial){
            Log.d("onCreate()","Getting interstitial rate.");
            Log.d("onCreate()",""+ZaptoGlobals.interstitialRate);
            getInterstitialRate();
        }

        // Counts questions shown; ResultActivity switches to RelaxActivity once this passes 10 and
        // then resets it.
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
     * Asks the server for a question; the response must hold question and id, which fill the text
     * view and question_id. A parse error is only printed and leaves question_id unchanged, so
     * voting stays disabled if it was still 0.
     */
    public void getQuestion(final TextView textQuestion) {

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "getQuestion");
            Log.d("", jsonObj.toString());

            ZaptoRequestAsync task = new ZaptoRequestAsync("http://www.pollgames.example/pollparty") {
                @Override
                public void onPostExecute(Void result) {
                    try {
                        Log.d("ZaptoRequestAsync", "getQuestion");
                        JSONObject jsonResponse = (JSONObject) getResponse();

                        String question = jsonResponse.getString("question");

                        question_id = jsonResponse.getInt("id");
                        textQuestion.setText(question);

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

    /**
     * Click handler that receives the tapped view; the view's tag decides which vote is sent.
     */
    public void setQuestion(View v) {

        if (question_id != 0) {

            if (!hasSent) {

                //Don't Send Request Again After Already Sent
                hasSent = true;

                // The tag must be a numeric string: 1 means yes and any other number means no,
                // sent as yes/no counts of 1 and 0.
                int tag = Integer.parseInt((String) v.getTag());

                try {

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("action", "setQuestion");
                    jsonObj.put("question_id", question_id);
                    jsonObj.put("player_id", ZaptoGlobals.player_id);

                    if (tag == 1) {
                        jsonObj.put("yes", 1);
                        jsonObj.put("no", 0);
                    } else {
                        jsonObj.put("yes", 0);
                        jsonObj.put("no", 1);
                    }

                    Log.d("", jsonObj.toString());

                    ZaptoRequestAsync task = new ZaptoRequestAsync("http://www.pollgames.example/pollparty") {
                        @Override
                        public void onPostExecute(Void result) {
                            try {
                                Log.d("ZaptoRequestAsync", "sendQuestion");
                                Intent intent = new Intent(context, ResultActivity.class);
                                intent.putExtra("question_id", question_id);
                                startActivity(intent);
                                // Navigation only happens after the vote request completes;
                                // finish() removes this screen so back cannot return to an
                                // answered question.
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    task.execute(jsonObj);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Lets the player tap again when the request could not even be built.
                    hasSent = false;
                }
            }
        }
    }

    /**
     * Reads the saved player id; if it is 0, asks the server to create an android player with an
     * empty name and saves the returned id in the callback. Until that callback runs, player_id
     * and ZaptoGlobals.player_id stay 0.
     */
    public void createPlayerIfNotExist() {

        //Check User Shared Preferences
        final SharedPreferences sharedPref =
                getSharedPreferences("com.evnotia.pollparty.user", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPref.edit();

        player_id = sharedPref.getInt("player_id", 0);
        ZaptoGlobals.player_id = player_id;

        if (player_id == 0) {

            Log.d("", "Player doesn't exist.");

            try {

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("action", "createPlayer");
                jsonObj.put("name", "");
                jsonObj.put("system", "android");

                Log.d("", jsonObj.toString());

                new ZaptoRequestAsync("http://www.pollgames.example/pollparty") {
                    @Override
                    public void onPostExecute(Void result) {
                        try {

                            Log.d("ZaptoRequestAsync", "custom onPostExecute()");
                            JSONObject jsonResponse = (JSONObject) getResponse();
                            Log.d("Response", jsonResponse.toString());

                            player_id = jsonResponse.getInt("player_id");
                            ZaptoGlobals.player_id = player_id;

                            editor.putInt("player_id", player_id);
                            // commit() writes synchronously, so the new id is stored before the
                            // process can be killed, for example by onBackPressed.
                            editor.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(jsonObj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("", "Player already exists. ID: " + player_id);
        }
    }

    /**
     * Fetches this game's settings and stores the interstitial field in ZaptoGlobals, where
     * ResultActivity uses it as a percentage threshold. On failure the previous rate stays in
     * place.
     */
    public void getInterstitialRate() {
        try {

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("action", "getSettings");
            jsonRequest.put("game","pollparty");

            ZaptoRequestAsync task = new ZaptoRequestAsync("http://www.pollgames.example/settings135") {
                @Override
                public void onPostExecute(Void result) {
                    try {
                        Log.d("ZaptoRequestAsync", "custom onPostExecute()");
                        JSONObject jsonResponse = (JSONObject) getResponse();
                        ZaptoGlobals.interstitialRate = jsonResponse.getInt("interstitial");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            task.execute(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the intro only on first launch: the intro_main flag is saved as 1 before the dialog
     * appears, so the intro never returns, even if it is dismissed without a tap.
     */
    private void doIntro() {

        //Check if intro has been shown.
        final SharedPreferences sharedPref = getSharedPreferences(
                "com.zapto.whatsmyprice.user", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        int count = sharedPref.getInt("intro_main", 0);

        if (count == 0) {

            //Save the shared preferences
            editor.putInt("intro_main", 1);
            editor.commit();

            //Setup the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View view = inflater.inflate(R.layout.intro_main, null);
            builder.setView(view);
            // The button simply closes the dialog; its handler only logs.
            builder.setPositiveButton("Let's play!",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d("", "Ok");
                        }
                    }
            );

            //Create the dialog.
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void loadAds(){
        // Look up the AdView as a resource and load a request.
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the base call, while resume restarts it after the base call.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back ends the app instead of returning to an earlier screen: the task moves to the
     * background and the process is killed; System.exit runs only if the kill has not already
     * stopped it.
     */
    public void onBackPressed()
    {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
