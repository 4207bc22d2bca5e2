/*
 * Downloads text and files over HTTP and shows simple dialogs for an Android activity.
 * HttpGetString and HttpGetFile use HttpURLConnection with a timestamp query appended to the URL.
 * OkHttpGetString and OkHttpGetFile go through one shared OkHttpClient via execute. Both file
 * download paths hand the response stream to SaveInputStream, which creates the directory and file
 * and writes the bytes. File downloads report LSHttpSuccess or LSHttpError instead of throwing,
 * and string downloads return an empty string when the request is not answered with success.
 */
package com.evleto.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    /**
     * Return codes of the file download methods.
     */
    public static int LSHttpError = 0;
    public static int LSHttpSuccess = 1;

    private final static String TAG = "leji";
    /**
     * Holds the listener from the most recent ShowReplaceApkDialog call; a dialog's button calls
     * whichever listener is stored at the moment it is pressed.
     */
    private static ILSUpdateApkListener updateApkListener = null;

    public static String HttpGetString(String url_str) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;
        BufferedReader br = null;
        try {
            // The current time in milliseconds is sent as the query string, so each request URL
            // differs from the previous one.
            URL url = new URL(url_str + "?" + System.currentTimeMillis());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);//设置连接超时时间
            connection.setReadTimeout(3000);//设置读取超时时间
            connection.setRequestMethod("GET");//设置请求方式

            int nResponseCode = connection.getResponseCode();
            if (nResponseCode == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));//获取返回值
                String result;
                // readLine strips line endings, so a multi-line body comes back joined into one
                // line.
                while ((result = br.readLine()) != null) {//读取数据
                    sb.append(result);
                }

            } else {
                Log.e(TAG, "load:" + url_str + "fail!");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();//关闭连接
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Both timeouts are 3000 ms. Any Throwable, not only exceptions, is absorbed. The result
     * depends only on whether SaveInputStream finished, so a non-200 reply also yields
     * LSHttpError.
     */
    public static int HttpGetFile(String url_str, String file_path, String file_name) {
        InputStream is = null;
        HttpURLConnection connection = null;
        boolean bSuccess = false;
        try {
            URL url = new URL(url_str + "?" + System.currentTimeMillis());
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(3000);//设置连接超时时间
            connection.setReadTimeout(3000);//设置读取超时时间
            connection.setRequestMethod("GET");//设置请求方式

            int nResponseCode = connection.getResponseCode();
            if (nResponseCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(connection.getInputStream());
                bSuccess = SaveInputStream(is, file_path, file_name);
            } else {
                Log.e(TAG, "load:" + url_str + "fail!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } catch (Throwable e) {
            // 其他错误按写入失败处理
        } finally {
            if (connection != null) {
                //断开连接，释放资源
                connection.disconnect();
            }
        }

        if (!bSuccess) {
            Log.e(TAG, "file:" + file_name + "write fail!");
            return LSHttpError;
        }
        Log.i(TAG, "load" + file_name + "success!");
        return LSHttpSuccess;
    }
    //okhttp
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Runs the request synchronously on the shared client, blocking the calling thread until the
     * response arrives or the call fails; the caller must close the returned Response.
     */
    public static Response execute(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }

    public static String OkHttpGetString(String url_str) {
        String result = "";
        try {
            Request request = new Request.Builder().url(url_str).build();
            Response response = HttpHelper.execute(request);
            if (!response.isSuccessful()) {
                Log.e(TAG, "load:" + url_str + "fail!");
                response.close();
            }else{
                // string() reads the whole body into memory and closes the response.
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Unlike HttpGetFile, this method appends no timestamp to the URL and catches only
     * IOException.
     */
    public static int OkHttpGetFile(String url_str, String file_path, String file_name) {
        InputStream is = null;
        boolean bSuccess = false;
        try {
            Request request = new Request.Builder().url(url_str).build();
            Response response = HttpHelper.execute(request);
            if (!response.isSuccessful()) {
                Log.e(TAG, "load:" + url_str + "fail!");
                bSuccess = false;
                response.close();
            }else{
                is = response.body().byteStream();
                Log.i(TAG, "load" + file_name + "success!");
                bSuccess = SaveInputStream(is, file_path, file_name);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return LSHttpError;
        }

        if (bSuccess) {
            Log.i(TAG, "file:" + file_name + "write success!");
            return LSHttpSuccess;
        } else {
            Log.e(TAG, "file:" + file_name + "write fail!");
            return LSHttpError;
        }
    }

    /**
     * Reads the whole stream into memory in 10 KB chunks, then writes it in one call, so memory
     * use grows with the file size. FileOutputStream truncates a file that already exists, and any
     * exception returns false.
     */
    public static boolean SaveInputStream(InputStream is, String file_path, String file_name)
    {
        try {
            CreateDir(file_path);
            File file = CreateFile(file_path + "/" + file_name);
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 10];
            int length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.close();
            byte[] bytes = bos.toByteArray();

            os.write(bytes);
            os.close();

            if (is != null) {
                is.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Pressing the button finishes the given activity.
     */
    public static void ShowAlertDialog(final Activity context, String message, String button_text)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton(button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });

        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * The listener is kept in a static field instead of being captured, so if a second dialog is
     * shown before the first is answered, both buttons call the second listener.
     */
    public static void ShowReplaceApkDialog(final Activity context, String message, String button_text, ILSUpdateApkListener updateApkListener)
    {
        HttpHelper.updateApkListener = updateApkListener;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton(button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HttpHelper.updateApkListener.ReplaceApk();
            }
        });

        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * mkdir creates only the last path element, so the parent directory must already exist.
     */
    public static File CreateDir(String file_path) {
        File file = new File(file_path);
        file.mkdir();
        return file;
    }

    /**
     * createNewFile does nothing when the file already exists, so callers get the existing file.
     */
    public static File CreateFile(String file_name) throws IOException {
        File file = new File(file_name);
        file.createNewFile();
        return file;
    }

    public boolean DeleteFile(String file_name) {
        File f = new File(file_name);
        return f.delete();
    }

    /**
     * Recurses into subdirectories and deletes only non-directory entries, so the directory tree
     * itself stays. It stops and returns false at the first file that cannot be deleted.
     */
    public static boolean DeleteFilesInDir(File f)
    {
        if(f.isDirectory()) {
            String[] files = f.list();
            for (int i=0;i< files.length;i++) {
                boolean success = DeleteFilesInDir(new File(f, files[i]));
                if (!success) {
                    return false;
                }
            }
        } else {
            return f.delete();
        }

        return true;
    }
}
