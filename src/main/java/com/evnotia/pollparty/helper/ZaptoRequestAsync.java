package com.evnotia.pollparty.helper;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON object to the poll server's REST API in the background
 * and keeps the JSON reply; callers read it with getResponse() in onPostExecute().
 * The system property zapto.host (host:port), when set, points every request
 * at that host instead, keeping the path.
 */
public class ZaptoRequestAsync extends AsyncTask<JSONObject, Void, Void> {

    private final String url;
    private Object response;

    public ZaptoRequestAsync(String url) {
        this.url = url;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            String host = System.getProperty("zapto.host");
            if (host != null) {
                target = new URL(target.getProtocol() + "://" + host + target.getFile());
            }

            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = connection.getOutputStream();
            out.write(params[0].toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();

            response = new JSONObject(body.toString("UTF-8"));

        } catch (Exception e) {
            Log.e("ZaptoRequestAsync", "Request to " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public Object getResponse() {
        return response;
    }
}
