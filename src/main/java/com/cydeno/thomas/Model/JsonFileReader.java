/*
 * Reads a text file from the app's bundled assets into one string, using the Context given at
 * construction.
 */
package com.cydeno.thomas.Model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonFileReader {

    private Context mcontext;
    public JsonFileReader(Context mcontext) {
        this.mcontext = mcontext;
    }

    public String readJsonFile(String fileName){
        BufferedReader in = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = mcontext.getAssets();
            in = new BufferedReader(new InputStreamReader(assetManager.open(fileName)) );
            String line;
            // readLine() strips line breaks, so the result is the file's lines joined with no
            // separator. On an IOException the trace is printed and whatever was read so far is
            // returned, which is an empty string if the file could not be opened.
            while ((line = in.readLine())!= null){
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
