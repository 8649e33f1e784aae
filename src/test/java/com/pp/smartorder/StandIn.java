package com.pp.smartorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helper: runs the backend stand-in (java stubs/SmartOrderServer.java PORT) once per test run, points
 * Config.get_url at it, registers shops on it and lets the app's AsyncTasks finish.
 */
final class StandIn {
    static String root;
    static String id, username, password;
    private static Process process;
    private static BufferedReader console;
    private static int shops;

    /** Starts the stand-in if needed and points the app at it. */
    static synchronized void start() throws Exception {
        if (process == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/SmartOrderServer.java", "" + port).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            console = new BufferedReader(new InputStreamReader(process.getInputStream()));
            root = "http://127.0.0.1:" + port;
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 300) throw e;
                    Thread.sleep(100);
                }
            }
        }
        Config.get_url = root + "/counter/acts.php?";
    }

    /** Registers a new shop, reads its credentials from the stand-in's console and stores its login as SplashActivity does. */
    static void signIn() throws Exception {
        register();
        JSONObject login = get("action=franchise_login&franchise_username=" + username + "&franchise_password=" + password);
        id = login.getString("franchise_id");
        new DBHelper(RuntimeEnvironment.getApplication()).insertLogin(id, login.getString("franchise_name"),
                login.getString("franchise_address"), username, password, login.getString("franchise_login_type"));
    }

    /** Registers a new shop and reads its credentials from the console. */
    static synchronized void register() throws Exception {
        start();
        username = "98765" + String.format("%05d", ++shops);
        get("action=franchise_registration&franchise_name=Shop+" + shops + "&franchise_office_contact=" + username
                + "&franchise_contact_person1=Owner&franchise_office_email=o%40shop.in&franchise_address=Main+Road");
        for (String line; (line = console.readLine()) != null; ) {
            if (line.startsWith("registered ") && line.contains("username=" + username + " ")) {
                password = line.substring(line.indexOf("password=") + 9).trim();
                return;
            }
        }
    }

    /** Asks the stand-in directly, as the app would. */
    static JSONObject get(String query) throws Exception {
        return new JSONObject(new JSONParser().doGetRequest(Config.get_url + query));
    }

    static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "utf-8");
    }

    /** Runs the main looper until no AsyncTask is left running or queued. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }
}
