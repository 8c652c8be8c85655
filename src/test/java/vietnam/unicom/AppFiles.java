package vietnam.unicom;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

/**
 * The app reads what it saved (replies, downloaded images, the remembered login) from string
 * imgPath, /data/data/vietnam.unicom.activity/files/, while under Robolectric it saves into the
 * app's files folder elsewhere. A test links that path to the files folder while it runs (a folder
 * already there is set aside and put back), so the app finds its files and writes nothing outside
 * the test's folders.
 */
public class AppFiles {
	public static final Path PATH = Paths.get("/data/data/vietnam.unicom.activity/files");
	private static final Path ASIDE = PATH.resolveSibling("files.aside");
	private static Path made;

	public static void link() {
		try {
			// A link left by an earlier run is just removed. A real folder is moved aside to be
			// put back by unlink.
			if (Files.isSymbolicLink(PATH)) {
				Files.delete(PATH);
			} else if (Files.exists(PATH)) {
				Files.move(PATH, ASIDE);
			}
			made = null;
			// made ends as the topmost missing ancestor, or null when the parent exists, so unlink
			// deletes only folders made here.
			for (Path p = PATH.getParent(); !Files.exists(p); p = p.getParent()) {
				made = p;
			}
			Files.createDirectories(PATH.getParent());
			Files.createSymbolicLink(PATH, RuntimeEnvironment.getApplication().getFilesDir().toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void unlink() {
		try {
			// Deleting a symbolic link removes the link, not the folder it points to.
			Files.deleteIfExists(PATH);
			if (Files.exists(ASIDE)) {
				Files.move(ASIDE, PATH);
			}
			// Walks from the parent up to made. Each folder must be empty by then, or delete
			// throws.
			for (Path p = PATH.getParent(); made != null && p.startsWith(made); p = p.getParent()) {
				Files.delete(p);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
