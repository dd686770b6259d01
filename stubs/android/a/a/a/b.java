// Stand-in for the image compressor's OnCompressListener (named a.a.a.b by the callers): a() when
// compressing starts, a(File) with the compressed file, a(Throwable) on failure; all on the main
// thread.
package a.a.a;

import java.io.File;

public interface b {

    void a();

    void a(File file);

    void a(Throwable e);
}
