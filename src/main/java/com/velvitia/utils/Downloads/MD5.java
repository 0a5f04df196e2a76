package com.velvitia.utils.Downloads;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against the md5 that the server sent with it.
 */
public class MD5 {

    private static final String LOGTAG = "MD5";

    /**
     * True when the file's md5, as 32 hex digits, equals md5 (either case). An empty md5, a
     * missing file or a read error gives false.
     */
    public static boolean checkMD5(String md5, File updateFile) {
        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            return false;
        }

        Log.e(LOGTAG, "Calculated digest: " + calculatedDigest + ", provided digest: " + md5);
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    private static String calculateMD5(File updateFile) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(updateFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            // Left-padded with zeros to 32 digits.
            return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
