package com.obterex.sdk.upload;

import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.List;

/**
 * Result of uploading a list of files: onComplete gets one entry per file, onFail the reason, and
 * process the share of files done so far (0 to 1).
 */
public interface FunUploadListener {
    void onComplete(List<FPUploadFile> files);

    void onFail(String reason);

    void process(double progress);
}
