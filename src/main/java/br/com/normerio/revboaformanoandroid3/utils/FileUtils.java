/*
 * Deletes folder trees while counting the bytes freed, and seeds a new content folder by copying
 * files whose md5 matches files already on disk elsewhere. The copy path runs through localFile,
 * which maps an href under a root and refuses escapes, and copyFile, which writes through a
 * temporary file and then renames it. Failures are logged and skipped file by file rather than
 * thrown.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File-system helpers for downloaded content. Injectable so tests and callers share one instance.
 */
@Singleton
public class FileUtils {

    private static final int BUFFER_SIZE = 16 * 1024;

    @Inject
    public FileUtils() {
    }

    public File createFile(String path) {
        return new File(path);
    }

    /**
     * Deletes a file or a whole folder tree. With a filter, only the files it accepts are deleted
     * (and the folders that end up empty); null deletes everything. Returns the bytes freed.
     */
    public long recursiveDelete(File file, FileFilter filter) {
        long bytes = 0;

        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; the folder is then removed only if list()
            // also finds it empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    bytes += recursiveDelete(child, filter);
                }
            }
            // The folder is listed again after the children pass, because with a filter some
            // children may remain and the folder must then be kept; removing the folder itself
            // adds no bytes.
            String[] left = file.list();
            if ((left == null || left.length == 0) && !file.delete()) {
                DpsLog.w(DpsLogCategory.FILE_PURGE, "Failed to delete folder %s", file);
            }
        } else if (file.exists() && (filter == null || filter.accept(file))) {
            // The length is read before the delete, since a deleted file reports 0, and it counts
            // only when the delete succeeds.
            long length = file.length();
            if (file.delete()) {
                bytes += length;
            } else {
                DpsLog.w(DpsLogCategory.FILE_PURGE, "Failed to delete %s", file);
            }
        }

        return bytes;
    }

    /**
     * Copies resources whose md5 matches one already under the source's root into the
     * destination's root (local path = href minus its first hrefTrim characters), so unchanged
     * files are not downloaded again. Returns true when anything was copied.
     */
    public boolean copyMatchingResourcesBetweenPurgeables(Purgeable source, Map<String, Resource> sourceResourcesByMd5, int sourceHrefTrim,
                                                          Purgeable destination, Collection<Resource> destinationResources, int destinationHrefTrim) {
        File sourceRoot = source.getRoot();
        File destinationRoot = destination.getRoot();
        // A missing source folder means nothing can be copied, so the destination is left
        // untouched.
        if (sourceRoot == null || destinationRoot == null || !sourceRoot.isDirectory()) {
            return false;
        }

        boolean copied = false;
        for (Resource resource : destinationResources) {
            if (resource.md5 == null) {
                continue;
            }
            // Example: a destination resource with md5 X is copied only when the source map holds
            // an entry under X; the two hrefs may differ.
            Resource match = sourceResourcesByMd5.get(resource.md5);
            if (match == null) {
                continue;
            }

            File sourceFile = localFile(sourceRoot, match.href, sourceHrefTrim);
            File destinationFile = localFile(destinationRoot, resource.href, destinationHrefTrim);
            // An existing destination file is never overwritten, and a source path that is missing
            // or is a folder is skipped.
            if (sourceFile == null || destinationFile == null || destinationFile.exists() || !sourceFile.isFile()) {
                continue;
            }
            // A partly downloaded source file is not worth copying.
            if (match.length > 0 && sourceFile.length() != match.length) {
                continue;
            }

            try {
                copyFile(sourceFile, destinationFile);
                copied = true;
                DpsLog.v(DpsLogCategory.CONTENT_PROCESSING, "Copied %s to %s", sourceFile, destinationFile);
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to copy %s to %s", sourceFile, destinationFile);
            }
        }
        return copied;
    }

    /**
     * Null when the href is too short or would leave the root.
     */
    private static File localFile(File root, String href, int hrefTrim) {
        // Example: href "a/b.jpg" with hrefTrim 2 gives "b.jpg"; with hrefTrim 7 the href length
        // equals the trim, so null is returned.
        if (href == null || hrefTrim < 0 || href.length() <= hrefTrim) {
            return null;
        }
        String relative = href.substring(hrefTrim);
        // Any ".." segment rejects the path, so the result cannot climb above root through
        // relative steps.
        for (String segment : relative.split("/")) {
            if ("..".equals(segment)) {
                return null;
            }
        }
        return new File(root, relative);
    }

    /**
     * Writes to a temporary sibling first, so a failed copy never leaves a truncated file under
     * the final name.
     */
    private static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }

        // The temporary file takes the final name plus ".copy" in the same folder, so the rename
        // stays within one directory.
        File temp = new File(to.getPath() + ".copy");
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Nested finally blocks close both streams even when reading or writing throws.
                out.close();
            }
        } finally {
            in.close();
        }

        // The result of renameTo is checked rather than assumed; on failure the temporary copy is
        // deleted before throwing.
        if (!temp.renameTo(to)) {
            temp.delete();
            throw new IOException("Cannot rename " + temp + " to " + to);
        }
    }
}
