/*
 * Drives the plug-in through one start-up sequence and prints every result, so a run's output
 * reads as a log. All steps share one Robolectric activity and one persistent folder. Device
 * helpers run first, then the local config and attributes, then the remote config, then text and
 * file downloads, and last two dialogs whose buttons are pressed through the shadow API. The order
 * matters: the remote load relies on attributes the local config set, and the quit dialog finishes
 * the activity, so it must come last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.evleto.tools.ClientConfig;
import com.evleto.tools.CommonJSONParser;
import com.evleto.tools.GameInfoManager;
import com.evleto.tools.HttpHelper;
import com.evleto.tools.ILSUpdateApkListener;
import com.evleto.tools.JSONParser;
import com.evleto.tools.UnityAndroidHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Example that does the Unity game's part, as its C# scripts call the plug-in at start-up.
 * Unity is the host and is not rebuilt: a plain Activity built by Robolectric stands for the
 * game's player activity, and a small ILSUpdateApkListener for the game's proxy.
 * Run by example/run (see README): -Dconfig is the local config file, -Dpersistent the persistent folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void run() throws Exception {
        // Sends Android Log output to the console, so the plug-in's own log lines appear between
        // the printed results.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The helper keeps this activity statically; the permission and brightness calls below act
        // on it.
        UnityAndroidHelper.init(activity);
        System.out.println("isEmulator: " + UnityAndroidHelper.isEmulator());
        String permission = Manifest.permission.CAMERA;
        System.out.println("CheckSelfPermission(" + permission + "): " + UnityAndroidHelper.CheckSelfPermission(permission));
        UnityAndroidHelper.RequestPermission(permission);
        // The shadow records the request instead of showing a system prompt, so the requested
        // permissions and request code can be printed.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("request reached the activity: " + Arrays.toString(request.requestedPermissions) + ", code " + request.requestCode);
        System.out.println("setScreenBrightness(128): " + UnityAndroidHelper.setScreenBrightness(128));
        // The brightness change is posted to the main looper; until it is idled the window still
        // reports its default of -1.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("window brightness: " + activity.getWindow().getAttributes().screenBrightness);

        // Both -Dpersistent and -Dconfig must be set, since new File(null) throws before anything
        // runs.
        File persistent = new File(System.getProperty("persistent"));
        persistent.mkdirs();
        // Init must come before LoadClientConfigLocal, because values such as {0:persistent_path}
        // are resolved from this folder.
        GameInfoManager.Init(persistent.getPath());
        String local = new String(Files.readAllBytes(new File(System.getProperty("config")).toPath()), "UTF-8");
        System.out.println("LoadClientConfigLocal: " + GameInfoManager.LoadClientConfigLocal(local));
        // Prints each key as GameInfoManager resolved it, so references like {0:host} show
        // expanded.
        printAttributes(local);
        // Keys missing from the config print as 0, 0 and false rather than failing.
        System.out.println("GetAttibuteInt(max_retries): " + GameInfoManager.GetAttibuteInt("max_retries")
                + ", GetAttibuteLong(cache_bytes): " + GameInfoManager.GetAttibuteLong("cache_bytes")
                + ", GetAttibuteBool(show_fps): " + GameInfoManager.GetAttibuteBool("show_fps"));

        String remoteUrl = GameInfoManager.GetAttibute("remote_config_url");
        String fileUrl = GameInfoManager.GetAttibute("file_url");
        // Only the ForSave attribute is written into the saved local file by the remote load;
        // session_id stays in memory.
        GameInfoManager.SetAttibuteForSave("last_example_run", "done");
        GameInfoManager.SetAttibute("session_id", "not saved");
        System.out.println("last_example_run = " + GameInfoManager.GetAttibute("last_example_run")
                + ", session_id = " + GameInfoManager.GetAttibute("session_id"));
        // On an HTTP error this is an empty string, and LoadClientConfigRemote("") returns null,
        // so the block below is skipped.
        String remote = HttpHelper.HttpGetString(remoteUrl);
        System.out.println("HttpGetString(" + remoteUrl + "): " + remote);
        ClientConfig clientConfig = GameInfoManager.LoadClientConfigRemote(remote);
        System.out.println("LoadClientConfigRemote: " + clientConfig);
        if (clientConfig != null) {
            // Reflection lists every public field of ClientConfig, so the printout follows the
            // class without naming fields here.
            for (Field field : ClientConfig.class.getFields()) {
                System.out.println("  " + field.getName() + " = " + field.get(clientConfig));
            }
            printAttributes(remote);
        }
        // The path comes from the local config's client_config_local attribute, and the remote
        // load writes the file there.
        File saved = new File(GameInfoManager.GetAttibute("client_config_local"));
        System.out.println("saved local config " + saved + ": "
                + (saved.isFile() ? new String(Files.readAllBytes(saved.toPath()), "UTF-8") : "(none)"));

        String text = HttpHelper.OkHttpGetString(remoteUrl);
        System.out.println("OkHttpGetString(" + remoteUrl + "): " + text);
        System.out.println("JSONParser.parse: " + JSONParser.parse(text));
        System.out.println("CommonJSONParser.parse: " + CommonJSONParser.parse(text));

        // The downloads folder need not exist beforehand; both download calls create it.
        File downloads = new File(persistent, "downloads");
        int http = HttpHelper.HttpGetFile(fileUrl, downloads.getPath(), "http_file");
        int okHttp = HttpHelper.OkHttpGetFile(fileUrl, downloads.getPath(), "okhttp_file");
        // File.length() is 0 for a file that was never written, so a failed download shows 0
        // bytes.
        System.out.println("HttpGetFile(" + fileUrl + "): " + http + ", " + new File(downloads, "http_file").length() + " bytes");
        System.out.println("OkHttpGetFile(" + fileUrl + "): " + okHttp + ", " + new File(downloads, "okhttp_file").length() + " bytes");
        // DeleteFile is an instance method, hence the new HttpHelper().
        System.out.println("DeleteFile(http_file): " + new HttpHelper().DeleteFile(downloads + "/http_file"));
        // downloads.list() is evaluated after the deletion, so it shows what remains.
        System.out.println("DeleteFilesInDir(" + downloads + "): " + HttpHelper.DeleteFilesInDir(downloads)
                + ", left: " + Arrays.toString(downloads.list()));

        // Pressing the positive button should run ReplaceApk while leaving the activity running.
        HttpHelper.ShowReplaceApkDialog(activity, "A new version is ready", "Update", new ILSUpdateApkListener() {
            public void ReplaceApk() {
                System.out.println("ILSUpdateApkListener.ReplaceApk ran");
            }
        });
        pressButton();
        // This dialog's button finishes the activity, so the final line should print true.
        HttpHelper.ShowAlertDialog(activity, "Please restart the game", "Quit");
        pressButton();
        System.out.println("activity finishing: " + activity.isFinishing());
    }

    /**
     * Re-parses the JSON only for its key list; broken JSON gives null and prints nothing.
     */
    private static void printAttributes(String json) {
        Map<String, Object> keys = JSONParser.parse(json);
        for (String key : keys == null ? Arrays.<String>asList() : keys.keySet()) {
            System.out.println("  attribute " + key + " = " + GameInfoManager.GetAttibute(key));
        }
    }

    private static void pressButton() {
        // Acts on the most recently shown dialog, so it must be called right after each Show call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click handling posted to the main looper before the next step reads its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
