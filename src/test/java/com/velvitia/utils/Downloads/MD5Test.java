/*
 * Checks that MD5.checkMD5 matches a hex digest string against a file's contents, accepting upper-
 * or lower-case hex and rejecting a different file, an empty digest and a missing file without
 * throwing. Files are written into a JUnit temporary folder removed after each test.
 */
package com.velvitia.utils.Downloads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes only the given characters as ASCII with no trailing newline, so the digest covers
     * exactly those bytes.
     */
    private File file(String content) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    @Test
    public void comparesTheFileDigestAsTheServerSendsIt() throws Exception {
        assertTrue(MD5.checkMD5("900150983cd24fb0d6963f7d28e17f72", file("abc")));
        assertTrue("either case", MD5.checkMD5("900150983CD24FB0D6963F7D28E17F72", file("abc")));
        assertTrue("leading zeros kept", MD5.checkMD5("0000000018e6137ac2caab16074784a6", file("jk8ssl")));
        // One changed byte, "abd" instead of "abc", must make the same digest fail.
        assertFalse(MD5.checkMD5("900150983cd24fb0d6963f7d28e17f72", file("abd")));
        assertFalse(MD5.checkMD5("", file("abc")));
        assertFalse("missing file", MD5.checkMD5("900150983cd24fb0d6963f7d28e17f72", new File(folder.getRoot(), "none")));
    }
}
