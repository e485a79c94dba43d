/*
 * Collects text parameters and files, then create() turns them into one multipart/form-data body.
 * The params come first, in insertion order. Each file follows as an octet-stream part under its
 * FileWrapper key and filename.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 拼装上传用的 multipart 表单：普通参数为文本字段，文件按 FileWrapper 的 key 上传
 */
public class MultiRequestBodyCreator {
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private Map<String, Object> params = new LinkedHashMap<>();
    private List<FileWrapper> files = new ArrayList<>();

    /**
     * params must not be null. None of its values may be null either, because create() calls
     * toString() on each one. A repeated key overwrites the earlier value but keeps its first
     * position.
     */
    public MultiRequestBodyCreator params(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public MultiRequestBodyCreator file(File file) {
        files.add(new FileWrapper(file));
        return this;
    }

    public MultipartBody create() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
        }
        for (FileWrapper wrapper : files) {
            builder.addFormDataPart(wrapper.key, wrapper.filename, RequestBody.create(FILE_TYPE, wrapper.file));
        }
        return builder.build();
    }
}
