package com.nx.sdk;

import android.util.Log;

import com.nx.assist.AssistNative;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.Charset;

final class FileWriteTask implements Runnable
{
    final File file;

    FileWriteTask(File file)
    {
        this.file = file;
    }

    public void run()
    {
        String outChannel = AssistNative.Ioctl(2, "", "");
        try
        {
            FileUtils.writeStringToFile(this.file, outChannel, Charset.defaultCharset());
        }
        catch (Exception e)
        {
            Log.i("NX", "update err==>" + e.toString());
        }
    }
}
