/*
 * Drives the whole program under Robolectric through the main SimpleListViewActivity and the tab
 * activities it hosts, pressing menus, dialogs and list rows as a user would. It then checks rows,
 * toasts, the notification and the XML files left in the app's files folder. The helpers share two
 * fields: app, set before each test, and main, which start() replaces. A test that restarts the
 * program first destroys main so that its tabs are written, and then calls start() again. Static
 * Global fields survive from one test to the next, so resetSharedState puts them back first.
 */
package com.dratefen.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest
{
	private Application app;
	/**
	 * Points at the controller of the latest start; pause().stop().destroy() on it ends that run
	 * of the program and its tabs.
	 */
	private ActivityController<SimpleListViewActivity> main;

	@Before
	public void resetSharedState()
	{
		app = RuntimeEnvironment.getApplication();
		// Global's fields outlive one test in Robolectric's class loader
		Global.is_modified = false;
		// Without this reset, a test that sets hideAfterCopy to true would make taps in every
		// later test finish the tab.
		Global.is_modified_Response = true;
		Global.hideAfterCopy = false;
		Global.mainListViewPosition = -1;
	}

	private TabActivity start()
	{
		// setup() runs create, start and resume, so the first tab and its list are already built
		// when this returns.
		main = Robolectric.buildActivity(SimpleListViewActivity.class).setup();
		return current();
	}

	private TabActivity current()
	{
		// TabActivity here is the program's own class of this package, not
		// android.app.TabActivity. It is the activity of the tab that is shown now.
		return (TabActivity) main.get().getCurrentActivity();
	}

	private static ListView list(TabActivity tab)
	{
		// Expects the list to be the only view the tab activity sets as its content.
		return (ListView) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<String> rows(TabActivity tab)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(tab).getCount(); i++)
		{
			// Reads the adapter's items rather than the shown rows, so rows that are off screen
			// count too.
			rows.add((String) list(tab).getItemAtPosition(i));
		}
		return rows;
	}

	private static void idle()
	{
		// Runs the work posted to the main thread, so that a dialog's click handler has finished
		// before the test asserts on its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Chooses the menu item, types text into the dialog it opens (if given) and presses its first button. */
	private static void answer(TabActivity tab, int itemId, String text)
	{
		// Pass null for dialogs that only ask for a confirmation, such as delete_itm; otherwise
		// the dialog's view must be an EditText.
		shadowOf(tab).clickMenuItem(itemId);
		if (text != null)
		{
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		}
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private String toast()
	{
		// Expects the toast's own view to be a layout whose first child is the text.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	private File file(String tab)
	{
		// A tab's file is the prefix, then the tab name, then ".xml"; tab "Work" maps to
		// Global.filePrefix + "Work.xml".
		return new File(app.getFilesDir(), Global.filePrefix + tab + ".xml");
	}

	private String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	private void write(String name, String xml) throws IOException
	{
		Files.write(new File(app.getFilesDir(), name).toPath(), xml.getBytes(UTF_8));
	}

	private String tabTitle(int index)
	{
		TabWidget tabs = main.get().getTabWidget();
		return ((TextView) tabs.getChildTabViewAt(index).findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void everyFieldOfRNamesABuiltResourceOfThatTypeAndName() throws Exception
	{
		Resources res = app.getResources();
		// Looks at every nested class of R, such as string or drawable, and at every static field
		// of each.
		for (Class<?> type : R.class.getClasses())
		{
			for (Field field : type.getFields())
			{
				int id = field.getInt(null);
				// The field name is the failure message, so a failing assert names the resource;
				// R.drawable.pic_3 must resolve to type "drawable" and entry "pic_3".
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(field.getName(), res.getResourceEntryName(id));
			}
		}
	}

	@Test
	public void startShowsTheFirstTabWithItsHelpLineTheMenuAndTheNotification()
	{
		TabActivity tab = start();
		assertEquals(1, main.get().getTabWidget().getTabCount());
		assertEquals("Clipboard", tabTitle(0));
		assertEquals(Arrays.asList(app.getString(R.string.newXML)), rows(tab));

		// a long press on the tab's header opens the menu with the item actions off
		main.get().getTabWidget().getChildTabViewAt(0).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(app.getString(R.string.Insert), menu.getAdapter().getItem(0).toString());
		assertFalse(((MenuItem) menu.getAdapter().getItem(2)).isEnabled());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(Global.NOTIFICATION_ID);
		// The notification's RemoteViews are applied to a throwaway parent, giving real views
		// whose title can be read.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("my Clipboard", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
	}

	@Test
	public void insertTypeModifyAndRemoveItems()
	{
		TabActivity tab = start();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "copied"));
		// The inserted text comes from the primary clip set just above, and the toast quotes it.
		shadowOf(tab).clickMenuItem(R.id.insert_itm);
		assertEquals("Inserted: copied", toast());
		answer(tab, R.id.New_itm, "typed");
		// New items are appended after the help row, in the order they were added.
		assertEquals(Arrays.asList(app.getString(R.string.newXML), "copied", "typed"), rows(tab));

		// Row 1 holds "copied" at this point, so the modify turns it into "changed"; the delete
		// that follows then removes the help row at 0.
		list(tab).getChildAt(1).showContextMenu();
		answer(tab, R.id.modify_itm, "changed");
		list(tab).getChildAt(0).showContextMenu();
		answer(tab, R.id.delete_itm, null);
		assertEquals(Arrays.asList("changed", "typed"), rows(tab));
		assertEquals(app.getString(R.string.removedMsg), toast());
	}

	@Test
	public void aTappedItemIsCopiedAndHidesTheProgramWhenSoSet()
	{
		TabActivity tab = start();
		// A tap copies the row's text to the clipboard; the tab stays open while hideAfterCopy is
		// false.
		list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(app.getString(R.string.newXML), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copiedInClipboard), toast());
		assertFalse(tab.isFinishing());

		Global.hideAfterCopy = true;
		list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void changesAreSavedEncodedOnAYesToTheExitPromptAndLoadedAtTheNextStart() throws IOException
	{
		TabActivity tab = start();
		// The non-ASCII letter shows that the text survives the round trip through the file, which
		// is marked as encoded.
		answer(tab, R.id.New_itm, "kept é");
		tab.onBackPressed();
		assertEquals(app.getString(R.string.listChangedMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(tab.isFinishing());
		assertTrue(read(file("Clipboard")).contains("<encoded>true</encoded>"));
		// The program is closed before the next start, so the rows then come back from the file
		// alone.
		main.pause().stop().destroy();

		assertEquals(Arrays.asList(app.getString(R.string.newXML), "kept é"), rows(start()));
	}

	@Test
	public void aNoToTheExitPromptKeepsTheFileAsItWas() throws IOException
	{
		TabActivity tab = start();
		// The file already exists right after the first start, since read would throw otherwise.
		String before = read(file("Clipboard"));
		answer(tab, R.id.New_itm, "dropped");
		shadowOf(tab).clickMenuItem(R.id.exit_itm);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is already gone while the exit prompt is still open, before it is
		// answered.
		assertNull(shadowOf(nm).getNotification(Global.NOTIFICATION_ID));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(tab.isFinishing());
		main.pause().stop().destroy();
		assertEquals(before, read(file("Clipboard")));
	}

	@Test
	public void closingTheProgramSavesAChangedTabWithoutAsking() throws IOException
	{
		answer(start(), R.id.New_itm, "unsaved");
		// No dialog is answered here: destroying the program writes the changed tab by itself.
		main.pause().stop().destroy();
		assertEquals(Arrays.asList(app.getString(R.string.newXML), "unsaved"), rows(start()));
	}

	@Test
	public void aNewTabTakesTheChosenPictureAndANameInUseIsRefused() throws IOException
	{
		TabActivity tab = start();
		answer(tab, R.id.new_tab, "Work");
		ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
		// The picture picker is started with request code 1. The test then runs it on its own and
		// hands its result back to the tab by hand.
		assertEquals(1, request.requestCode);
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, request.intent).setup().get();
		GridView pictures = (GridView) grid.findViewById(R.id.grid_view);
		// Position 2 indexes mThumbIds[2], so the new tab's icon must be pic_3, and its file
		// records that resource name rather than the numeric id.
		pictures.performItemClick(pictures.getChildAt(2), 2, 2);
		assertTrue(grid.isFinishing());
		shadowOf(tab).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

		assertEquals("Work", main.get().getTabHost().getCurrentTabTag());
		assertEquals("Work", tabTitle(1));
		ImageView icon = (ImageView) main.get().getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.icon);
		assertEquals(R.drawable.pic_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(read(file("Work")).contains("<TabPicResName>pic_3</TabPicResName>"));
		// A new tab starts with no rows, not even the help row of the first tab.
		assertEquals(Arrays.asList(), rows(current()));

		answer(current(), R.id.new_tab, "Work");
		assertEquals(app.getString(R.string.msgErrTabAlreadyExist), toast());
		// A refused name starts no picture picker.
		assertNull(shadowOf(current()).getNextStartedActivityForResult());
	}

	@Test
	public void aTabNameIsRefusedWhenEmptyWithALeadingDigitOrASlash()
	{
		TabActivity tab = start();
		// Each refusal has its own message: empty, starting with a digit (checked through rename
		// here), or containing a slash; no tab is added.
		answer(tab, R.id.new_tab, "");
		assertEquals(app.getString(R.string.msgerrtabempty), toast());
		answer(tab, R.id.rename_tab, "1st");
		assertEquals(app.getString(R.string.msgerrTabName), toast());
		answer(tab, R.id.new_tab, "a/b");
		assertEquals(app.getString(R.string.msgerrTabName1), toast());
		assertNull(shadowOf(tab).getNextStartedActivityForResult());
		assertEquals(1, main.get().getTabWidget().getTabCount());
	}

	@Test
	public void aTabRenamedTwiceKeepsItsItemsUnderTheLastNameAndItsHeaderRecordsThatName() throws IOException
	{
		TabActivity tab = start();
		answer(tab, R.id.rename_tab, "Notes");
		answer(tab, R.id.rename_tab, "Memo");
		assertEquals("Memo", tabTitle(0));
		// Renaming leaves no file under any former name.
		assertFalse(file("Clipboard").exists());
		assertFalse(file("Notes").exists());
		answer(tab, R.id.new_tab, "Memo");
		assertEquals(app.getString(R.string.msgErrTabAlreadyExist), toast());
		// Selecting the tab writes its name to the status file, which picks the tab shown at the
		// next start.
		main.get().getTabWidget().getChildTabViewAt(0).performClick();
		assertTrue(read(new File(app.getFilesDir(), Global.statusFN)).contains("<SelectedTab>Memo</SelectedTab>"));
		answer(tab, R.id.New_itm, "later");
		main.pause().stop().destroy();

		assertEquals(Arrays.asList(app.getString(R.string.newXML), "later"), rows(start()));
		assertEquals("Memo", main.get().getTabHost().getCurrentTabTag());
	}

	@Test
	public void theLastShownTabStaysAndAnotherIsRemovedWithItsFileForGood() throws IOException
	{
		// With only one tab open, deleting it is refused.
		shadowOf(start()).clickMenuItem(R.id.delete_tab);
		assertEquals(app.getString(R.string.msgwarAlmostOneTab), toast());
		main.pause().stop().destroy();

		// A second tab file written before the start gives two tabs. Their order is not fixed by
		// the test, so the name of tab 0 is read back rather than assumed.
		write(Global.filePrefix + "Old.xml", Global.xmlHeader + "<root><item>x</item></root>");
		start();
		main.get().getTabHost().setCurrentTab(0);
		String first = main.get().getTabHost().getCurrentTabTag();
		// The unsaved change shows that the delete removes the file even when the tab was
		// modified.
		answer(current(), R.id.New_itm, "changed, then removed");
		answer(current(), R.id.delete_tab, null);
		assertFalse(file(first).exists());
		// The removed tab's header is hidden rather than taken out of the widget, and tab 1
		// becomes the current one.
		assertEquals(View.GONE, main.get().getTabWidget().getChildTabViewAt(0).getVisibility());
		assertEquals(1, main.get().getTabHost().getCurrentTab());
		// Only one tab is left visible, so deleting it is refused again.
		shadowOf(current()).clickMenuItem(R.id.delete_tab);
		assertEquals(app.getString(R.string.msgwarAlmostOneTab), toast());
		main.pause().stop().destroy();

		start();
		assertEquals(1, main.get().getTabWidget().getTabCount());
		assertFalse(file(first).exists());
	}

	@Test
	public void shareSendsTheTabNameAndItsItems()
	{
		TabActivity tab = start();
		shadowOf(tab).clickMenuItem(R.id.share_tab);
		// Share starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
		Intent send = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text is the tab name and then every item, each followed by a newline.
		assertEquals("Clipboard\n" + app.getString(R.string.newXML) + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void everyTabFileIsLoadedIntoItsOwnTabAndTheSavedTabIsSelected() throws IOException
	{
		write(Global.filePrefix + "v1.2.xml", Global.xmlHeader + "<root><item>YWxwaGE=\n</item><item>abcde</item><encoded>true</encoded></root>");
		write(Global.filePrefix + "B.xml", Global.xmlHeader + "<root><item>beta</item></root>");
		String unreadable = Global.xmlHeader + "<root><item>gamma</item>";
		write(Global.filePrefix + "C.xml", unreadable);
		// The switch and status files are not tab files, so only the three prefixed files become
		// tabs, the malformed one included.
		write(Global.switchFN, "dummy");
		write(Global.statusFN, Global.xmlHeader + "<root><SelectedTab>B</SelectedTab></root>");
		start();
		assertEquals(3, main.get().getTabWidget().getTabCount());
		// The status file's SelectedTab value decides which tab is shown first.
		assertEquals("B", main.get().getTabHost().getCurrentTabTag());
		assertEquals(Arrays.asList("beta"), rows(current()));
		main.get().getTabHost().setCurrentTabByTag("v1.2");
		assertEquals(Arrays.asList("alpha", "abcde"), rows(current()));

		// a Yes to the exit prompt in a tab whose file could not be read leaves that file alone
		answer(current(), R.id.New_itm, "new");
		main.get().getTabHost().setCurrentTabByTag("C");
		current().onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(unreadable, read(file("C")));
	}

	@Test
	public void afterTheScreenTurnsTheHeaderStillOpensTheMenu()
	{
		TabActivity tab = start();
		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Only the tab is told of the change; the activity is not recreated, so its rows must
		// still be there afterwards.
		tab.onConfigurationChanged(turned);
		main.get().getTabWidget().getChildTabViewAt(0).performLongClick();
		assertEquals(app.getString(R.string.Insert),
				ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
		assertEquals(Arrays.asList(app.getString(R.string.newXML)), rows(tab));
	}

	@Test
	public void theOldSingleListFileBecomesTheFirstTab() throws IOException
	{
		write(Global.oldFN, Global.xmlHeader + "<root><item>old</item></root>");
		// The old single-list file's rows fill the first tab, named "Clipboard", and the old file
		// is deleted.
		assertEquals(Arrays.asList("old"), rows(start()));
		assertEquals("Clipboard", tabTitle(0));
		assertFalse(new File(app.getFilesDir(), Global.oldFN).exists());
	}

	@Test
	public void backupCopiesTheFilesAndRestoreBringsTheOldItemsBack()
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "backup");
		folder.mkdirs();
		TabActivity tab = start();
		shadowOf(tab).clickMenuItem(R.id.backup_itm);
		DirectoryChooser chooser = Robolectric.buildActivity(DirectoryChooser.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		LinearLayout layout = (LinearLayout) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		ListView folders = (ListView) layout.getChildAt(1);
		// The chooser opens at the external storage root; row 1 is the only folder there, after
		// "..".
		assertEquals("backup", folders.getItemAtPosition(1));
		folders.performItemClick(null, 1, 1);
		layout.getChildAt(0).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(app.getString(R.string.Saved), toast());
		assertTrue(new File(folder, Global.filePrefix + "Clipboard.xml").exists());
		// Backup copies every file of the program's folder, not only the tab files.
		assertTrue(new File(folder, Global.switchFN).exists());

		answer(tab, R.id.New_itm, "after the backup");
		tab.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);

		shadowOf(tab).clickMenuItem(R.id.restore_itm);
		chooser = Robolectric.buildActivity(DirectoryChooser.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		layout = (LinearLayout) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		Button restore = (Button) layout.getChildAt(0);
		assertEquals(app.getString(R.string.Restore), restore.getText().toString());
		// At the storage root no prefixed file is found, so the first press copies nothing and the
		// chooser stays open.
		restore.performClick();
		assertFalse(chooser.isFinishing());
		assertNull(shadowOf(chooser).getNextStartedActivity());
		((ListView) layout.getChildAt(1)).performItemClick(null, 1, 1);
		restore.performClick();
		assertTrue(chooser.isFinishing());
		Intent restart = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SimpleListViewActivity.class.getName(), restart.getComponent().getClassName());
		main.pause().stop().destroy();

		// The program is started again from the restart intent, and the change made after the
		// backup is gone.
		main = Robolectric.buildActivity(SimpleListViewActivity.class, restart).setup();
		assertEquals(Arrays.asList(app.getString(R.string.newXML)), rows(current()));
	}

	@Test
	public void optionsAreSavedAndLoadedAtTheNextStart() throws IOException
	{
		start();
		main.get().getTabWidget().getChildTabViewAt(0).performLongClick();
		// Item 6 of the header's menu opens the options list, whose item 0 is checked at first.
		// Clicking it clears that item, and the file then holds Autostart false.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((MenuItem) options.getListView().getAdapter().getItem(0)).isChecked());
		shadowOf(options).clickOnItem(0);
		shadowOf(current()).clickMenuItem(R.id.hide_after_copy);
		assertTrue(read(new File(app.getFilesDir(), Global.optionsFN)).contains("<Autostart>false</Autostart>"));
		main.pause().stop().destroy();

		// Cleared before the restart, so the true read afterwards must come from the options file.
		Global.hideAfterCopy = false;
		start();
		assertFalse(Global.runOnStart);
		assertTrue(Global.hideAfterCopy);
	}

	@Test
	public void aboutShowsTheVersion()
	{
		shadowOf(start()).clickMenuItem(R.id.about_itm);
		// The title is the about title, a space and the version name.
		assertEquals(app.getString(R.string.aboutTitle) + " 1.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
