/*
 * Request manager tree node with no descendants: getDescendants returns an empty immutable set on
 * every call, so operations over the tree reach nothing below this node.
 */
package unnamed;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public final class NoOpSetProvider implements RequestManagerTreeNode {
    @NonNull
    @Override
    public Set<RequestManager> getDescendants() {
        return Collections.emptySet();
    }
}
