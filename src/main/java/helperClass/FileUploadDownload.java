/*
 * Writes a base64 payload as a file inside the app's private files directory, and can move an
 * existing file into that same place. The constructor fixes the target path filesDir/fileName
 * once, so decodeFile and moveProfile both work on that one file.
 */
package helperClass;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUploadDownload {

    Context context;
    String filename;
    File filesDir,mydir;
    String strFile;
    File f;
    private String TAG="base64";
    File decoded;
    String path,filePath;
    String fullpath,d_path;
    public FileUploadDownload(Context yourContext, String fileName)
    {
        context = yourContext;
        filename=fileName;
        filesDir=context.getFilesDir();
        // mydir names the files directory itself, not a subfolder; mkdirs only runs if that
        // directory is missing.
        mydir = new File(filesDir.getAbsolutePath());
        if(!mydir.exists()){
            mydir.mkdirs();
        }
        fullpath=filesDir.getAbsolutePath() + "/" + fileName;
    }
    //Writes a base64 string as a file
    public String decodeFile(String strfile)
    {
        // Only IOException is caught here; malformed base64 makes Base64.decode throw
        // IllegalArgumentException out of this method.
        try
        {
            //decoding base64 string to bytes
            byte[] decodedString = Base64.decode(strfile, Base64.DEFAULT);

            File file = new File(mydir,filename);

            // FileOutputStream truncates any existing file of that name before writing.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(decodedString);
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The same path is returned after both a successful write and a caught IOException.
        return fullpath;
    }
    //Moves the file to the full path unless a file is already there
    public void moveProfile(String fileRecentPath)
    {
        File destination = new File(fullpath);
        // An existing file at the target is kept, and the source is then left where it is.
        if (!destination.exists()) {
            File source = new File(fileRecentPath);
            if (source.exists()) {
                source.renameTo(destination);
            }
        }
    }
}
