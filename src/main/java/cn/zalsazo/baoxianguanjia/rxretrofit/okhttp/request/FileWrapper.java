/*
 * Holds one file for upload together with the filename and form key it is sent under. The key
 * stays "uploadimage[]" unless the three-argument constructor replaces it. The one-argument
 * constructor takes the filename from the file itself. toString leaves the key out.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request;

import java.io.File;

public class FileWrapper {
    public  String filename;
    public File file;
    public String key="uploadimage[]";
    public FileWrapper(String key,String filename,File file){
        this.key=key;
        this.filename=filename;
        this.file=file;
    }
    public FileWrapper(String filename,File file){
        this.filename=filename;
        this.file=file;
    }
    public FileWrapper(File file){
        this.filename=file.getName();
        this.file=file;
    }

    @Override
    public String toString() {
        return "FileWrapper{" +
                "filename='" + filename + '\'' +
                ", file=" + file +
                '}';
    }
}
