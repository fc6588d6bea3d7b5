// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Legacy chat colour and format codes; toString gives the section sign and the code. */
public enum ChatColor {
	BLACK('0', false), DARK_BLUE('1', false), DARK_GREEN('2', false), DARK_AQUA('3', false), DARK_RED('4', false),
	DARK_PURPLE('5', false), GOLD('6', false), GRAY('7', false), DARK_GRAY('8', false), BLUE('9', false), GREEN('a', false),
	AQUA('b', false), RED('c', false), LIGHT_PURPLE('d', false), YELLOW('e', false), WHITE('f', false), MAGIC('k', true),
	BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r', false);

	public static final char COLOR_CHAR = '\u00A7';
	private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
	private static final Map<Character, ChatColor> BY_CHAR = new HashMap<>();

	static {
		for (ChatColor color : values()) {
			BY_CHAR.put(color.code, color);
		}
	}

	private final char code;
	private final boolean format;
	private final String text;

	ChatColor(char code, boolean format) {
		this.code = code;
		this.format = format;
		this.text = new String(new char[] { COLOR_CHAR, code });
	}

	@Override
	public String toString() {
		return text;
	}

	/** Removes every colour and format code from the text (null stays null). */
	public static String stripColor(String input) {
		return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
	}
}
