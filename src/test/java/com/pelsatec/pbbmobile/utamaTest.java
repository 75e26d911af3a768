/*
 * Drives utama, the launcher activity, against a Python script started as a separate process
 * before every test and stopped after it. Each lookup types a NOP into editText and clicks button.
 * lookUp then waits for the background work to end and drains the main looper, so the progress
 * dialog, the toast and any started activity can be checked. A found NOP opens datasppt with its
 * rows, other replies give a toast, and a failed connection gives the network message.
 */
package com.pelsatec.pbbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs utama against the stand-in of the web service, stubs/getlist.py, which each test starts. */
@RunWith(RobolectricTestRunner.class)
public class utamaTest {
    Process server;
    utama screen;

    @Before
    public void start() throws Exception {
        // Error output goes to the test's own stderr, and the blocking readLine waits for the
        // script's first printed line as the sign it is ready.
        server = new ProcessBuilder("python3", "stubs/getlist.py").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Building the activity from the launch intent also checks that the manifest makes utama
        // the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelsatec.pbbmobile");
        assertEquals(utama.class.getName(), launch.getComponent().getClassName());
        screen = Robolectric.buildActivity(utama.class, launch).setup().get();
    }

    @After
    public void stop() throws Exception {
        // waitFor lets the process end fully before the next test starts another.
        server.destroy();
        server.waitFor();
    }

    void type(String nop) {
        ((EditText) screen.findViewById(R.id.editText)).setText(nop);
        screen.findViewById(R.id.button).performClick();
    }

    /** Types the NOP, taps the button, waits for the reply and checks the progress dialog around it. */
    void lookUp(String nop) throws Exception {
        type(nop);
        ProgressDialog progres = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progres.isShowing());
        assertEquals("Mengambil Data SPPT", shadowOf(progres).getMessage().toString());
        // The countdown is queued on AsyncTask's serial executor, so it runs only after the work
        // queued there before it finishes, and 20 seconds bounds a reply that hangs.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Results posted back to the main thread run only when its looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progres.isShowing());
    }

    @Test
    public void knownNopOpensItsYears() throws Exception {
        lookUp("327301000100100010");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(datasppt.class.getName(), started.getComponent().getClassName());
        assertEquals("327301000100100010", started.getStringExtra("nop"));
        JSONArray data = new JSONArray(started.getStringExtra("data"));
        // Index 1 is the second yearly row in the reply.
        assertEquals("144100", data.getJSONObject(1).getString("jumlah"));
        assertEquals("BELUM LUNAS", data.getJSONObject(1).getString("status"));

        datasppt shown = Robolectric.buildActivity(datasppt.class, started).setup().get();
        assertEquals("SITI AMINAH", dataspptTest.text(shown.getWindow().getDecorView(), R.id.textView36));
        assertEquals(2, ((ListView) shown.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void otherRepliesShowAToast() throws Exception {
        lookUp("327301000100100011");
        assertEquals("Nomor Objek Pajak Yang Anda Masukan Tidak Terdaftar", ShadowToast.getTextOfLatestToast());
        // Eighteen characters pass the local length check, so this NOP is sent and the message
        // comes from the reply.
        lookUp("32730100010010001x");
        assertEquals("NOP harus terdiri dari 18 digit angka", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void nopOfOtherLengthIsRefusedUnsent() {
        // Seventeen digits are refused before sending, so no progress dialog is ever shown.
        type("32730100010010001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nomor Objek Pajak Harus 18 Angka", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noServerAsksToCheckTheNetwork() throws Exception {
        // With the process gone the request cannot connect, and stop runs again in @After.
        stop();
        lookUp("327301000100100010");
        assertEquals("Mohon periksa Jaringan Internet Anda", ShadowToast.getTextOfLatestToast());
    }
}
