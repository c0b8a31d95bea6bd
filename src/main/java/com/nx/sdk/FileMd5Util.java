package com.nx.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileMd5Util
{
    public static String computeMd5(String filePath)
    {
        int pos = 0;
        int i = 0;
        FileInputStream stream = null;
        try
        {
            MessageDigest digest;
            try
            {
                digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(filePath);
            }
            catch (Exception e)
            {
                return null;
            }

            try
            {
                byte[] buffer = new byte[2048];
                while (true)
                {
                    int read = stream.read(buffer);
                    if (read == -1)
                        break;
                    digest.update(buffer, 0, read);
                }
                buffer = digest.digest();
                char[] hexChars = new char[32];
                char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
                while (i < 16)
                {
                    int b = buffer[i];
                    hexChars[(pos++)] = hexDigits[(0xF & b >>> 4)];
                    hexChars[(pos++)] = hexDigits[(b & 0xF)];
                    i += 1;
                }
                return new String(hexChars);
            }
            catch (Exception e)
            {
            }
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
