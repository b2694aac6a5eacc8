/*
 * Unzips an archive on a background thread with zip4j and reports the result to a listener on the
 * main thread. doInBackground extracts every entry and scans the entry names, storing the path of
 * the libApplicationMain.so entry in mainSoPath. onPostExecute then passes the success flag and
 * that path to the listener. setOnExtractListener must be called before execute, or the result is
 * not delivered.
 */
package solib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.UnzipParameters;

import rentebex.utils.ZLog;

public class ZipExtractorTask extends AsyncTask<String, Void, Boolean> {

  private Context mContext;
  private OnExtractListener mListener;
  private String mZipFilePath;
  private String mDestDirectory;
  private String mPassword = "";
  /**
   * Written during the background unzip and read in onPostExecute; it stays null when no entry
   * name contains libApplicationMain.so.
   */
  private String mainSoPath;

  public ZipExtractorTask(Context context, String zipFilePath, String destDirectory, String password) {
    mContext = context;
    mZipFilePath = zipFilePath;
    mDestDirectory = destDirectory;
    mPassword = password;

  }

  public void setOnExtractListener(OnExtractListener listener) {
    mListener = listener;
  }

  @Override
  protected Boolean doInBackground(String... strings) {
    try {
      // Only IOException is caught and turned into false. The strings passed to execute are
      // ignored, because the paths come from the constructor.
      unzip(mZipFilePath, mDestDirectory, mPassword);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean success) {
    if (mListener != null) {
      mListener.onExtract(success, mainSoPath);
    }
  }
  /**
   * 解压 zip 包
   * @param pass 密码，密码为""表示不设置密码
   * @throws IOException
   */
  private void unzip(String zipFile, String targetDir, String pass) throws IOException {
    ZLog.log("zip4j extractAll...");
    // 初始化解压对象
    ZipFile zFile = new ZipFile(zipFile);
    if (!"".equals(pass)){
      // 设置密码
      zFile.setPassword(pass.toCharArray());
    }
    // 设置解压参数
    UnzipParameters para = new UnzipParameters();
    try {
      // 解压到指定文件夹
      zFile.extractAll(targetDir, para);
      // 查找主so文件路径
      List<FileHeader> fileList = zFile.getFileHeaders();
      for (FileHeader fh : fileList) {
        String fileName = fh.getFileName();
        // This is a substring match, so an entry in a subfolder such as
        // arm64-v8a/libApplicationMain.so also counts, and if several entries match, the last
        // header wins.
        if (fileName!=null && fileName.indexOf("libApplicationMain.so") != -1){
          mainSoPath = targetDir + File.separator + fileName;
        }
      }
    } finally {
      // Closed in finally so the archive handle is released even when extraction throws.
      zFile.close();
    }
    ZLog.log("mainSoPath=",mainSoPath);
    ZLog.log("zip4j extract over.");
   
  }

  public interface OnExtractListener {
    void onExtract(boolean success, String mainSoPath);
  }
}
