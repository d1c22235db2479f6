/*
 * Shared static state and helpers for a tabbed clipboard app. Each tab is stored as an XML file
 * named filePrefix + tab name + ".xml" under filePath, and loadAllTabFromDisk rebuilds the tabs on
 * TH from those files, reading each tab's icon through getTabResNum and OpenXML. The options and
 * the selected tab are kept in two separate XML files: saveOptions and saveStatus write them
 * through saveXmlFile, and loadOptions and loadStatus read them back. The file and tab methods
 * read filePath, RES and TH directly, so callers must set those fields first. myNotify posts a
 * persistent notification.
 */
package com.dratefen.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Global
 * Class with global symbols and global method
 * 
 */
public class Global
{
	/**
	 * createXML, saveOptions and saveStatus put this header in front of each XML string they
	 * build.
	 */
	public static String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static int NOTIFICATION_ID = 1;
	public static NotificationManager mNotificationManager = null;
	public static boolean is_modified = false;
	public static boolean is_modified_Response = true;
	public static int mainListViewPosition = -1;
	public static String filePrefix = "myclipboard_";
	/**
	 * Directory that holds every tab file and settings file. It stays empty until it is set, and
	 * until then the built paths start with "/".
	 */
	public static String filePath = "";
	private static String FNCompleto = "";
	/**
	 * Name of the old single-file store, which convertOldXML renames to the first tab's file.
	 */
	public static String oldFN = "myClipboardItems.xml";
	/**
	 * createXML writes this file as a marker, and loadAllTabFromDisk skips it when it builds tabs.
	 */
	public static String switchFN = "myClipboardSwitch.xml";
	public static String optionsFN = "myClipboardOptions.xml";
	public static String statusFN = "myClipboardStatus.xml";
	public static TabHost TH = null;
	public static Resources RES = null;

	public static String tagRoot = "<root>";
	public static String tagRootEnd = "</root>";
	/**
	 * The plain "...Name" strings are the element names passed to getElementsByTagName when
	 * reading, and the bracketed forms are joined into strings when writing.
	 */
	public static String tagPicResNameName = "TabPicResName";
	public static String tagPicResName = "<" + tagPicResNameName + ">";
	public static String tagPicResNameEnd = "</" + tagPicResNameName + ">";
	public static String tagHideAfterCopyName = "HideAfterCopy";
	public static String tagHideAfterCopy = "<" + tagHideAfterCopyName + ">";
	public static String tagHideAfterCopyEnd = "</" + tagHideAfterCopyName + ">";
	public static String tagAutostartName = "Autostart";
	public static String tagAutostart = "<" + tagAutostartName + ">";
	public static String tagAutostartEnd = "</" + tagAutostartName + ">";
	public static String tagOrientationVerName = "OrientationVer";
	public static String tagOrientationVer = "<" + tagOrientationVerName + ">";
	public static String tagOrientationVerEnd = "</" + tagOrientationVerName + ">";
	public static String tagSelectedTabName = "SelectedTab";
	public static String tagSelectedTab = "<" + tagSelectedTabName + ">";
	public static String tagSelectedTabEnd = "</" + tagSelectedTabName + ">";

	public static String tagPicResNumName = "TabPicResNum";
	public static String tagPicResNum = "<" + tagPicResNumName + ">";
	public static String tagPicResNumEnd = "</" + tagPicResNumName + ">";

	/**
	 * createXML always writes "true" here, matching the Base64 form it uses for the help item.
	 */
	public static String tagEncodedName = "encoded";
	public static String tagEncoded = "<" + tagEncodedName + ">";
	public static String tagEncodedEnd = "</" + tagEncodedName + ">";

	public static String tagItemName = "item";
	public static String tagItem = "<" + tagItemName + ">";
	public static String tagItemEnd = "</" + tagItemName + ">";

	/**
	 * convertOldXML and createXML both build the first tab's file name from this field, so it must
	 * be set before either runs.
	 */
	public static String firstTabName = "";
	public static ImageAdapter imageAdapter = null;

