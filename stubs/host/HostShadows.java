/*
 * Stand-in for the device's hosting of activities under Robolectric, not part of the program.
 * Robolectric's own shadows of TabHost, TabSpec, TabActivity and ActivityGroup keep a list of
 * specs and start nothing, and the real LocalActivityManager needs a system context that the
 * host lacks. These shadows let the framework's TabHost run and start each tab's activity with
 * Robolectric's ActivityController, as the device's activity manager would.
 */
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows
{
	/** The real TabHost runs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	/** The real TabSpec runs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	/** The real TabActivity runs. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity
	{
	}

	/** The real ActivityGroup runs. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity
	{
	}

	/** Starts each tab's activity once, and destroys them all with the group. */
	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager
	{
		private final Map<String, ActivityController<? extends Activity>> started =
				new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent)
		{
			currentId = id;
			// An id that was started before gets its first activity back and the new intent is
			// ignored; the real LocalActivityManager compares the intents and may restart the
			// activity or hand it the new intent.
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null)
			{
				try
				{
					controller = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalArgumentException(e);
				}
				started.put(id, controller);
				controller.create().start().resume();
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id)
		{
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity()
		{
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId()
		{
			return currentId;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing)
		{
			for (ActivityController<? extends Activity> controller : started.values())
			{
				controller.pause().stop().destroy();
			}
			started.clear();
			currentId = null;
		}
	}
}
