/*
 * Turns a second count into one rounded-down unit, e.g. 7200 → "2 hrs"; Integer.MAX_VALUE matches
 * no barrier and yields an empty string.
 */
package tv.draviren.ulangotvfree.util;

public class SecondsChangerClass
{
	static public String[] text = new String[]{"sec","min","hr","day","week"};
	private static int[] barriers = new int[]{1,60,3600,86400,7*86400,Integer.MAX_VALUE};
	public static String secondsToHumanReadable(int seconds)
	{
		String ret = "";
		for (int j=1; j<barriers.length; ++j) {
			if (seconds < barriers[j]) {
				int secs_noholidays = seconds / barriers[j - 1];
				ret = ""+secs_noholidays+" "+text[j-1];
				if (secs_noholidays>1) ret+="s";
				break;
			}
		}
		return ret;
	}
}
