/*
 * Browses one directory at a time through the FileConnection kept in connection. open or openRoot
 * connect it, and listEntries stores a listing that keeps directories and files whose names end
 * with a filters entry, with directories moved to the front. enterDirectory, goUp and getEntryUrl
 * index into that stored listing, so listEntries must run first, and depth moves with them. The
 * static helpers open and close their own connections, and countFiles walks a tree recursively,
 * adding to matchCount.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

/**
 * Browses files and directories through the FileConnection API, listing
 *   directories and the files that match the extension filters.
 */

final public class FileBrowser implements FileSystemListener {

	// Path separator reported by the platform, "/" if none
	public static String separator;

	static {
		// If the platform reports no separator, "/" is used.
		separator = System.getProperty("file.separator");
		if (separator == null) {
			separator = "/";
		}
	}

	public static int countSeparators(String url) {
		int cut = url.indexOf("file:///");
		if (cut != -1) {
			url = url.substring(cut + "file:///".length());
		}
		if (url == null) {
			return -1;
		}
		int count = -1;
		int index = -1;
		while ((index = url.indexOf(separator, index + 1)) != -1) {
			count++;
		}
		return count;
	}

	// File system API objects
	private FileConnection connection;

	// Upper-case extensions of the files to show
	public String[] filters;

	public int matchCount;

	public FileBrowser() {
		matchCount = 0;
		depth = 0;
	}

	public int depth;

	// Index of the root last opened by openRoot
	public int rootIndex;

	public final void openRoot(int increment) throws IOException {
		// Only 0 and 1 are handled; any other value leaves the connection and rootIndex unchanged.
		switch (increment) {
		case 0:
			rootIndex = 0;
			open("file:///C:/");
			break;
		case 1:
			rootIndex = 1;
			open("file:///E:/");
			break;
		}
	}

	// Checks whether a path exists without touching the browser's own connection
	public static boolean exists(String path) {
		int cut = path.indexOf("file:///");
		if (cut == -1) {
			// A bare path gets the file scheme. Any exception yields false, and the connection is
			// closed in finally.
			path = "file:///" +path;
		}
		boolean bln = false;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			if (fc.exists()) {
				bln = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return bln;
	}

	public final void open(String url) throws IOException {
		int cut = url.indexOf("file:///");
		if (cut == -1) {
			url = "file:///" +url;
		}
		// The previous connection is closed before it is replaced, and errors from closing are
		// ignored.
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (IOException e) {
				// Ignore
			}
		}
		connection = (FileConnection) Connector.open(url, Connector.READ);
		// A missing target throws IOException, and depth is left unchanged.
		if (!connection.exists()) {
			throw new IOException();
		}
		depth = countSeparators(url);
	}

	/***
	 * Moves the connection into the indexed entry of the last listing.
	 */
	public final void enterDirectory(int index) throws IOException {
		// The index refers to the array last returned by listEntries.
		connection.setFileConnection(entries[index]);
		depth++;
	}

	public final void goUp() throws IOException {
		// Moves to the parent directory, so depth drops by one.
		connection.setFileConnection("..");
		depth--;
	}

	private String[] entries;

	public final String[] listEntries() throws IOException {
		entries = sortEntries();
		return entries;
	}

	public static String getFullPath(String url) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(url, Connector.READ);
			String path = fc.getPath();
			String name = fc.getName();
			String full = path + name;
			return full;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * Returns the connection URL followed by the indexed entry of the last listing.
	 */
	public final String getEntryUrl(int index) {
		// The entry name is appended to the current connection URL.
		String url = connection.getURL() + entries[index];
		return url;
	}

	private String[] sortEntries() throws IOException {
		// The second argument also lists hidden entries.
		Enumeration en = connection.list("*", true);
		Vector vec = filterEntries(en, filters);
		String[] entries = new String[vec.size()];
		vec.copyInto(entries);
		// Move directories to the front
		for (int ii = 0; ii < entries.length-1; ++ii) {
			String entry = entries[ii];
			if (entry.endsWith(separator)) {
				// Already a directory
				continue;
			}
			// For a file at position ii, the first directory at or after ii is swapped in. For
			// example, ["a.TXT","d/","b.TXT"] becomes ["d/","a.TXT","b.TXT"]. Files may change
			// their relative order.
			for (int jj = ii; jj < entries.length; ++jj) {
				String entry2 = entries[jj];
				if (!entry2.endsWith(separator)) {
					continue;
				}
				String swap = entries[ii];
				entries[ii] = entries[jj];
				entries[jj] = swap;
				break;
			}
		}
		return entries;
	}

	public final String getUrl() {
		// This throws until open or openRoot has succeeded.
		if (connection == null) {
			throw new IllegalStateException();
		}
		return connection.getURL();
	}

	private static Vector filterEntries(Enumeration en, String[] filters) {
		Vector vec = new Vector();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			boolean keep = false;
			for (int ii = 0; ii < filters.length; ++ii) {
				// Only the name is upper-cased, so filters must hold upper-case suffixes. For
				// example, a.txt matches TXT.
				if (name.toUpperCase().endsWith(filters[ii])) {
					keep = true;
					break;
				}
			}
			// Directories are kept whatever the filters are.
			if (name.endsWith(separator)) {
				// Directories
				keep = true;
			}
			if (keep) {
				vec.addElement(name);
			}
		}
		return vec;
	}

	private boolean matchesFilter(String name) {
		for (int ii = 0; ii < filters.length; ++ii) {
			if (name.toUpperCase().endsWith(filters[ii])) {
				return true;
			}
		}
		return false;
	}

	public final void countFiles(String url) {
		FileConnection fc = null;
		Enumeration en = null;
		try {
			// If the connection or the listing fails, the method returns without counting
			// anything.
			fc = (FileConnection) Connector.open(url, Connector.READ);
			en = fc.list();
		} catch (Exception e) {
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (Exception ex) {
			}
		}
		if (en == null) {
			return;
		}
		// Subdirectories are counted by recursion on url plus entry. matchCount is never reset
		// here, so totals add up across calls.
		while (en.hasMoreElements()) {
			String entry = en.nextElement().toString();
			if (entry.endsWith(separator)) {
				// Directory
				countFiles(url +entry);
				continue;
			}
			if (matchesFilter(entry)) {
				matchCount++;
			}
		}
	}

	public final void rootChanged(int type, String rootName) {
	}

	public static long getDirectorySize(String url) throws Exception {
		long size = 0;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(url, Connector.READ);
			// Passing true includes subdirectories in the size. Exceptions are rethrown after the
			// close is attempted.
			size = fc.directorySize(true);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				fc.close();
			} catch (Exception ex) {
			}
		}
		return size;
	}

}
