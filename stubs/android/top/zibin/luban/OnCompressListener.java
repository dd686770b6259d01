// Stand-in for the Luban image compressor's OnCompressListener: onStart() when compressing
// starts, onSuccess(File) with the compressed file, onError(Throwable) on failure; all on the main
// thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
