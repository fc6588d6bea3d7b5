// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface ClipboardFormat {

	String getName();

	Set<String> getAliases();

	ClipboardReader getReader(InputStream inputStream) throws IOException;

	ClipboardWriter getWriter(OutputStream outputStream) throws IOException;

	boolean isFormat(File file);

}
