/*
 * Locale-aware string table. The constructor maps the device locale to a language file name, loads
 * it through loadLanguage and reloads English when the About entry is missing or empty.
 * loadStrings reads a resource of two-byte little-endian characters separated by '|', and
 * loadLanguage replaces a failed load with a built-in English list. The short constants are table
 * indexes taken from one shared counter, so skipped slots leave room for entries that have no
 * constant.
 */
package unnamed;

import java.io.InputStream;

public final class Texts
{
	private static short nextIndex = 0;

	public static final short MENU = nextIndex++;
	public static final short NEW_GAME = nextIndex++;
	public static final short RESTART = nextIndex++;
	public static final short ABOUT = nextIndex++;
	// index 4 holds the about text
	public static final short BACK = ++nextIndex;
	public static final short CONTINUE = ++nextIndex;
	public static final short QUIT = ++nextIndex;
	public static final short INSTRUCTIONS = ++nextIndex;
	public static final short INSTRUCTIONS_TEXT = ++nextIndex;
	public static final short LOADING = ++nextIndex;
	public static final short HIGH_SCORES = ++nextIndex;
	public static final short GAME_OVER = ++nextIndex;
	public static final short SOUNDS_ON = ++nextIndex;
	public static final short SOUNDS_OFF = ++nextIndex;
	public static final short PRESS_FIRE = ++nextIndex;
	public static final short GOLD_GOAL = ++nextIndex;
	// indexes 17-33 hold the story messages
	public static final short MISSION_INCOMPLETE = nextIndex += 18;
	public static final short TRIES_LEFT = ++nextIndex;
	public static final short CONGRATULATIONS = ++nextIndex;
	public static final short YOU_DID_IT = ++nextIndex;
	public static final short YOUR_SCORE_IS = ++nextIndex;
	// index 39 holds the highest score label
	public static final short STRING_COUNT = nextIndex += 2;

	private String[] texts = null;
	public String language = "en";

	public Texts(String locale, String encoding)
	{
		if(locale != null)
		{
			// Only the language prefix is checked, so for example "ru" and "ru-RU" both load
			// /ru-RU.txt; any other locale keeps "en".
			if(locale.startsWith("lv")) language = "lv-LV";
			else if(locale.startsWith("ru")) language = "ru-RU";
			else if(locale.startsWith("lt")) language = "lt-LT";
		}
		texts = loadLanguage(language);
		// This also catches a file too short to reach index 3, because slots it never filled stay
		// null.
		if(texts[ABOUT] == null || texts[ABOUT] != null && texts[ABOUT].length() == 0)
			texts = loadLanguage("en");
	}

	public final String[] loadStrings(String language, int numStrings)
	{
		String[] res = null;
		StringBuffer entry = new StringBuffer();
		byte[] b = new byte[2];
		int c = 0;
		try
		{
			Class streamClass=Class.forName("java.io.DataInputStream");
			InputStream is=null;
			if(streamClass!=null)is=streamClass.getResourceAsStream("/" + language + ".txt");
			if(is!=null)
			{
				res = new String[numStrings];
				int i = 0;
				// The first two bytes are discarded. Reading stops at end of stream or when fewer
				// than 2 bytes come back, so a trailing odd byte is ignored.
				int ret = is.read(b); // to skip the BOM sign
				while(ret!=-1 && (ret = is.read(b))==2)
				{
					// b[1] is the high byte and b[0] the low, so the bytes 0x41 0x00 give 'A'.
					c = b[1];
					c <<= 8;
					c |= (b[0] & 0xff);
					if(c == 0x007c) // "|"
					{
						// Only text followed by '|' is stored, so anything after the last
						// separator is dropped. More separators than numStrings throw an
						// exception, which makes the result null.
						res[i] = entry.toString();
						entry = new StringBuffer();
						i++;
					}else
					{
						entry.append((char)c);
					}
				}
				is.close();
			}
		} catch(Exception e){res = null;System.out.println("Exception: " + e.toString());e.printStackTrace();}
		return res;
	}
	public final String[] loadLanguage(String language)
	{
		String res[] = loadStrings(language, STRING_COUNT);
		// A missing resource also lands here, because res stays null when no stream is found.
		if(res==null)
		{
			res = new String[]{"Menu", "New Game", "Restart", "About", "EVLENIA TORNADO\nVersion 1.0.0\nVendor: ACME GAMES\u00a9 2005", "Back", "Continue", "Quit", "Instructions", "The rules of 'Evlenia Tornado' are simple as 3 cents. Use arrow keys to use the fox. Press FIRE to attack.", "Loading...", "High Scores", "GAME OVER", "Sounds On", "Sounds Off", "press FIRE to continue", "Collect at least 50 Golds", "Gold weight is enough now to open door. Just go and activate it's red button.", "Go, fight Evlenia. The Head is his weakest, you know...", "And by the way, the fishers, lost last week is HIS business.", "Not only fishers was lost for society. Take a look at this brand new Detonator!", "Detonator usualy detonate","Welcome back! Still searching for Dynamite? It was something here (if you are not too late).", "BOOOOM!!! That was something! And she still alive.", "Definatelly something was activated. But what exactly? That's the question","And again you must go and meet Green \"friend\"","Looks like this Creature knows how to duplicate itself... Be ready! The Clones could be anywhere.","Nice job! And here is the drill. Interesting, how it was switched on?","A lot of Drills!!! Seems, like the oil does not exist here.","Harpoon. This thing is usually used to hunt the fish.","Again you got detonator. You know what to do now.", "BOOM!!!","Now the last door is activated", "The last level. Just survive. Hurry up the time cost money here.", "Mission is not Complete","Number of tries left: ", "CONGRADULATIONS!!!", " YOU DID IT!!!", "Your Score is: ", "Highest score: "};
		}
		return res;
	}
	public final String getText(int index)
	{
		// An in-range index can still return null for a slot that a short file left empty.
		if(texts != null && index >= 0 && index < texts.length)
		{
			return texts[index];
		}
		return "";
	}
}
