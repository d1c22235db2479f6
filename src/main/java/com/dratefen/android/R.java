package com.dratefen.android;

public final class R
{
	public static final class attr
	{
	}

	public static final class drawable
	{
		public static final int clipboard = 2130837504;
		public static final int clipboard_small = 2130837505;
		public static final int clipboard_very_small = 2130837506;
		public static final int ic_action_paste = 2130837507;
		public static final int ic_menu_add = 2130837508;
		public static final int ic_menu_delete = 2130837509;
		public static final int ic_menu_edit = 2130837510;
		public static final int keyboard_ico = 2130837511;
		public static final int pic_1 = 2130837512;
		public static final int pic_10 = 2130837513;
		public static final int pic_11 = 2130837514;
		public static final int pic_12 = 2130837515;
		public static final int pic_13 = 2130837516;
		public static final int pic_14 = 2130837517;
		public static final int pic_15 = 2130837518;
		public static final int pic_16 = 2130837519;
		public static final int pic_17 = 2130837520;
		public static final int pic_18 = 2130837521;
		public static final int pic_19 = 2130837522;
		public static final int pic_2 = 2130837523;
		public static final int pic_20 = 2130837524;
		public static final int pic_21 = 2130837525;
		public static final int pic_22 = 2130837526;
		public static final int pic_23 = 2130837527;
		public static final int pic_24 = 2130837528;
		public static final int pic_25 = 2130837529;
		public static final int pic_26 = 2130837530;
		public static final int pic_27 = 2130837531;
		public static final int pic_28 = 2130837532;
		public static final int pic_29 = 2130837533;
		public static final int pic_3 = 2130837534;
		public static final int pic_30 = 2130837535;
		public static final int pic_31 = 2130837536;
		public static final int pic_32 = 2130837537;
		public static final int pic_33 = 2130837538;
		public static final int pic_34 = 2130837539;
		public static final int pic_35 = 2130837540;
		public static final int pic_36 = 2130837541;
		public static final int pic_37 = 2130837542;
		public static final int pic_38 = 2130837543;
		public static final int pic_39 = 2130837544;
		public static final int pic_4 = 2130837545;
		public static final int pic_40 = 2130837546;
		public static final int pic_41 = 2130837547;
		public static final int pic_42 = 2130837548;
		public static final int pic_43 = 2130837549;
		public static final int pic_44 = 2130837550;
		public static final int pic_5 = 2130837551;
		public static final int pic_6 = 2130837552;
		public static final int pic_7 = 2130837553;
		public static final int pic_8 = 2130837554;
		public static final int pic_9 = 2130837555;
		public static final int plus = 2130837556;
		public static final int selection_share_default = 2130837557;
	}

	public static final class id
	{
		public static final int New_itm = 2131099657;
		public static final int about_itm = 2131099671;
		public static final int backup_itm = 2131099666;
		public static final int checkBox1 = 2131099652;
		public static final int delete_itm = 2131099658;
		public static final int delete_tab = 2131099663;
		public static final int editText1 = 2131099654;
		public static final int exit_itm = 2131099672;
		public static final int grid_view = 2131099651;
		public static final int hide_after_copy = 2131099670;
		public static final int imageView1 = 2131099648;
		public static final int insert_itm = 2131099656;
		public static final int modify_itm = 2131099659;
		public static final int new_tab = 2131099661;
		public static final int notification_text = 2131099650;
		public static final int notification_title = 2131099649;
		public static final int rename_tab = 2131099662;
		public static final int restore_itm = 2131099667;
		public static final int rowTextView = 2131099655;
		public static final int run_on_start = 2131099669;
		public static final int share_tab = 2131099664;
		public static final int submenu = 2131099668;
		public static final int submenuData = 2131099665;
		public static final int submenuTab = 2131099660;
		public static final int textView1 = 2131099653;
	}

	public static final class layout
	{
		public static final int custom_notification = 2130903040;
		public static final int grid_layout = 2130903041;
		public static final int main = 2130903042;
		public static final int option_layout = 2130903043;
		public static final int simplerow = 2130903044;
	}

	public static final class menu
	{
		public static final int main_menu = 2131034112;
	}

	public static final class string
	{
		public static final int About = 2130968579;
		public static final int Cancel = 2130968597;
		public static final int Icona = 2130968583;
		public static final int Insert = 2130968580;
		public static final int Inserted = 2130968596;
		public static final int MediumText = 2130968582;
		public static final int Restore = 2130968578;
		public static final int Save = 2130968577;
		public static final int Saved = 2130968598;
		public static final int View = 2130968581;
		public static final int aboutMsg = 2130968600;
		public static final int aboutTitle = 2130968599;
		public static final int addNewTab = 2130968612;
		public static final int app_name = 2130968576;
		public static final int choserTitle = 2130968615;
		public static final int copiedInClipboard = 2130968587;
		public static final int exitQuestMsg = 2130968592;
		public static final int exitUpperC = 2130968593;
		public static final int firstTabName = 2130968610;
		public static final int gridImageTitle = 2130968613;
		public static final int listChangedMsg = 2130968594;
		public static final int modifiedMsg = 2130968590;
		public static final int modifyLine = 2130968604;
		public static final int msgErrFocusTab = 2130968614;
		public static final int msgErrTabAlreadyExist = 2130968608;
		public static final int msgerrSelectTab = 2130968616;
		public static final int msgerrTabName = 2130968605;
		public static final int msgerrTabName1 = 2130968606;
		public static final int msgerrtabempty = 2130968611;
		public static final int msgwarAlmostOneTab = 2130968607;
		public static final int newFromKeyboardTitle = 2130968595;
		public static final int newTabTitle = 2130968602;
		public static final int newXML = 2130968591;
		public static final int notRemovedMsg = 2130968588;
		public static final int removeBackup = 2130968617;
		public static final int removeItem = 2130968585;
		public static final int removeItemMsg = 2130968586;
		public static final int removeTabTitle = 2130968601;
		public static final int removedMsg = 2130968589;
		public static final int removedTabMsg = 2130968609;
		public static final int renameTabTitle = 2130968603;
		public static final int subMenu = 2130968618;
		public static final int yes = 2130968584;
	}
}