	public static boolean switchEncoded = false;

	/**
	 * These three options are written by saveOptions and read back by loadOptions.
	 */
	public static boolean hideAfterCopy = false;
	public static boolean runOnStart = false;
	public static boolean VerticalOrientation = false;

	/**
	 * The tab's tag and its label are both tabSpec, and its content is an Intent that starts Cls.
	 * TH must already be set.
	 */
	public static void addTab(Context Cntxt, Class<?> Cls, String tabSpec,
			Drawable icon)
	{
		Intent intent = new Intent().setClass(Cntxt, Cls);
		TabHost.TabSpec tabspec = TH.newTabSpec(tabSpec)
				.setIndicator(tabSpec, icon).setContent(intent);
		TH.addTab(tabspec);
	}

	/**
	 * The toast's view is a dark-grey LinearLayout holding a single TextView, centred on screen.
	 * The size is in scale-independent pixels, so fontSize follows the user's font scale.
	 */
	public static void myToastView(String text, int duration, int fontSize, Context Cntxt)
	{
		Toast toast = new Toast(Cntxt);
		toast.setDuration(duration);

		TextView txtview = new TextView(Cntxt);

		txtview.setText(text);
		txtview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		LinearLayout lay = new LinearLayout(Cntxt);
		lay.setBackgroundColor(Color.DKGRAY);
		lay.addView(txtview);

		toast.setView(lay);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns the package versionName, or "" when the package lookup fails.
	 */
	public static String get_ver(Context cntx)
	{
		String PackageVersion = "";
		try
		{
			PackageVersion = cntx.getPackageManager().getPackageInfo(
					cntx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return PackageVersion;
	}

	/**
	 * A missing file throws FileNotFoundException to the caller, while a parser setup error,
	 * malformed XML or a read error is logged and returns null, so callers must handle both
	 * outcomes. The InputStreamReader decodes the bytes as UTF-8.
	 */
	public static Document OpenXML(String fileName) throws FileNotFoundException, UnsupportedEncodingException
	{
		Document doc = null;
		File file = new File(fileName);
		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			doc = db.parse(is);

		}
		catch (ParserConfigurationException e)
		{
			Log.e("Error: ", e.getMessage());
			return null;
		}
		catch (SAXException e)
		{
			Log.e("Error: ", e.getMessage());
			return null;
		}
		catch (IOException e)
		{
			Log.e("Error: ", e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * With no old file this does nothing. Otherwise it renames the old file to filePrefix +
	 * firstTabName + ".xml", and only logs whether that worked, under the tag "Done" or "Error".
	 */
	public static void convertOldXML()
	{
		// se esiste un file con vecchio nome lo rinomino
		File oldF = new File(filePath + "/" + oldFN);
		if (oldF.exists())
		{
			File newF = new File(filePath + "/"
					+ filePrefix + firstTabName + ".xml");
			String tmp;
			if (oldF.renameTo(newF))
				tmp = "Done";
			else
				tmp = "Error";
			Log.e(tmp, "old file " + oldF.getName() + " renamed to "
					+ newF.getName() + firstTabName + ".xml");
		}
	}

	/**
	 * Returns the absolute path of the app's private files directory, which is where
	 * openFileOutput writes. Files made by createXML and saveXmlFile can therefore be found under
	 * filePath.
	 */
	public static String getOnlyPath(Context cntx, String FileName)
	{
		File F = cntx.getFilesDir();
		return F.getAbsolutePath();
	}

	/**
	 * Acts only when FN does not yet exist under filePath. It then writes a new tab file holding
	 * the root, an optional help item, the picture name and number, and the encoded flag, and
	 * afterwards writes the switchFN marker. Because it writes through openFileOutput, FN must be
	 * a bare file name, and filePath must be the files directory for the existence check to see
	 * the same file.
	 */
	public static void createXML(Context cntx, Resources res, String FN, boolean createHelp, String tabPictureResourceNumber)
	{
		File F = new File(filePath + "/" + FN);
		if (!F.exists())
		{
			FileOutputStream fos = null;
			try
			{
				fos = cntx.openFileOutput(FN, Context.MODE_PRIVATE);
			}
			catch (FileNotFoundException e1)
			{
				Log.e(e1.getMessage(), FN);
			}

			String content = Global.xmlHeader + tagRoot;

			// carico la qualcosa sul file se richiesto
			if (createHelp)
			{
				// The help text is stored Base64-encoded, so characters such as < or & in it never
				// need XML escaping.
				content += tagItem + Base64.encodeToString(res.getString(R.string.newXML).getBytes(), Base64.DEFAULT) + tagItemEnd;
			}

			// An empty or blank number falls back to R.drawable.clipboard_small, so the "" passed
			// by SimpleListViewActivity gives the default icon.
			if (tabPictureResourceNumber.trim().equals(""))
				tabPictureResourceNumber = String.valueOf(R.drawable.clipboard_small);

			// The value must be a decimal resource id. Any other text throws NumberFormatException
			// out of this method.
			int resid = Integer.parseInt(tabPictureResourceNumber);
			// Both the picture's entry name and its number are stored, and getTabResNum prefers
			// the name when it reads them back.
			content += tagPicResName
					+ cntx.getResources()
							.getResourceEntryName(resid) + tagPicResNameEnd;

			content += tagPicResNum + tabPictureResourceNumber + tagPicResNumEnd;
			content += tagEncoded + "true" + tagEncodedEnd;
			content += tagRootEnd;

			try
			{
				byte[] contentInBytes = content.getBytes();
				fos.write(contentInBytes);
				fos.flush();
				fos.close();
			}
			catch (IOException e)
			{
				Log.e("Error: " + FN, e.getMessage());
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						Log.e("Error: " + FN, e.getMessage());
					}
				}
			}

			// This runs each time a new tab file is created, so the marker file is rewritten each
			// time.
			try
			{
				fos = cntx.openFileOutput(switchFN,
						Context.MODE_PRIVATE);
			}
			catch (FileNotFoundException e1)
			{
				Log.e(e1.getMessage(), switchFN);
			}

			// the switch file only marks that the new file format is in use
			try
			{
				byte[] contentInBytes = "dummy".getBytes();
				fos.write(contentInBytes);
				fos.flush();
				fos.close();
			}
			catch (IOException e)
			{
				Log.e("Error: " + switchFN, e.getMessage());
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						Log.e("Error: " + switchFN, e.getMessage());
					}
				}
			}
			Log.e("Done", "file created and close:" + FNCompleto);
		}
	}

	/**
	 * Adds one tab for each plain file in filePath other than the switch, options and status
	 * files, and selects each tab as it is added. listFiles gives no fixed order. A file whose
	 * name does not match the pattern, or whose icon cannot be loaded, is skipped with no message
	 * by the empty catch.
	 */
	public static void loadAllTabFromDisk(Context cntx)
	{
		File f = new File(filePath);
		File[] files = f.listFiles();
		for (File inFile : files)
		{
			if (!inFile.isDirectory())
			{
				String N = inFile.getName();
				if (!N.equals(switchFN) && !N.equals(optionsFN) && !N.equals(statusFN))
				{
					try
					{
						// The tab name sits between the prefix and the last dot:
						// "myclipboard_Work.xml" gives substring(12, 16) = "Work", and a name with
						// its own dot, such as "a.b", stays whole.
						int ofs1 = N.lastIndexOf(".");
						N = N.substring(filePrefix.length(),
								ofs1);
						addTab(cntx,
								TabActivity.class, N, RES.getDrawable(getTabResNum(inFile.getPath(), cntx)));
						// Because each tab is selected as soon as it is added, the last tab added
						// ends up current unless the caller selects another one afterwards.
						TH.setCurrentTabByTag(N);
					}
					catch (Exception e)
					{

					}
				}
			}
		}
	}

	/**
	 * Deletes the file of the tab tagged TAG. A failure is only logged, so the caller cannot tell
	 * whether the file still exists.
	 */
	public static void removeFileTab(String TAG)
	{
		File F = new File(filePath + "/"
				+ Global.filePrefix + TAG
				+ ".xml");
		boolean rc = F.delete();
		if (!rc)
		{
			Log.e("Done", "file delete error:" + F.getName());
		}
	}

	/**
	 * Renames the tab's file from the fromTAG name to the toTAG name. A failure is only logged and
	 * nothing is returned.
	 */
	public static void renameFileTab(String fromTAG, String toTAG)
	{
		File F = new File(filePath + "/"
				+ Global.filePrefix
				+ fromTAG + ".xml");
		File toF = new File(Global.filePath + "/"
				+ Global.filePrefix + toTAG + ".xml");
		boolean rc = F.renameTo(toF);
		if (!rc)
		{
			Log.e("Done", "file rename error:" + F.getName()
					+ " to " + toF.getName());
		}
	}

	/**
	 * @param xmlFileName
	 *            path of the tab's xml file
	 * @param cntx
	 * @return drawable resource id of the tab picture
	 */
	public static int getTabResNum(String xmlFileName, Context cntx)
	{
		// Starting from clipboard_small means that a missing, unparsable or incomplete file still
		// yields the default icon. A missing element makes item(0) return null, and the resulting
		// exception is caught below.
		Document doc = null;
		String tabPictureResourceNumber = String.valueOf(R.drawable.clipboard_small);
		String tabPictureResourceName = "";

		// Code for loading file xmlFileName
		try
		{
			doc = OpenXML(xmlFileName);
			if(doc != null)
			{
				tabPictureResourceNumber = doc.getElementsByTagName(
						tagPicResNumName)
						.item(0).getTextContent();
				tabPictureResourceName = doc.getElementsByTagName(
						tagPicResNameName)
						.item(0)
						.getTextContent();
			}
		}
		catch (Exception e)
		{

		}
		int resNum;
		// A stored name takes priority: getIdentifier looks it up as a drawable in this package
		// and returns 0 if there is no such drawable. The stored number is parsed only when no
		// name was read.
		if (!tabPictureResourceName.equals(""))
		{
			Log.e(xmlFileName, "tabPictureResourceName :"
					+ tabPictureResourceName);
			resNum = cntx.getResources().
					getIdentifier(
							tabPictureResourceName,
							"drawable",
							cntx.getPackageName());
		}
		else
		{
			Log.e(xmlFileName, "tabPictureResourceNumber :"
					+ tabPictureResourceNumber);
			resNum = Integer
					.parseInt(tabPictureResourceNumber);
		}
		return resNum;
	}

	/**
	 * Posts a notification under NOTIFICATION_ID with a custom layout. FLAG_NO_CLEAR stops it
	 * being cleared, and tapping it opens SimpleListViewActivity. Posting again with the same id
	 * replaces the existing notification instead of adding a second one.
	 */
	public static void myNotify(Context context)
	{
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.clipboard_small;
		long when = System.currentTimeMillis();

		Notification notification =
				new Notification(icon,
						context.getString(R.string.app_name),
						when);

		RemoteViews contentView =
				new RemoteViews(context.getPackageName(),
						R.layout.custom_notification);
		contentView.setTextViewText(
				R.id.notification_title, "my Clipboard");
		String msg = "";

		contentView.setTextViewText(
				R.id.notification_text, msg);
		notification.contentView = contentView;

		Intent notificationIntent =
				new Intent(context,
						SimpleListViewActivity.class);
		PendingIntent contentIntent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Boolean concatenation writes each option as "true" or "false", which is the text loadOptions
	 * compares without regard to case.
	 */
	public static void saveOptions(Context cntx)
	{
		Log.e("Global", "saveOptions");

		String xml = xmlHeader + tagRoot;

		xml += tagHideAfterCopy + hideAfterCopy + tagHideAfterCopyEnd;

		xml += tagAutostart + runOnStart + tagAutostartEnd;

		xml += tagOrientationVer + VerticalOrientation + tagOrientationVerEnd;

		xml += tagRootEnd;

		saveXmlFile(cntx, filePath, optionsFN, xml);
	}

	/**
	 * Escaping & before < stops the "&" in the new "&lt;" from being escaped a second time. For
	 * example, "A&B<C" becomes "A&amp;B&lt;C", and the parser decodes both entities, so loadStatus
	 * gets the original name back.
	 */
	public static void saveStatus(Context cntx, String activeTabName)
	{
		Log.e("Global", "saveStatus");

		String xml = xmlHeader + tagRoot;

		xml += tagSelectedTab + activeTabName.replace("&", "&amp;").replace("<", "&lt;") + tagSelectedTabEnd;
		xml += tagRootEnd;

		saveXmlFile(cntx, filePath, statusFN, xml);
	}

	/**
	 * @param fileName
	 *            name of file
	 * @param xml
	 *            string in Xml format
	 */
	public static void saveXmlFile(Context cntx, String pathName, String fileName, String xml)
	{
		Log.e("Global", "saveXmlFile:" + pathName + "/" + fileName);

		// openFileOutput places fileName in the private files directory and replaces any existing
		// contents. That is where filePath points, so loadOptions and loadStatus read the same
		// files.
		FileOutputStream fos = null;

		try
		{
			fos = cntx.openFileOutput(fileName, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			Log.e(e1.getMessage(), fileName);
		}

		try
		{
			byte[] contentInBytes = xml.getBytes();
			fos.write(contentInBytes);
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			Log.e("Error: " + fileName, e.getMessage());
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					Log.e("Error: " + fileName, e.getMessage());
				}
			}
		}
	}

	/**
	 * runOnStart is set to true first, so it stays true when the file is missing or unreadable or
	 * has no Autostart element. In those cases hideAfterCopy and VerticalOrientation keep their
	 * current values. Each element is read in its own try block, so a missing element does not
	 * stop the others from being read.
	 */
	public static void loadOptions()
	{
		Log.e("Global", "loadOptions");
		Document doc;
		Global.runOnStart = true;
		try
		{
			doc = OpenXML(Global.filePath + "/" + optionsFN);
		}
		catch (Exception e)
		{
			return;
		}
		if (doc == null)
			return;
		try
		{
			String tmp = doc.getElementsByTagName(tagAutostartName).item(0).getTextContent();
			if (tmp.equalsIgnoreCase("true"))
			{
				Global.runOnStart = true;
			}
			else
			{
				Global.runOnStart = false;
			}
		}
		catch (Exception e)
		{

		}

		try
		{
			String tmp = doc.getElementsByTagName(tagHideAfterCopyName).item(0).getTextContent();
			if (tmp.equalsIgnoreCase("true"))
			{
				Global.hideAfterCopy = true;
			}
			else
			{
				Global.hideAfterCopy = false;
			}
		}
		catch (Exception e)
		{

		}

		try
		{
			String tmp = doc.getElementsByTagName(tagOrientationVerName).item(0).getTextContent();
			if (tmp.equalsIgnoreCase("true"))
			{
				Global.VerticalOrientation = true;
			}
			else
			{
				Global.VerticalOrientation = false;
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Returns the saved tab name, or "" when the file is missing or unparsable or has no
	 * SelectedTab element.
	 */
	public static String loadStatus()
	{
		Log.e("Global", "loadStatus");
		Document doc;
		String tmp = "";
		try
		{
			doc = OpenXML(Global.filePath + "/" + statusFN);
			if(doc != null)
			{
				tmp = doc.getElementsByTagName(tagSelectedTabName).item(0).getTextContent();
			}
		}
		catch (Exception e)
		{
		}
		return tmp;
	}

	/**
	 * Copies src to dst in 1024-byte chunks and replaces any existing content of dst. The loop
	 * ends when read returns -1 at end of stream, and I/O errors go to the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		Log.e("Global", "copyFile");
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
