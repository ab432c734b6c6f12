// Stand-in for OkGo's com.lzy.okgo.callback.FileCallback, which no registry serves: com.lzy.okgo.b.c under its real name.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.a_2;

import java.io.File;

/** Saves the response body as destFileName in destFileDir (b.c does it), telling progress, success and failure by their real names. */
public abstract class FileCallback extends com.lzy.okgo.b.c {
    public FileCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    @Override
    public void a(Progress progress) {
        downloadProgress(progress);
    }

    @Override
    public void a(a_2<File> response) {
        onSuccess(new Response<>(response));
    }

    @Override
    public void b(a_2<File> response) {
        onError(new Response<>(response));
    }
}
