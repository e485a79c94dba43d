/*
 * Extracts every entry of a zip archive into a target folder, one entry at a time. Each entry's
 * canonical destination is checked against the folder's canonical path before anything is written.
 */
package cn.zalsazo.baoxianguanjia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unzips zipPath into folder (created if missing). Returns false on any I/O error, or when an
     * entry would land outside folder (e.g. "../x"); entries written before that stay.
     */
    public static boolean upZipFile(String zipPath, String folder) {
        ZipFile zipFile = null;
        try {
            File root = new File(folder);
            // Canonical paths resolve "..", "." and symbolic links, so the containment test below
            // compares real locations rather than raw entry names.
            String rootPath = root.getCanonicalPath();
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                // The separator is appended so that a sibling such as "/data/out2" does not pass
                // for the root "/data/out" merely by sharing a prefix.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    // Returning here still closes the ZipFile in the outer finally block.
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may list a file before, or
                // without, an entry for its directory.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Each entry's streams are closed as soon as it is copied, so open handles do
                    // not pile up across a large archive.
                    in.close();
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
