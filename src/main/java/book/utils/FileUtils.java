/*
 * Downloads a URL into a file over a blocking HttpURLConnection, copying 8192-byte chunks until
 * read returns -1.
 */
package book.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /** 下载 url 到 dir/fileName；成功返回 0，失败返回 -1 */
    public static int downFile(String url, String dir, String fileName) {
        try {
            // mkdirs returns false when the folder already exists; the result is ignored, so an
            // existing directory is fine.
            new File(dir).mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
