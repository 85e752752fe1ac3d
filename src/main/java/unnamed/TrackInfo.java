package unnamed;

public final class TrackInfo {
	public String title;
	public long sizeBytes;
	public String path;
	public long modifiedTime;

	/**
	 * The no-argument form leaves title and path null and numbers zero.
	 */
	public TrackInfo() {}
	public TrackInfo(String title, String path, long sizeBytes, long modifiedTime) {
		this.title = title;
		this.path = path;
		this.sizeBytes = sizeBytes;
		this.modifiedTime = modifiedTime;
	}
}
