/*
 * Writes a small file to the app's files directory, asks FileProvider for its content URI under
 * the app's authority, and reads the text back through the content resolver.
 */
package com.seldabex.solfeador;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class GenericFileProviderTest {

    @Test
    public void servesTheAppsFilesByContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "scores.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("Treble 19");
        writer.close();

        // getUriForFile throws IllegalArgumentException when no path configured for this authority
        // covers the file.
        Uri uri = FileProvider.getUriForFile(context, "com.seldabex.solfeador.fileprovider", file);
        // The URI is the authority, then the name the provider gives the files directory, then the
        // file name.
        assertEquals("content://com.seldabex.solfeador.fileprovider/files/scores.txt", uri.toString());
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
        assertEquals("Treble 19", reader.readLine());
        reader.close();
    }
}
