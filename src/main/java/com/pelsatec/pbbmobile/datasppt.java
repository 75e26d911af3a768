/*
 * Shows the tax records handed over by the previous screen. The name and number extras go into two
 * text views. The data extra, a JSON array string, becomes one map per object, and a SimpleAdapter
 * binds those maps to the list view using the listpajak row layout. The second button closes the
 * screen.
 */
package com.pelsatec.pbbmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class datasppt extends Activity {
    /**
     * Header labels filled once in instal from the name and number extras.
     */
    TextView tnama, tnop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datasppt);
        // instal must run after setContentView, because it looks up its views by id in that
        // layout.
        instal();
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads all three intent extras and sets the header texts first. If the data extra is not a
     * valid JSON array, the outer catch only logs it, so the headers stay filled but the list gets
     * no adapter.
     */
    public void instal() {
        Intent i = getIntent();
        String data = i.getStringExtra("data");
        String nama = i.getStringExtra("nama");
        String nop = i.getStringExtra("nop");
        tnama = findViewById(R.id.textView36);
        tnop = findViewById(R.id.textView35);
        tnama.setText(nama);
        tnop.setText(nop);
        try {
            JSONArray json = new JSONArray(data);
            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map;
            for (int a=0; a<json.length(); a++){
                map = new HashMap<String, String>();
                // A per-element catch skips one bad element. If any of the seven keys is missing,
                // getString throws before add, so only that map is dropped and the other rows
                // still show.
                try {
                    JSONObject sppt = json.getJSONObject(a);
                    map.put("tahun", sppt.getString("tahun"));
                    map.put("pbbpokok", sppt.getString("pbbpokok"));
                    map.put("denda", sppt.getString("denda"));
                    map.put("jumlah", sppt.getString("jumlah"));
                    map.put("kuranglebih", sppt.getString("kuranglebih"));
                    map.put("jatuhtempo", sppt.getString("jatuhtempo"));
                    map.put("status", sppt.getString("status"));
                    mylist.add(map);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // The key array and the view id array pair up by position: tahun fills textView11 and
            // status fills textView23. Both arrays must keep the same order and length.
            ListAdapter daftar = new SimpleAdapter(datasppt.this , mylist, R.layout.listpajak, new String[] {"tahun", "pbbpokok", "denda", "jumlah", "kuranglebih", "jatuhtempo", "status"}, new int[] {R.id.textView11, R.id.textView12, R.id.textView15, R.id.textView18, R.id.textView21, R.id.textView22, R.id.textView23});
            ListView daftarlist = findViewById(R.id.listView);
            daftarlist.setAdapter(daftar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
