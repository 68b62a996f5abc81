package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class PimUrl extends ResourceUrl {
	public final int location;
	public final int type;
	/**
	 * Null when nothing follows the type segment.
	 */
	public String path;

	public PimUrl(int location, int type, String path) throws IllegalArgumentException {
		// An unknown location or type code makes the name lookup throw IllegalArgumentException; a
		// null path appears as an empty segment, but the field stays null.
		super("pim://" + locationToString(location) + '/' + typeToString(type) + '/' + (path == null ? "" : path));
		this.location = location;
		this.type = type;
		this.path = path;
	}

	public PimUrl(String url) throws IllegalArgumentException {
		super(url);

		try {
			// Any scheme code other than 7 is rejected, and a ConnectionNotFoundException is
			// rethrown as IllegalArgumentException.
			if (ResourceUrl.parseScheme(url) != 7) {
				throw new IllegalArgumentException(PimUrl.class.getName() + ".PIMURL: illegal PIM URL: "
						+ url);
			}
		} catch (ConnectionNotFoundException e) {
			throw new IllegalArgumentException(e.toString());
		}

		int slash = url.indexOf('/', "pim://".length());
		if (slash == -1) {
			throw new IllegalArgumentException(PimUrl.class.getName() + ".PIMURL: illegal PIM URL: "
					+ url);
		} else {
			this.location = parseLocation(url.substring("pim://".length(), slash));
			int slash2 = url.indexOf('/', slash + 1);
			if (slash2 == -1) {
				throw new IllegalArgumentException(PimUrl.class.getName() + ".PIMURL: illegal PIM URL: "
						+ url);
			} else {
				this.type = parseType(url.substring(slash + 1, slash2));
				++slash2;
				if (slash2 < url.length()) {
					this.path = url.substring(slash2);
				}
			}
		}
	}

	public final String resolvePath() throws Exception {
		return resolve(this.location, this.type, this.path);
	}

	public static String resolve(int location, int type, String path) throws Exception {
		String rootPath;
		// APPLICATION resolves to "/res/" for ROM and to AppConfig.rootPath otherwise; the other
		// types read a fileconn.dir system property and fail when it is missing.
		if (type == 0) {
			if (location == 2) {
				rootPath = "/res/";
			} else {
				rootPath = AppConfig.rootPath;
			}
		} else {
			String key;
			if (location == 2) {
				throw new Exception(PimUrl.class.getName()
						+ ".resolve: ROM location not supported for PIM type " + typeToString(type));
			}

			switch (type) {
				case 1:
					key = "fileconn.dir.photos";
					break;
				case 2:
					key = "fileconn.dir.music";
					break;
				case 3:
					key = "fileconn.dir.videos";
					break;
				default:
					key = null;
			}

			rootPath = System.getProperty(key);
			if (rootPath == null) {
				throw new Exception(PimUrl.class.getName()
						+ ".resolve: null system property: " + key);
			}
		}

		// Only MEMORY_CARD remaps the root, after the root has been chosen.
		if (location == 1) {
			rootPath = resolveMemoryCard(rootPath);
		}

		// The path is appended with no separator added.
		if (path != null) {
			rootPath = rootPath + path;
		}

		return rootPath;
	}

	// Maps a file URL under a device root onto the memory card root, retrying with
	// the part after each further '/' until a path can be opened.
	private static String resolveMemoryCard(String rootPath) throws IllegalArgumentException, SecurityException, Exception {
		String memoryCard = System.getProperty("fileconn.dir.memorycard");
		if (memoryCard == null) {
			throw new Exception(PimUrl.class.getName()
					+ ".deviceToMemoryCard: Property is null: fileconn.dir.memorycard");
		} else {
			Enumeration fsrs = FileSystemRegistry.listRoots();
			String deviceRoot = null;

			boolean found;
			String fsName;
			// Stops at the first listed root that rootPath starts with; the body sets deviceRoot
			// before the update tests it.
			for (found = false; fsrs.hasMoreElements() && !found; found = rootPath.startsWith(deviceRoot)) {
				fsName = (String) fsrs.nextElement();
				deviceRoot = "file:///" + fsName;
			}

			if (!found) {
				throw new IllegalArgumentException(PimUrl.class.getName()
						+ ".deviceToMemoryCard: can't match URL to device root: " + rootPath);
			} else {
				// This count from CharCounter.countChar limits how many times the loop moves on to
				// a shorter candidate.
				int device_root_dir_count = CharCounter.countChar(deviceRoot, '/', "file:///".length());
				int resource_index = "file:///".length();
				found = false;

				FileConnection fCon = null;
				int device_root_max_dir = rootPath.length();
				while (true) {
					fsName = memoryCard;
					// When the index is at or past the last character, the bare memory card root
					// is used.
					if (resource_index < device_root_max_dir - 1) {
						fsName = memoryCard + rootPath.substring(resource_index);
					}

					// A candidate with more than two colons is not tried.
					if (CharCounter.countChar(fsName, ':', 0) <= 2) {
						try {
							fCon = (FileConnection) Connector.open(fsName, Connector.READ_WRITE);
							found = true;
						} catch (Exception e) {
							// not openable, try the next shorter path
						} finally {
							// The connection serves only as an existence test and is closed at
							// once.
							if (fCon != null) {
								try {
									fCon.close();
									fCon = null;
								} catch (IOException e) {
									fCon = null;
								}
							}

						}
					}

					resource_index = rootPath.indexOf('/', resource_index) + 1;
					// Gives up when a path has opened, no further '/' remains, or the countdown is
					// spent.
					if (!found && resource_index > 0 && device_root_dir_count-- > 0) {
						continue;
					}

					if (!found) {
						throw new IllegalArgumentException(PimUrl.class.getName()
								+ ".deviceToMemoryCard: can't match URL to memory card: " + rootPath);
					}
					return fsName;
				}
			}
		}
	}

	public static String locationToString(int location) throws IllegalArgumentException {
		switch (location) {
			case 0:
				return "DEVICE";
			case 1:
				return "MEMORY_CARD";
			case 2:
				return "ROM";
			default:
				throw new IllegalArgumentException(PimUrl.class.getName()
						+ ".locationToString: illegal PIM location: " + location);
		}
	}

	public static boolean isValidLocation(int location) {
		return location >= 0 && location < 4;
	}

	public static String typeToString(int type) throws IllegalArgumentException {
		switch (type) {
			case 0:
				return "APPLICATION";
			case 1:
				return "IMAGE";
			case 2:
				return "MUSIC";
			case 3:
				return "VIDEO";
			default:
				throw new IllegalArgumentException(PimUrl.class.getName()
						+ ".locationToString: illegal PIM type: " + type);
		}
	}

	private static int parseLocation(String location) throws IllegalArgumentException {
		if (location.equalsIgnoreCase(locationToString(0))) {
			return 0;
		} else if (location.equalsIgnoreCase(locationToString(1))) {
			return 1;
		} else if (location.equalsIgnoreCase(locationToString(2))) {
			return 2;
		} else {
			throw new IllegalArgumentException(PimUrl.class.getName()
					+ ".valueOfLocation: illegal PIM location: " + location);
		}
	}

	private static int parseType(String type) throws IllegalArgumentException {
		if (type.equalsIgnoreCase(typeToString(0))) {
			return 0;
		} else if (type.equalsIgnoreCase(typeToString(1))) {
			return 1;
		} else if (type.equalsIgnoreCase(typeToString(2))) {
			return 2;
		} else if (type.equalsIgnoreCase(typeToString(3))) {
			return 3;
		} else {
			throw new IllegalArgumentException(PimUrl.class.getName() + ".valueOfType: illegal PIM type: "
					+ type);
		}
	}
}
