/*
 * Stand-in for the device: starts the app in Robolectric, its host here. It creates Picasso's
 * provider as Android would, launches the manifest's launcher activity, lets the main looper run,
 * then prints what the screen shows. The app's files dir app/ is kept in target/device between
 * starts, as a device keeps its storage. Run by `mvn -B -q test -Pstart`, not by `mvn -B test`.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final File STORAGE = new File("target/device/app");

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File appFiles = context.getExternalFilesDir("/app/");
        copy(STORAGE, appFiles);
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("\n=== " + activity.getTitle() + " ===");
        print(activity.getWindow().getDecorView());
        copy(appFiles, STORAGE);
    }

    private static void print(View view) {
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
        } else if (view instanceof TextView) {
            if (view.isShown() && !(view instanceof Button)) {
                System.out.println("  " + ((TextView) view).getText());
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                System.out.println("Grid of " + ((RecyclerView) view).getAdapter().getItemCount() + " cards:");
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        to.mkdirs();
        for (int i = 0; files != null && i < files.length; i++) {
            Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
