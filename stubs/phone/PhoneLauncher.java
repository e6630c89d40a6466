package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Stands in for the phone: boots the manifest's launcher activity under Robolectric as the home
 * screen does, then follows the steps in -Dphone.steps (";"-separated): tap:<text or id>,
 * type:<id or hint>=<text>, menu:<title>, back, wait:<ms>. After the start and after each step it
 * prints the screen (visible views with their texts) and saves it as target/phone/screen-N.png.
 * Run: mvn -B test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dphone.steps="tap:View an example"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    @Test
    public void run() throws Exception {
        Intent home = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(home);
        settle();
        show("start");
        for (String step : System.getProperty("phone.steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            step(step.trim());
            settle();
            show(step.trim());
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
            stack.clear();
        } else if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper until nothing new happens for a second (at most 15 s). */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = next != null && next.getComponent() != null;
            if (changed) start(next);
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
            while (!(view instanceof CompoundButton) && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.isEnabled()) {
                System.out.println("  (disabled: the tap does nothing)");
            } else if (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("type:")) {
            String[] parts = arg.split("=", 2);
            View view = find(screen(), parts[0], true);
            if (!(view instanceof EditText)) throw new AssertionError("no field: " + parts[0]);
            ((EditText) view).setText(parts[1]);
        } else if (step.startsWith("menu:")) {
            MenuBuilder menu = new MenuBuilder(top());
            top().onCreateOptionsMenu(menu);
            top().onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && arg.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    top().onOptionsItemSelected(menu.getItem(i));
                    return;
                }
            }
            throw new AssertionError("no menu item: " + arg);
        } else if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            else top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } else {
            throw new AssertionError("unknown step: " + step);
        }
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
