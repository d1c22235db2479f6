/*
 * Stand-in for the device's hosting of activities under Robolectric, not part of the program:
 * the start. It launches the program as the device's launcher would, prints the tabs and the
 * rows of the current tab, and writes what the window shows to target/launch.png.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();

		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++)
		{
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("tab " + i + ": " + title.getText());
		}
		ViewGroup content = (ViewGroup) ((ActivityGroup) main).getCurrentActivity().findViewById(android.R.id.content);
		ListView rows = (ListView) content.getChildAt(0);
		System.out.println("current tab's rows:");
		for (int i = 0; i < rows.getCount(); i++)
		{
			System.out.println("  " + rows.getItemAtPosition(i));
		}

		View window = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window drawn to target/launch.png");
	}
}
