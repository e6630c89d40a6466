/*
 * Runs the app under Robolectric as a scripted phone: run sets up Wi-Fi, location, Bluetooth and
 * BLE units from system properties, launches the launcher activity, then calls step, settle and
 * show for each non-empty step. The stack list of activity controllers serves as the back stack:
 * start pushes or reuses entries, settle starts the activities the app asked for, removes
 * finishing ones and resumes the one below, and top and screen read its last entry. Permission and
 * Bluetooth-enable requests that settle collects wait in requests until an allow or deny step
 * answers the newest one.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import unitble.UnitBle;

/**
 * Stands in for the phone: boots the manifest's launcher activity under Robolectric as the home
 * screen does, then follows the steps in -Dphone.steps (";"-separated, "\\;" for a ";" in a text):
 * tap:<text or id>[#n], type:<id, hint or label>=<text>, menu:<title>, up, back, allow, deny,
 * wifi:<ssid>, scan:<text>, wait:<ms>. The phone: -Dphone.wifi=<ssid> (the network it is on),
 * -Dphone.bt=on, -Dphone.ble=<name>[,<name>] (units of stubs/unit-ble in range),
 * -Dphone.paired=<name>; location is on. After the start and after each step it prints the screen
 * (visible views with their texts) and saves it as target/phone/screen-N.png.
 * Run: mvn -B test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dphone.steps="tap:View an example"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What the app waits on the user for: a permission request, or a request to switch Bluetooth on. */
    private final ArrayList<Intent> requests = new ArrayList<>();
    private int shot;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        wifi(System.getProperty("phone.wifi", ""));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled("on".equals(System.getProperty("phone.bt")));
        int address = 0;
        for (String name : System.getProperty("phone.ble", "").split(",")) {
            if (!name.isEmpty()) unit(name, ++address).advertise(new byte[] {0x2f, 0x00}, -60);
        }
        for (String name : System.getProperty("phone.paired", "").split(",")) {
            if (!name.isEmpty()) unit(name, ++address).paired();
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show("start");
        for (String step : System.getProperty("phone.steps", "").split("(?<!\\\\);")) {
            step = step.trim().replace("\\;", ";");
            if (step.isEmpty()) continue;
            step(step);
            settle();
            show(step);
        }
    }

    /** A unit of stubs/unit-ble, seeing the same networks as the access-point stand-in. */
    private static UnitBle unit(String name, int address) throws Exception {
        return new UnitBle(RuntimeEnvironment.getApplication(), name, String.format("AA:BB:CC:00:00:%02X", address))
                .network("HomeNet", 3, 6, 206).network("CafeOpen", 0, 1, 184);
    }

    private static void wifi(String ssid) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static boolean asksBluetooth(Intent request) {
        return BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Starts a screen as the phone does: CLEAR_TASK empties the stack; an existing screen of that
     * class gets the intent (CLEAR_TOP with SINGLE_TOP, or launch mode singleTask: the screens
     * above it finish; SINGLE_TOP or singleTop: when it is on top); otherwise a new one goes on top.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        int flags = intent.getFlags();
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // singleInstance is treated like singleTask within this one stack, whereas Android gives a
        // singleInstance activity a task of its own.
        boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) existing = i;
        }
        // Here this flag empties the stack on its own, unlike Android, where
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
            stack.clear();
        } else if (existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask || singleTop && existing == stack.size() - 1)) {
            boolean wasTop = existing == stack.size() - 1;
            while (stack.size() > existing + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
            if (singleTop) {
                stack.get(existing).newIntent(intent);
                if (!wasTop) stack.get(existing).restart().resume();
                return;
            }
            stack.remove(existing).pause().stop().destroy();
        } else if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Runs the main looper, its clock moving with real time, until nothing new happens for a
     * second (at most 15 s).
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = next != null && next.getComponent() != null;
            if (changed) start(next);
            else if (next != null && (asksBluetooth(next) || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))) requests.add(next);
            if (!stack.isEmpty()) {
                for (Intent request : new ArrayList<>(requests)) { // with Bluetooth on, the system says yes at once
                    if (asksBluetooth(request) && BluetoothAdapter.getDefaultAdapter().isEnabled() && requests.remove(request)) {
                        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, null);
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    Activity gone = stack.remove(i).pause().stop().destroy().get();
                    if (wasTop && !stack.isEmpty()) {
                        // A screen that set a result hands it to the one below, as the phone does.
                        if (shadowOf(gone).getResultIntent() != null) shadowOf(top()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (stack.isEmpty()) return;
            if (changed) quietSince = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void step(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View view = find(screen(), arg, false);
            if (view == null) throw new AssertionError("nothing to tap: " + arg);
            while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.isEnabled()) {
                System.out.println("  (disabled: the tap does nothing)");
            } else if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("type:")) {
            String[] parts = arg.split("=", 2);
            View view = find(screen(), parts[0], true);
            View label = view == null ? find(screen(), parts[0], false) : null;
            if (label != null && label.getParent() instanceof ViewGroup) view = field((ViewGroup) label.getParent());
            if (!(view instanceof EditText)) throw new AssertionError("no field: " + parts[0]);
            ((EditText) view).setText(parts[1]);
        } else if (step.startsWith("menu:")) {
            // the panel calls reach the items and the handlers of the screen's fragments too
            MenuBuilder menu = new MenuBuilder(top());
            top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && arg.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                    return;
                }
            }
            throw new AssertionError("no menu item: " + arg);
        } else if (step.equals("up")) {
            ActionBar bar = top() instanceof AppCompatActivity ? ((AppCompatActivity) top()).getSupportActionBar() : null;
            if (bar == null || (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0) throw new AssertionError("no Up arrow");
            top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new ActionMenuItem(top(), 0, android.R.id.home, 0, 0, "Up"));
        } else if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Dialog.cancel closes even a dialog made non-cancelable, which Android's back key
            // would leave open.
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            else top().onBackPressed();
        } else if (step.equals("allow") || step.equals("deny")) {
            if (requests.isEmpty()) throw new AssertionError("nothing is asked");
            // the system answers each request as the result of the activity that the app started for it
            Intent request = requests.remove(requests.size() - 1), answer = null;
            boolean allow = step.equals("allow");
            if (asksBluetooth(request)) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(allow);
            } else {
                String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[permissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            }
            shadowOf(top()).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        } else if (step.startsWith("wifi:")) {
            wifi(arg);
        } else if (step.startsWith("scan:")) {
            ZXingScannerView.ResultHandler scanner = top() instanceof ZXingScannerView.ResultHandler
                    ? (ZXingScannerView.ResultHandler) top() : scanner(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
            if (scanner == null) throw new AssertionError("no scanner on this screen");
            if (top().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("  (the camera is not allowed: nothing is scanned)");
            } else {
                scanner.handleResult(new Result(arg, null, null, BarcodeFormat.QR_CODE));
            }
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } else {
            throw new AssertionError("unknown step: " + step);
        }
    }

    /** The shown fragment, or child fragment, that takes the camera's scans. */
    private static ZXingScannerView.ResultHandler scanner(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (!f.isVisible()) continue;
            if (f instanceof ZXingScannerView.ResultHandler) return (ZXingScannerView.ResultHandler) f;
            ZXingScannerView.ResultHandler child = scanner(f.getChildFragmentManager().getFragments());
            if (child != null) return child;
        }
        return null;
    }

    /** The first shown field in a row (the field beside a label). */
    private static View field(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.isShown() && child instanceof EditText) return child;
            View inner = child instanceof ViewGroup ? field((ViewGroup) child) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * The shown view whose text (or, for fields, hint) or id name is the given one: the first, or
     * the n-th for "what#n".
     */
    private View find(View root, String what, boolean field) {
        int n = 1;
        if (what.matches(".*#\\d+")) {
            n = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
            what = what.substring(0, what.lastIndexOf('#'));
        }
        ArrayList<View> found = new ArrayList<>();
        find(root, what, field, found);
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private void find(View view, String what, boolean field, ArrayList<View> found) {
        if (!view.isShown()) return;
        if (view.getId() != View.NO_ID && what.equals(idName(view))) {
            found.add(view);
            return;
        }
        if (view instanceof TextView && (!field || view instanceof EditText)) {
            TextView text = (TextView) view;
            if (what.equalsIgnoreCase(text.getText().toString().trim())
                    || field && text.getHint() != null && what.equalsIgnoreCase(text.getHint().toString())) {
                found.add(view);
                return;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), what, field, found);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void show(String title) throws Exception {
        System.out.println("==== " + title + " -> " + (stack.isEmpty() ? "(no screen)" : top().getClass().getSimpleName()));
        if (stack.isEmpty()) return;
        StringBuilder out = new StringBuilder();
        print(top().getWindow().getDecorView(), 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  [dialog]\n");
            print(dialog.getWindow().getDecorView(), 1, out);
        }
        if (!requests.isEmpty()) {
            Intent request = requests.get(requests.size() - 1);
            out.append("  [the phone asks: ").append(asksBluetooth(request) ? "turn Bluetooth on"
                    : "allow " + String.join(", ", request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append("? allow / deny]\n");
        }
        System.out.print(out);
        View root = screen();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/phone/screen-" + (shot++) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("  (saved " + file + ")");
        }
    }

    /** Shown views that carry a text or an id, indented by depth. */
    private void print(View view, int depth, StringBuilder out) {
        if (!view.isShown()) return;
        String id = view.getId() != View.NO_ID ? idName(view) : null;
        String text = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            text = tv.getText().length() > 0 ? "\"" + tv.getText() + "\"" : tv.getHint() != null ? "(" + tv.getHint() + ")" : null;
            if (view instanceof CompoundButton) text = (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") + (text == null ? "" : " " + text);
            if (!view.isEnabled()) text += " (disabled)";
        }
        boolean line = text != null || (id != null && !(view.getParent() instanceof AbsListView));
        if (line) {
            out.append("  ".repeat(depth + 1)).append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null) out.append(' ').append(text);
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line ? depth + 1 : depth, out);
            }
        }
    }
}
