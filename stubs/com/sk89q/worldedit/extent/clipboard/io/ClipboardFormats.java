// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in knows one format, StandInClipboardFormat (alias "schem").
 */
public final class ClipboardFormats {

	private static final List<ClipboardFormat> formats = List.of(new StandInClipboardFormat());

	private ClipboardFormats() {
	}

	public static ClipboardFormat findByAlias(String alias) {
		String lower = alias.toLowerCase(Locale.ROOT);
		for (ClipboardFormat format : formats) {
			if (format.getAliases().contains(lower)) {
				return format;
			}
		}
		return null;
	}

	/**
	 * The format whose content the file holds, or null (also for a missing file).
	 */
	public static ClipboardFormat findByFile(File file) {
		for (ClipboardFormat format : formats) {
			if (format.isFormat(file)) {
				return format;
			}
		}
		return null;
	}

}
