// Stand-in for the JPush SDK's TagAliasCallback (cn.jpush.android.api): the answer to an alias/tags call.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * Called on the main thread; responseCode 0 means the alias and tags were set.
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
