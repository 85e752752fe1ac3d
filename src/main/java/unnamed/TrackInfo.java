/*
 * Plain record of a track's path, title, last-modified time and start offset, filled by either
 * constructor.
 */
package unnamed;

public final class TrackInfo {
	public String path;
	public long lastModified;
	public String title;
	public long startOffset;

	public TrackInfo() {}
	public TrackInfo(String path, String title, long lastModified, long startOffset) {
		this.path = path;
		this.title = title;
		this.lastModified = lastModified;
		this.startOffset = startOffset;
	}
}
