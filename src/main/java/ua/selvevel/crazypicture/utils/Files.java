/*
 * Reads a whole file into memory, and writes a byte array to a file under external storage. Both
 * methods close their streams in finally blocks.
 */
package ua.selvevel.crazypicture.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Files {
    public Files() {
    }

    /**
     * Copies the file in 4096-byte chunks, so an empty file yields an empty array. A missing or
     * unreadable file throws from the FileInputStream constructor before any copying starts.
     */
    public byte[] read(File file)
            throws IOException
    {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try
        {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1)
            {
                ous.write(buffer, 0, read);
            }
        }
        finally
        {
            // Close errors are ignored so they cannot replace an earlier exception; closing a
            // ByteArrayOutputStream does not discard its bytes.
            try
            {
                if (ous != null)
                    ous.close();
            }
            catch (IOException e)
            {
                // swallow, since not that important
            }
            try
            {
                if (ios != null)
                    ios.close();
            }
            catch (IOException e)
            {
                // swallow, since not that important
            }
        }
        return ous.toByteArray();
    }

    /**
     * folder is appended directly to the external storage path, so it must begin with a separator,
     * e.g. "/Memes". An existing file with the same name is overwritten, and the absolute path of
     * the written file is returned.
     */
    public String writeToFile(String folder, String fileName, byte[] data) throws IOException {
        // create a File object for the parent directory
        String path = Environment.getExternalStorageDirectory().getPath()+folder;
        File directory = new File(path);
// have the object build the directory structure, if needed.
        directory.mkdirs();

        // The result of mkdirs is not checked, so a failure to create the folder shows up only
        // when the output stream opens.
        File file = new File(directory, fileName);

        Log.i("filepath", file.getAbsolutePath());
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bos.write(data);
            bos.flush();
        } finally {
            bos.close();
        }

        return file.getAbsolutePath();
    }
}
