/*
 * Lets the user enter a tax object number and fetches its records from the server. The button
 * handler checks that the entered text is 18 characters long, wraps it in a JSON object under the
 * key nop, and starts an ambildata task. That task shows a progress dialog and POSTs the JSON with
 * Basic authentication to getlist.php under the base URL from the web string resource. It then
 * reads the whole reply and, on the UI thread, either reports a network error, opens datasppt with
 * the name, number and data array, or shows a toast for any other result.
 */
package com.pelsatec.pbbmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class utama extends Activity {
    EditText tnop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utama);
        instal();
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nop = tnop.getText().toString();
                // Only the length is checked, so 18 characters pass, for example 18 digits. Any
                // other length shows a toast and sends no request.
                if (nop.length() == 18){
                    JSONObject datalog = new JSONObject();
                    try {
                        datalog.put("nop", nop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new task is created on each tap because an AsyncTask instance can be
                    // executed only once.
                    ambildata ambil = new ambildata();
                    ambil.execute(datalog.toString());
                }else{
                    Toast.makeText(utama.this, "Nomor Objek Pajak Harus 18 Angka", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public void instal() {
        tnop = findViewById(R.id.editText);
    }
    /**
     * The fields are shared across the callbacks. response is written in doInBackground on a
     * worker thread and read in onPostExecute on the UI thread, which AsyncTask runs after the
     * background step returns.
     */
    private class ambildata extends AsyncTask<String, Void, Void>{
        HttpURLConnection client;
        String response;
        ProgressDialog progres;
        JSONObject jsonresponse=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progres = new ProgressDialog(utama.this);
            // Not cancelable, so the user cannot close it while the request runs; onPostExecute
            // dismisses it before looking at the reply.
            progres.setCancelable(false);
            progres.setMessage("Mengambil Data SPPT");
            progres.show();
        }

        @Override
        protected Void doInBackground(String... json) {
            // Only the first argument is used, since execute is called with a single JSON string.
            String jsonkir = json[0];
            String web = getResources().getString(R.string.web);
            try{
                URL url = new URL(web+"getlist.php");
                client = (HttpURLConnection) url.openConnection();
                client.setDoOutput(true);
                client.setDoInput(true);
                String userkey = getResources().getString(R.string.userkey);
                String passkey = getResources().getString(R.string.passkey);
                String loginkey = userkey + ":" + passkey;
                // Joins the userkey and passkey resources with a colon and Base64-encodes them.
                // NO_WRAP keeps the encoded value on one line, because a line break inside a
                // header value would corrupt the header.
                String basicAuth = "Basic " + Base64.encodeToString(loginkey.getBytes(), Base64.NO_WRAP);
                client.setRequestProperty("Authorization", basicAuth);
                client.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                client.setRequestMethod("POST");
                client.connect();
                OutputStreamWriter writer = new OutputStreamWriter(client.getOutputStream());
                writer.write(jsonkir);
                writer.flush();
                writer.close();
                // HttpURLConnection throws IOException here for HTTP error statuses, so a server
                // error ends in the same catch as a lost connection.
                InputStream input = client.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined without separators.
                // JSON parsing is unaffected, because newlines between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
                return null;
            } catch (IOException e){
                // Sentinel value that onPostExecute compares against to tell a network failure
                // apart from a server reply.
                response = "gagal";
                return null;
            } finally {
                client.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progres.dismiss();
            if (response.equals("gagal")){
                Toast.makeText(utama.this, "Mohon periksa Jaringan Internet Anda", Toast.LENGTH_LONG).show();
            }else{
                try {
                    // Expects an object with hasil. On sukses it also needs nama, nop and a data
                    // array, and any missing key jumps to the catch below.
                    jsonresponse = new JSONObject(response);
                    String hasil = jsonresponse.getString("hasil");
                    if (hasil.equals("sukses")){
                        String nama = jsonresponse.getString("nama");
                        String nop = jsonresponse.getString("nop");
                        Intent i = new Intent(utama.this,datasppt.class);
                        // The array travels as a string extra and is parsed again by datasppt.
                        i.putExtra("data", jsonresponse.getJSONArray("data").toString());
                        i.putExtra("nama",nama);
                        i.putExtra("nop",nop);
                        startActivity(i);
                    } else if (hasil.equals("nopsalah")){
                        Toast.makeText(utama.this, "Nomor Objek Pajak Yang Anda Masukan Tidak Terdaftar", Toast.LENGTH_LONG).show();
                    }else{
                        // Any other hasil value is shown to the user unchanged.
                        Toast.makeText(utama.this, hasil, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    // Malformed replies or missing keys are logged and reported to the user.
                    e.printStackTrace();
                    Toast.makeText(utama.this, "Data dari server tidak dapat dibaca", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
